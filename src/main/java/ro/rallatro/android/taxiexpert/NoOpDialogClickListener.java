/*
 * Dialog button handler that does nothing; the AlertDialog closes itself after the button press,
 * so no dismiss call is needed.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    NoOpDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
