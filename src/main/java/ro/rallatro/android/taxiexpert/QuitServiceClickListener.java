/*
 * Runs the quit sequence when the user confirms. It sets the static quitRequested flag, broadcasts
 * the service restart action with tip set to quit, and stops the localization service. It then
 * cancels the alarms, unregisters the activity's receivers, restores the GPS settings and finally
 * calls downloadUpdate. The flag is set first so that ServiceCheckerReceiver stops restarting the
 * service and re-arming its check alarm.
 */
package ro.rallatro.android.taxiexpert;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;

class QuitServiceClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    QuitServiceClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //noinspection AssignmentToStaticFieldFromInstanceMethod
        MainActivity.quitRequested = true;  // Signal that the application is quitting
        //noinspection HardCodedStringLiteral
        Intent broadcastIntent = new Intent(
                "ro.rallatro.android.taxiexpert.LocalizationServiceRestart");
        broadcastIntent.putExtra("tip", "quit");
        activity.sendBroadcast(broadcastIntent);
        Intent serviceIntent = new Intent(
                activity.getApplicationContext(),
                LocalizationService.class
        );
        // useDirectServiceStart picks how the service is stopped: directly, or by cancelling its
        // PendingIntent.
        if (activity.useDirectServiceStart) {
            activity.stopService(serviceIntent);
        } else {
            // Request code 0 and flags 0 must match the PendingIntent created for the service;
            // getService returns the matching one, or creates one, and cancel() revokes it.
            PendingIntent pendingService = PendingIntent.getService(
                    activity.getApplicationContext(),
                    0,
                    serviceIntent,
                    0
            );
            pendingService.cancel();
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch skips the rest of this block, but GPS restoration and
        // downloadUpdate still run.
        try {
            if (activity.alarmManager != null && activity.alarmIntent != null) {
                activity.alarmManager.cancel(activity.alarmIntent);
            }
            // comandaReceiver is unregistered only when alarmIntent is non-null, but the field is
            // cleared either way.
            if (activity.alarmIntent != null) activity.unregisterReceiver(activity.comandaReceiver);
            activity.comandaReceiver = null;
            activity.checkerAlarm.cancel(activity.checkerIntent);
            activity.unregisterReceiver(activity.serviceCheckerReceiver);
            activity.serviceCheckerReceiver = null;
            activity.unregisterReceiver(activity.localizationReceiver);
            activity.localizationReceiver = null;
        } catch (IllegalArgumentException exc) {
            System.out.println(exc.toString());
        }
        MainActivity.restoreGpsSettings(activity.getApplicationContext());
        activity.downloadUpdate();
    }
}
