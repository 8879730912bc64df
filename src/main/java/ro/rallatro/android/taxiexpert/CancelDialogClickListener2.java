/*
 * Negative-button handler for the station validation dialog built by the long-tap listener; a
 * click only dismisses the dialog.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class CancelDialogClickListener2 implements DialogInterface.OnClickListener{
	final StationLongClickListener parent;
	CancelDialogClickListener2(StationLongClickListener parent) {
		this.parent = parent;
	}
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
