/*
 * Dialog click listener that only dismisses the dialog passed to it, for any button id.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {

    final MapFragment fragment;
    CancelDialogClickListener(MapFragment parent) { fragment = parent; }

    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
