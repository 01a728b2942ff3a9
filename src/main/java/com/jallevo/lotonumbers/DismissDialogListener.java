package com.jallevo.lotonumbers;

import android.content.DialogInterface;

/**
 * Cancel in the sync dialog only closes it; selection and select mode stay.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    final SyncButtonListener syncButtonListener;

    DismissDialogListener(SyncButtonListener syncButtonListener2) {
        this.syncButtonListener = syncButtonListener2;
    }

    public void onClick(DialogInterface arg0, int arg1) {
        arg0.dismiss();
    }
}
