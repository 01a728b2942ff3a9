/*
 * Cancel handler of the sync dialog built by SyncButtonListener; it only dismisses the dialog,
 * leaving the selection and select mode as they were.
 */
package com.jallevo.lotonumbers;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final SyncButtonListener syncButtonListener;

    DismissDialogListener(SyncButtonListener syncButtonListener) {
        this.syncButtonListener = syncButtonListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
