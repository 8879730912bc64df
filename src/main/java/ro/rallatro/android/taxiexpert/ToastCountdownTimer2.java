/*
 * Countdown that calls show() on the same toast at every tick and again when it finishes, keeping
 * the hint visible for the timer's full span.
 */
package ro.rallatro.android.taxiexpert;

import android.os.CountDownTimer;
import android.widget.Toast;

class ToastCountdownTimer2 extends CountDownTimer {

    final OrderTakenReceiver receiver;
    private final Toast toast;

    ToastCountdownTimer2(OrderTakenReceiver receiver, long millisInFuture, long countDownInterval, Toast toast) {
        super(millisInFuture, countDownInterval);
        this.receiver = receiver;
        this.toast = toast;
    }

    @Override
    public void onFinish() {
        this.toast.show();
    }

    @Override
    public void onTick(long millis) {
        this.toast.show();
    }
}
