/*
 * Negative-button handler of the reject confirmation: it closes the dialog and starts no status
 * task, so the order stays as it was.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class RejectNoClickListener implements DialogInterface.OnClickListener {
    final RejectOrderClickListener parent;
    RejectNoClickListener(RejectOrderClickListener theParent) { parent = theParent; }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
