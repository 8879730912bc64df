/*
 * Dialog button handler that does nothing, so its button only closes the dialog through the
 * dialog's default button behaviour.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final TaxiOrderTask owner;

    NoOpClickListener(TaxiOrderTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        //Do nothing
    }
}
