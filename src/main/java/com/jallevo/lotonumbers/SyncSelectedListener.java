package com.jallevo.lotonumbers;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.jallevo.educatednumbers.ViewUtils;

/**
 * Starts syncing the chosen columns and leaves select mode. The icon then reflects the pending
 * count.
 */
class SyncSelectedListener implements DialogInterface.OnClickListener {
    final SyncButtonListener syncButtonListener;

    SyncSelectedListener(SyncButtonListener syncButtonListener2) {
        this.syncButtonListener = syncButtonListener2;
    }

    public void onClick(DialogInterface arg0, int arg1) {
        // An AsyncTask runs only once. Every dialog opening builds a new selectionTask, so this
        // executes a fresh one.
        this.syncButtonListener.fragment.syncManager.selectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        this.syncButtonListener.fragment.selectMode = false;
        UserArchiveFragment fragment = this.syncButtonListener.fragment;
        ViewUtils.fadeImage(this.syncButtonListener.syncButton, fragment.getResources().getDrawable((fragment.syncManager == null || this.syncButtonListener.fragment.syncManager.pendingCount() <= 0) ? R.drawable.device_sync : R.drawable.device_sync_pend), 500, true);
    }
}
