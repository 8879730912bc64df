/*
 * A list view that declines to intercept a gesture while the finger's total travel has been more
 * horizontal than vertical, which lets children such as swipeable rows handle it. Travel is
 * accumulated from each down event through the move events that follow it.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewEx extends ListView {

    /**
     * These are the per-axis sums of absolute movement since the last down event; lastX and lastY
     * hold the previous sample.
     */
    float horizontalMove;
    float verticalMove;
    float lastX;
    float lastY;

    public ListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewEx(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x;
        float y;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                x = ev.getX();
                y = ev.getY();

                // Absolute deltas are summed, so back-and-forth motion still counts. Moving right
                // 30 px and then left 30 px gives a horizontal travel of 60 even though the net
                // displacement is 0.
                horizontalMove += Math.abs (x - lastX);
                verticalMove += Math.abs (y - lastY);

                lastX = x;
                lastY = y;
                // Mostly horizontal gestures are left to the children
                if (horizontalMove > verticalMove)
                    return false;
                break;
            case MotionEvent.ACTION_DOWN:
                horizontalMove = 0.0f;
                verticalMove = 0.0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
        }
        // Down events, moves that lean vertical and all other actions fall through to the normal
        // list interception, so the list can still scroll.
        return super.onInterceptTouchEvent(ev);
    }
}
