/*
 * Positive button of the reset dialog: clearDriver removes the stored keys and photo and reloads
 * the form, and then the dialog is dismissed.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

/** Called when the user touches the button */
class ResetConfirmListener implements DialogInterface.OnClickListener {
	final DriverFragment fragment;
	
	ResetConfirmListener(DriverFragment fragment) {
		this.fragment = fragment;
	}

    public void onClick (DialogInterface dialog, int id) {
    	fragment.clearDriver();
    	dialog.dismiss();
    }
}
