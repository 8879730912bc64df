/*
 * Dialog button handler that only cancels the dialog it was pressed in.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class GpsCancelClickListener implements DialogInterface.OnClickListener
{
	final GPSTracker tracker;

	GpsCancelClickListener(GPSTracker tracker)
	{
		this.tracker = tracker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
