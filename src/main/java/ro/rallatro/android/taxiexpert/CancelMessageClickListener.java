/*
 * Negative-button handler for the message input dialog built by SendMessageClickListener; it only
 * dismisses that dialog and keeps a reference to its builder listener.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class CancelMessageClickListener implements DialogInterface.OnClickListener {

    final SendMessageClickListener parent;

    CancelMessageClickListener(SendMessageClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
