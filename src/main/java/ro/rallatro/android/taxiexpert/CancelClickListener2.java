/*
 * Dialog button handler that closes the dialog it was clicked in, whatever button id arrives.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {

    final MapFragment fragment;
    CancelClickListener2(MapFragment parent) { fragment = parent; }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
