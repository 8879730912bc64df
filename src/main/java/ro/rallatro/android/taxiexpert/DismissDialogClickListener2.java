/*
 * Dialog click listener that closes the dialog it receives, whichever button was pressed, and
 * holds the fragment passed to its constructor.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

class DismissDialogClickListener2 implements DialogInterface.OnClickListener {

    final MapFragment fragment;
    DismissDialogClickListener2(MapFragment parent) { fragment = parent; }

    @SuppressLint("NewApi")
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
