/*
 * When the finger lifts on the stop-time field, opens a TimePickerFragment for ora_stop in the
 * filter dialog view, reusing the "DatePicker" tag. It returns false so the field still receives
 * the touch.
 */
package ro.rallatro.android.taxiexpert;

import android.view.MotionEvent;
import android.view.View;

class StopTimeTouchListener implements View.OnTouchListener {
	final HistoryFragment owner;
	private final View filterView;
	
	StopTimeTouchListener(HistoryFragment owner, View filterView) {
        this.owner=owner;
        this.filterView=filterView;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_UP){

            TimePickerFragment dateFragment = new TimePickerFragment(filterView, R.id.ora_stop); 
            dateFragment.show(owner.getFragmentManager(), "DatePicker");
        }
        return false;

	}

}
