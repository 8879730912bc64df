/*
 * Closes the block-client dialog without doing anything; the stored HistoryFragment is not used by
 * the click.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class BlockCancelListener implements DialogInterface.OnClickListener {
	final HistoryFragment owner;
	
	BlockCancelListener(HistoryFragment owner) {
        this.owner=owner;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
