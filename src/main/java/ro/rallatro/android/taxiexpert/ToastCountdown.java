/*
 * Shows the same toast again on every tick and once more at finish, keeping it on screen for about
 * the timer's duration.
 */
package ro.rallatro.android.taxiexpert;

import android.os.CountDownTimer;
import android.widget.Toast;

class ToastCountdown extends CountDownTimer
{
    private final Toast toast;
    final BackKeyListener host;

    ToastCountdown (BackKeyListener backKeyListener, long durationMs, long intervalMs, Toast toastObj)
    {
        // durationMs is the total run time and intervalMs the gap between ticks, both in
        // milliseconds.
        super (durationMs, intervalMs);
        host = backKeyListener;
        toast = toastObj;
    }

    @Override
    public void onFinish()
    {
        toast.show();
    }

    @Override
    public void onTick (long millisUntilFinished)
    {
        toast.show();
    }
}
