/*
 * Dialog button handler that only calls dismiss on its dialog; it holds a map fragment reference
 * and carries a NewApi lint suppression.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

class DismissClickListener3 implements DialogInterface.OnClickListener {

    final MapFragment fragment;

    DismissClickListener3(MapFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
