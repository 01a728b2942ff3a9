/*
 * Runs the data screen: backup, restore, archive delete, internet update and re-inserting draw
 * data. onCreateView wires the five buttons to this fragment, sets up the update button, then
 * creates the BackupManager and initialises its buttons; onClick dispatches on the view id. Backup
 * and internet update use that BackupManager instance, while restore and delete go through static
 * BackupManager calls, so the first two need onCreateView to have run. A click on any other id
 * does nothing.
 */
package com.jallevo.lotonumbers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.jallevo.educatednumbers.BackupManager;
import com.jallevo.educatednumbers.ConnectivityChecker;

public class DataInfoFragment extends Fragment implements View.OnClickListener {
	BackupManager backupManager;
	private View rootView;


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnBackup) {
			Button btnBackup = rootView.findViewById(R.id.btnBackup);
			Button btnRestore = rootView.findViewById(R.id.btnRestore);
			Button btnDelete = rootView.findViewById(R.id.btnDeleteUserArchive);

			// The backup, restore and delete buttons are passed together, the same three given to
			// initButtons.
			backupManager.backup(btnBackup, btnRestore, btnDelete);
		}
		else if(v.getId() == R.id.btnRestore) {
			BackupManager.restore(getActivity(), MainActivityFragment.appConfig, "jallevo.lotonumbers.db", rootView, LotteryConfigHelper.enableFeature, MainActivityFragment.getPrimaryStore(), MainActivityFragment.getSecondaryStore());
		}
		else if(v.getId() == R.id.btnDeleteUserArchive) {
			BackupManager.deleteArchive(getActivity(), MainActivityFragment.appConfig, "jallevo.lotonumbers.db", rootView, LotteryConfigHelper.enableFeature, MainActivityFragment.getPrimaryStore(), MainActivityFragment.getSecondaryStore());
		}
		else if(v.getId() == R.id.doInternetUpdate) {
			ConnectivityChecker checkConnection = new ConnectivityChecker(getActivity());
			// Without a connection no update starts; a long toast shows the no-internet title and
			// message on two lines.
			if (checkConnection.isConnected()) {
				Button btnBackup = rootView.findViewById(R.id.btnBackup);
				Button btnRestore = rootView.findViewById(R.id.btnRestore);
				Button btnDelete = rootView.findViewById(R.id.btnDeleteUserArchive);

				MainActivityFragment fragActivity = (MainActivityFragment) getActivity();
				// The host activity runs the update and receives the same BackupManager and button
				// trio used for backup.
				fragActivity.startInternetUpdate(getActivity(), backupManager, btnBackup, btnRestore, btnDelete);
			} else {
				String noInternetMsg = getResources().getString(R.string.noInternetTitle) + "\n"
						+ getResources().getString(R.string.noInternetMsg);
				Toast.makeText(getActivity(), noInternetMsg, Toast.LENGTH_LONG).show();
			}
		}
		else if(v.getId() == R.id.btnReInsertDrawData) {
			MainActivityFragment fragActivity = (MainActivityFragment) getActivity();

			// Delegated to the host activity with all four arguments null.
			fragActivity.reinsertDrawData(null, null, null, null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivityFragment fragActivity = (MainActivityFragment) getActivity();
		fragActivity.onScreenShown(9, true);

		View view = inflater.inflate(R.layout.data_info_main, container, false);
		rootView = view;

		LotteryConfigHelper.applyLayout(MainActivityFragment.appConfig, MainActivityFragment.screenDecorator, rootView, 9);

		Button btnBackup = view.findViewById(R.id.btnBackup);
		btnBackup.setOnClickListener(this);
		Button btnRestore = view.findViewById(R.id.btnRestore);
		btnRestore.setOnClickListener(this);
		Button btnData = view.findViewById(R.id.doInternetUpdate);
		btnData.setOnClickListener(this);
		Button btnDelete = view.findViewById(R.id.btnDeleteUserArchive);
		btnDelete.setOnClickListener(this);
		Button btnReInsert = view.findViewById(R.id.btnReInsertDrawData);
		btnReInsert.setOnClickListener(this);

		/* Init Backup manager class */
		BackupManager.setupUpdateButton(getActivity(), btnData, rootView);
		backupManager = new BackupManager(getActivity(), "jallevo.lotonumbers.db", MainActivityFragment.appConfig, rootView, LotteryConfigHelper.enableFeature);
		backupManager.initButtons(btnBackup, btnRestore, btnDelete);

		BackupManager.showUpdateInfo(getActivity(), view, "https://lottery.example", MainActivityFragment.getUpdateInfo());

		return view;
	}

	@Override
	public void onStart () {
		super.onStart();

		// Tracked on each start, not only when the view is first created.
		MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenDataInfo));
	}

}
