/*
 * When the finger lifts on the start-time field, opens a TimePickerFragment for ora_start in the
 * filter dialog view, reusing the "DatePicker" tag. It returns false so the field still receives
 * the touch.
 */
package ro.rallatro.android.taxiexpert;

import android.view.MotionEvent;
import android.view.View;

class StartTimeTouchListener implements View.OnTouchListener {
	private final View filterView;
	final HistoryFragment owner;
	
	StartTimeTouchListener(HistoryFragment owner, View filterView) {
            this.owner=owner;
            this.filterView=filterView;
        }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_UP){

            TimePickerFragment timeFragment = new TimePickerFragment(filterView, R.id.ora_start);
            timeFragment.show(owner.getFragmentManager(), "DatePicker");
        }
		return false;
	}

}
