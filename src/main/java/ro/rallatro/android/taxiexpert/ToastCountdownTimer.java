/*
 * Countdown timer that keeps a toast visible while MapFragment.tripMode is set, showing it again
 * on each tick and at the end, and cancels it once trip mode is off.
 */
package ro.rallatro.android.taxiexpert;

import android.os.CountDownTimer;
import android.widget.Toast;

class ToastCountdownTimer extends CountDownTimer {

    final MapFragment fragment;

    private final Toast toast;

    ToastCountdownTimer(MapFragment fragment, long millisInFuture, long countDownInterval, Toast toast) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        this.toast = toast;
    }

    @Override
    public void onFinish() {
        // tripMode is a static field, so each callback reads its current value, and turning it off
        // mid-countdown cancels the toast at the next tick.
        if (MapFragment.tripMode) {
            toast.show();
        } else {
            toast.cancel();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Re-showing on each tick keeps the toast on screen longer than its own display time.
        if (MapFragment.tripMode) {
            toast.show();
        } else {
            toast.cancel();
        }
    }

}
