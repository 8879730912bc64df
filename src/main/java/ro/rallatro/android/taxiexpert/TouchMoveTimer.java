/*
 * Countdown restarted after a large finger move. Ticks do nothing, and an uncancelled finish shows
 * the fragment's panic layout, as TouchDownTimer does.
 */
package ro.rallatro.android.taxiexpert;

import android.os.CountDownTimer;

class TouchMoveTimer extends CountDownTimer {

    final MapTouchListener listener;

    TouchMoveTimer(MapTouchListener parent, long millisInFuture, long countDownInterval) {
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
