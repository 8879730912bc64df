/*
 * Dialog button handler that closes its dialog with dismiss and does nothing else, while holding a
 * map fragment reference.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener {

    final MapFragment fragment;

    DismissClickListener2(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
