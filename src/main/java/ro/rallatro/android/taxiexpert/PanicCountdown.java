/*
 * Timer whose ticks do nothing and whose finish cancels the toast it was given, so a long toast
 * can be cut off after the chosen start time.
 */
package ro.rallatro.android.taxiexpert;

import android.os.CountDownTimer;
import android.widget.Toast;

class PanicCountdown extends CountDownTimer {
    final PanicTask task;
    private final Toast toast;

    PanicCountdown(PanicTask task, long startTime, long interval, Toast toast) {
        super(startTime, interval);
        this.task = task;
        this.toast = toast;
    }

    @Override
    public void onTick(long millisUntilFinished) {}

    @Override
    public void onFinish() {
        toast.cancel();
    }
}
