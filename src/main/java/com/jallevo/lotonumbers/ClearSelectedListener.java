/*
 * Handles the dialog button that drops the current sync selection: it clears the fragment's
 * SelectionTask, turns select mode off and fades the sync button to the pending icon when
 * pendingCount is above zero, else to the plain sync icon.
 */
package com.jallevo.lotonumbers;

import android.content.DialogInterface;

import com.jallevo.educatednumbers.ViewUtils;

class ClearSelectedListener implements DialogInterface.OnClickListener {
    final SyncButtonListener syncButtonListener;

    ClearSelectedListener(SyncButtonListener syncButtonListener) {
        this.syncButtonListener = syncButtonListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.syncButtonListener.fragment.syncManager.selectionTask.clear();
        this.syncButtonListener.fragment.selectMode = false;
        UserArchiveFragment fragment = this.syncButtonListener.fragment;
        ViewUtils.fadeImage(this.syncButtonListener.syncButton, fragment.getResources().getDrawable((fragment.syncManager == null || this.syncButtonListener.fragment.syncManager.pendingCount() <= 0) ? R.drawable.device_sync : R.drawable.device_sync_pend), 500, true);
    }
}
