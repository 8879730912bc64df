/*
 * Watchdog receiver for the localization service. On each broadcast, unless quit has been
 * requested, it checks whether the service appears among the running services and starts it if it
 * does not. It then re-arms checkerAlarm to deliver checkerIntent again, waking the device if
 * needed. Re-arming happens only here and only while quitRequested is false.
 */
package ro.rallatro.android.taxiexpert;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.List;

class ServiceCheckerReceiver extends BroadcastReceiver {
    final MainActivity activity;

    ServiceCheckerReceiver(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Compares the full class name against every running service that getRunningServices reports,
     * with Integer.MAX_VALUE asking for as many entries as are available.
     */
    public boolean isServiceRunning(String serviceClassName, Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        // No match, including an empty list, counts as not running.
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (! MainActivity.quitRequested) {
            //noinspection HardCodedStringLiteral
            boolean serviceActive = isServiceRunning("ro.rallatro.android.taxiexpert.LocalizationService", context);
            if (! serviceActive) {
                final Intent serviceIntent = new Intent(
                        activity.getApplicationContext(),
                        LocalizationService.class
                );
                activity.stopService(serviceIntent);  // A safety measure to prevent multiple running service instances
                // Started only when the check above found no running instance.
                activity.startService(serviceIntent);
            }
            // The next check is scheduled 10 * 1000 = 10000 ms, that is 10 seconds, after now on
            // the elapsed-realtime clock; if checkerAlarm is null, no further check is scheduled.
            if (activity.checkerAlarm != null) {
                //noinspection ResourceType
                activity.checkerAlarm.set(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + 10 * 1000,
                        activity.checkerIntent
                );
            }
        }
    }
}
