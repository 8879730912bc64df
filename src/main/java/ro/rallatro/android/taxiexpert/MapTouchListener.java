/*
 * Map touch handler that drives a long-press detector. Touching down, or moving far enough, starts
 * a 2500 ms countdown whose finish shows the panic layout, and lifting or cancelling the touch
 * stops it. The anchor point is kept in the fragment's screenPoint and the running timer in its
 * touchTimer. Every event is still passed to the view, and false is returned.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class MapTouchListener implements View.OnTouchListener {

    final MapFragment fragment;
    MapTouchListener(MapFragment parent) { fragment = parent; }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch (View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On down, the parent's permission to intercept the gesture depends on
                // firstCenter; on up or cancel, the opposite value is set.
                v.getParent().requestDisallowInterceptTouchEvent(fragment.firstCenter);
                fragment.screenPoint.x = event.getX();
                fragment.screenPoint.y = event.getY();
                if (fragment.touchTimer != null)
                    fragment.touchTimer.cancel();
                fragment.touchTimer = new TouchDownTimer(this, 2500, 1000);
                fragment.touchTimer.start();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(!fragment.firstCenter);
                if (fragment.touchTimer != null)
                    fragment.touchTimer.cancel();
                // Coordinates of -100 mark that no touch is in progress.
                fragment.screenPoint.x = -100.0f;
                fragment.screenPoint.y = -100.0f;
                break;
            case MotionEvent.ACTION_MOVE:
                final PointF point = new PointF();
                point.x = event.getX(); point.y = event.getY();

                // Restart the long-press timer only when the finger moved beyond the tolerance
                if ((Math.abs(point.x - fragment.screenPoint.x) >= 20) || Math.abs(point.y - fragment.screenPoint.y) >= 20) {
                    // The tolerance is 20 px per axis. From anchor (50,50), a move to (65,60)
                    // keeps the running timer, while (70,50) re-anchors and restarts it.
                    fragment.screenPoint.x = event.getX();
                    fragment.screenPoint.y = event.getY();
                    if (fragment.touchTimer != null)
                        fragment.touchTimer.cancel();
                    fragment.touchTimer = new TouchMoveTimer(this, 2500, 1000);
                    fragment.touchTimer.start();
                }
                break;
        }

        v.onTouchEvent(event);
        return false;
    }
}
