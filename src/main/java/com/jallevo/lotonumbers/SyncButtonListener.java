/*
 * Click handler for the archive's sync button, stepping through a flow kept in the fragment's
 * selectMode flag. A click in normal mode, when a non-empty device list exists, turns select mode
 * on and shows the active icon, so row taps toggle selection. The next click prepares a new
 * SelectionTask and, if anything is selected, opens a dialog whose buttons go to
 * DismissDialogListener, ClearSelectedListener or SyncSelectedListener, which read the task and
 * button back through this listener.
 */
package com.jallevo.lotonumbers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.jallevo.educatednumbers.ColumnListUtils;
import com.jallevo.educatednumbers.Toaster;
import com.jallevo.educatednumbers.ViewUtils;

class SyncButtonListener implements View.OnClickListener {
    final UserArchiveFragment fragment;
    final ImageButton syncButton;

    SyncButtonListener(UserArchiveFragment userArchiveFragment, ImageButton imageButton) {
        this.fragment = userArchiveFragment;
        this.syncButton = imageButton;
    }

    public void onClick(View v) {
        // Without a sync manager or a device list only a check-status message is shown.
        if (fragment.syncManager != null && fragment.syncManager.getDevices() != null) {
            if (fragment.syncManager.getDevices().isEmpty()) {
                Toaster.show(fragment.getActivity(), fragment.getResources().getString(R.string.syncCheckStatusNoDeices));
            } else if (fragment.selectMode) {
                // A fresh SelectionTask replaces any earlier one on each confirming click, so the
                // dialog's buttons act on this one.
                fragment.syncManager.selectionTask = new ColumnListUtils.SyncManager.SelectionTask(fragment.getActivity(), fragment.rootView.findViewById(R.id.user_archive_list_main_layout), "https://draws.example", MainActivityFragment.getSyncDeviceId());
                // An empty selection ends select mode and restores the idle or pending icon, so
                // the next click starts selecting again.
                if (fragment.syncManager.getSelected() == null || fragment.syncManager.getSelected().isEmpty()) {
                    fragment.selectMode = false;
                    ViewUtils.fadeImage(this.syncButton, fragment.getResources().getDrawable((fragment.syncManager == null || fragment.syncManager.pendingCount() <= 0) ? R.drawable.device_sync : R.drawable.device_sync_pend), 500, true);
                    Toaster.show(fragment.getActivity(), fragment.getResources().getString(R.string.syncNonthingSelected));
                    return;
                }
                AlertDialog dlg = new AlertDialog.Builder(fragment.getActivity()).create();
                dlg.setTitle(fragment.getResources().getString(R.string.syncSelectedColumns));
                // The buttons are placed so that Cancel
                // sits in the positive slot and sync in the negative one.
                dlg.setButton(AlertDialog.BUTTON_POSITIVE, fragment.getResources().getString(R.string.Cancel), new DismissDialogListener(this));
                dlg.setButton(AlertDialog.BUTTON_NEUTRAL, fragment.getResources().getString(R.string.clearSelectedTwoLines), new ClearSelectedListener(this));
                dlg.setButton(AlertDialog.BUTTON_NEGATIVE, fragment.getResources().getString(R.string.syncSelected), new SyncSelectedListener(this));
                dlg.show();
                // Dialog buttons exist only after show(), so styling has to follow it.
                ViewUtils.styleDialogButtons(new Button[]{dlg.getButton(AlertDialog.BUTTON_POSITIVE), dlg.getButton(AlertDialog.BUTTON_NEUTRAL), dlg.getButton(AlertDialog.BUTTON_NEGATIVE)});
            } else {
                ViewUtils.fadeImage(this.syncButton, fragment.getResources().getDrawable(R.drawable.device_sync_active), 500, true);
                fragment.selectMode = true;
            }
        } else {
            Toaster.show(fragment.getActivity(), fragment.getResources().getString(R.string.syncCheckStatus));
        }
    }
}
