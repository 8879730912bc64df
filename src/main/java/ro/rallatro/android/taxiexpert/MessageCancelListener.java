/*
 * Closes the message dialog without sending; the typed text is discarded.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class MessageCancelListener implements DialogInterface.OnClickListener {
	final HistoryFragment owner;
	
	MessageCancelListener(HistoryFragment owner) {
        this.owner=owner;
    }
	public void onClick(DialogInterface dialog, int id) {
		 dialog.dismiss();
	}
}
