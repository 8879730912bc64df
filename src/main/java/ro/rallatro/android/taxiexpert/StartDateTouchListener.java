/*
 * When the finger lifts on the start-date field, opens a DatePickerFragment bound to the filter
 * dialog's view and the data_start id. It returns false so the field still receives the touch.
 */
package ro.rallatro.android.taxiexpert;

import android.view.MotionEvent;
import android.view.View;

class StartDateTouchListener implements View.OnTouchListener {
	private final View filterView;
	final HistoryFragment owner;
	
	StartDateTouchListener(HistoryFragment owner, View filterView) {
	        this.owner=owner;
            this.filterView=filterView;
    }
	
	@Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_UP){

            DatePickerFragment dateFragment = new DatePickerFragment(filterView, R.id.data_start);
            
            dateFragment.show(owner.getFragmentManager(), "DatePicker");
        }
        return false;
    }

}
