/*
 * A drawer layout that keeps touch interception from crashing. Failures inside the base
 * interception are swallowed, so the drawer simply does not take that event and it goes on to the
 * children.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DrawerLayoutExceptionFix extends DrawerLayout {

    public DrawerLayoutExceptionFix(Context context) {
        super(context);
    }

    public DrawerLayoutExceptionFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayoutExceptionFix(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent theEvent) {
        // Any error thrown by the base implementation is logged and the event is not intercepted.
        boolean intercept = false;
        try {
            intercept = super.onInterceptTouchEvent(theEvent);
        } catch (Throwable ex) {
            // Catching Throwable also swallows Errors, not just exceptions.
            ex.printStackTrace();
        }
        return intercept;
    }
}
