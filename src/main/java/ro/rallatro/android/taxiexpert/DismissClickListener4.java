/*
 * Dialog click listener that dismisses the dialog for any button id and keeps the fragment given
 * at construction.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class DismissClickListener4 implements DialogInterface.OnClickListener {

    final MapFragment fragment;
    DismissClickListener4(MapFragment parent) { fragment = parent; }

    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
