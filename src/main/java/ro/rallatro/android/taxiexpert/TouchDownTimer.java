/*
 * Countdown started on touch-down. It ignores ticks, and if the full time passes without a cancel
 * it asks the fragment to show the panic layout.
 */
package ro.rallatro.android.taxiexpert;

import android.os.CountDownTimer;

class TouchDownTimer extends CountDownTimer {

    final MapTouchListener listener;

    TouchDownTimer(MapTouchListener parent, long millisInFuture, long countDownInterval) {
          super(millisInFuture, countDownInterval);
          listener = parent;
    }

    @Override
    public void onTick(long arg0) {  }

    @Override
    public void onFinish() {
        listener.fragment.showPanicLayout();
    }
}
