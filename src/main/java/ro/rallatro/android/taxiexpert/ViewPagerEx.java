/*
 * A ViewPager that pages only for touches starting near the left or right screen edge. A down
 * event between the edges is refused, and the parent is told not to intercept, which leaves the
 * gesture to child views. Every other event reaches the ViewPager.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerEx extends ViewPager
{
	float	edgeSizeDp = 50.0f;
	float	scale = getResources().getDisplayMetrics().density;

	public ViewPagerEx(Context context)
	{
		super(context);
	}
	public ViewPagerEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// With density 2.0, EDGE_SIZE is (int)100.5 = 100 and leftL is 100.5; on a 1080 px wide
		// screen rightL is 980, so a down at x 500 is refused while one at x 50 or 1000 pages.
		int EDGE_SIZE = (int) (edgeSizeDp * scale + 0.5f);
		float leftL = edgeSizeDp * scale + 0.5f;
		// Uses the full display width, not the view width, so the right band assumes the pager
		// spans the screen.
		float rightL = getResources().getDisplayMetrics().widthPixels - EDGE_SIZE;

		float x = ev.getX();

		// a touch in the middle area is left to the children; only the edges swipe the pager
		switch (ev.getAction())
		 {
			 case MotionEvent.ACTION_DOWN:
			 {
				if ((x > leftL) && (x < rightL))
				 {
	         	  getParent().requestDisallowInterceptTouchEvent(true);
	         	  return false;
				 }
			 }
			 // A down inside an edge band falls through to here, so the pager handles it normally.
			 default:
			 {
		   	  getParent().requestDisallowInterceptTouchEvent(false);
		   	  return super.onInterceptTouchEvent(ev);
			 }
		 }
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		int EDGE_SIZE = (int) (edgeSizeDp * scale + 0.5f);
		float leftL = edgeSizeDp * scale + 0.5f;
		float rightL = getResources().getDisplayMetrics().widthPixels - EDGE_SIZE;

		float x = ev.getX();

		switch (ev.getAction())
		 {
			 case MotionEvent.ACTION_DOWN:
			 {
				// Same band test as onInterceptTouchEvent; returning false for a middle down means
				// the pager gets no further events from that gesture.
				if ((x > leftL) && (x < rightL))
				 {
	         	  getParent().requestDisallowInterceptTouchEvent(true);
	         	  return false;
				 }
			 }
			 default:
			 {
		   	  getParent().requestDisallowInterceptTouchEvent(false);
		   	  return super.onTouchEvent(ev);
			 }
		 }
	}
}
