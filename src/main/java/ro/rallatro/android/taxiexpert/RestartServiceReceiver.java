/*
 * Restarts LocalizationService on a broadcast whose tip extra is restart, and blocks further
 * restarts after one whose tip is quit.
 */
package ro.rallatro.android.taxiexpert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class RestartServiceReceiver extends BroadcastReceiver 
{
	/**
	 * Static, so once set it holds until the process ends; nothing here resets it.
	 */
	private static boolean	quitting=false;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Bundle extras = intent.getExtras();

		if (extras == null || !extras.containsKey("tip"))
			return;

		String tip = extras.getString("tip");
		if (TextUtils.isEmpty(tip))
			return;

		if (tip.equals("restart")) {
			if (!quitting) {
				Intent startServiceIntent = new Intent(context, LocalizationService.class);
				context.startService(startServiceIntent);
			}
		}
		else if (tip.equals("quit")) {
			// Cancels the service notification only; the service itself is not stopped here.
			LocalizationService.cancelNotification(context);
			quitting = true;
		}
    }
}
