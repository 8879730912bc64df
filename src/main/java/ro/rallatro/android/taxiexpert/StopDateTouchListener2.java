/*
 * Touch handler for the stop-date field of the statistics filter dialog; on finger lift it opens a
 * date picker bound to the dialog view and the stop-date field.
 */
package ro.rallatro.android.taxiexpert;

import android.view.MotionEvent;
import android.view.View;

class StopDateTouchListener2 implements View.OnTouchListener {
	final StatisticsFragment fragment;
    private final View view;
    
    StopDateTouchListener2(StatisticsFragment fragment, View view) {
    	this.fragment = fragment;
        this.view = view;
    }
    
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final DatePickerFragment newFragment = new DatePickerFragment(view, R.id.data_stop);
            newFragment.show(fragment.getFragmentManager(), "DatePicker");
        }
        // Returning false leaves the touch unconsumed for the field.
        return false;
    }
}
