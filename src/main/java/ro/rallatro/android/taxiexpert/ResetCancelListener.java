/*
 * Negative button of the reset dialog: it only dismisses the dialog, leaving stored driver data
 * and the form unchanged.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

/** Called when the user touches the button */
class ResetCancelListener implements DialogInterface.OnClickListener {
	final DriverFragment fragment;
	
	ResetCancelListener(DriverFragment fragment) {
		this.fragment = fragment;
	}

    public void onClick (DialogInterface dialog, int id) {
    	dialog.dismiss();
    }
}
