/*
 * Dialog button handler that opens the system location-source settings screen, started from the
 * tracker's context.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class GpsSettingsClickListener implements DialogInterface.OnClickListener
{
	final GPSTracker tracker;

	GpsSettingsClickListener(GPSTracker tracker)
	{
		this.tracker = tracker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		this.tracker.context.startActivity(callGPSSettingIntent);
	}
}
