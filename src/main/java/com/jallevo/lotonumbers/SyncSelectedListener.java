/*
 * Handles the sync button of the selection dialog: it starts the SelectionTask prepared by
 * SyncButtonListener on the thread pool, ends select mode and fades the sync button to the pending
 * or plain icon.
 */
package com.jallevo.lotonumbers;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.jallevo.educatednumbers.ViewUtils;

class SyncSelectedListener implements DialogInterface.OnClickListener {
    final SyncButtonListener syncButtonListener;

    SyncSelectedListener(SyncButtonListener syncButtonListener) {
        this.syncButtonListener = syncButtonListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.syncButtonListener.fragment.syncManager.selectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        this.syncButtonListener.fragment.selectMode = false;
        UserArchiveFragment fragment = this.syncButtonListener.fragment;
        // The task runs in the background, so pendingCount here is read right after launch, not
        // after the sync has finished.
        ViewUtils.fadeImage(this.syncButtonListener.syncButton, fragment.getResources().getDrawable((fragment.syncManager == null || this.syncButtonListener.fragment.syncManager.pendingCount() <= 0) ? R.drawable.device_sync : R.drawable.device_sync_pend), 500, true);
    }
}
