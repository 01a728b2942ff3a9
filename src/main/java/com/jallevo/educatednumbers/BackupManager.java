package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import java.io.File;

public class BackupManager {
	public BackupManager(Activity activity, String dbName, AppConfig config, View rootView, boolean featureEnabled) {
	}

	public void backup(Button backup, Button restore, Button delete) {
		throw new UnsupportedOperationException("BackupManager.backup: issue 6");
	}

	public void initButtons(Button backup, Button restore, Button delete) {
		throw new UnsupportedOperationException("BackupManager.initButtons: issue 6");
	}

	public static void restore(Activity activity, AppConfig config, String dbName, View rootView, boolean featureEnabled, File primaryStore, File secondaryStore) {
		throw new UnsupportedOperationException("BackupManager.restore: issue 6");
	}

	public static void deleteArchive(Activity activity, AppConfig config, String dbName, View rootView, boolean featureEnabled, File primaryStore, File secondaryStore) {
		throw new UnsupportedOperationException("BackupManager.deleteArchive: issue 6");
	}

	public static void setupUpdateButton(Activity activity, Button button, View rootView) {
		throw new UnsupportedOperationException("BackupManager.setupUpdateButton: issue 6");
	}

	public static void showUpdateInfo(Activity activity, View rootView, String url, String updateInfo) {
		throw new UnsupportedOperationException("BackupManager.showUpdateInfo: issue 6");
	}
}
