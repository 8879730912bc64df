/*
 * Closes the hide-order confirmation without starting anything; the owner field is kept but not
 * used here.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class HideCancelListener implements DialogInterface.OnClickListener {
	final HistoryFragment owner;
	
	HideCancelListener(HistoryFragment owner) {
        this.owner=owner;
    }
	public void onClick(DialogInterface dialog, int id) {
		 dialog.dismiss();
	}
}
