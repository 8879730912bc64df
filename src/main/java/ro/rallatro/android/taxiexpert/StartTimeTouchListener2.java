/*
 * Touch handler for the start-time field of the statistics filter dialog; on finger lift it opens
 * a time picker bound to the dialog view and the start-time field.
 */
package ro.rallatro.android.taxiexpert;

import android.view.MotionEvent;
import android.view.View;

class StartTimeTouchListener2 implements View.OnTouchListener {
	final StatisticsFragment fragment;
    private final View view;
    
    StartTimeTouchListener2(StatisticsFragment fragment, View view) {
    	this.fragment = fragment;
        this.view = view;
    }
    
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
       if (event.getAction() == MotionEvent.ACTION_UP) {
            final TimePickerFragment newFragment = new TimePickerFragment(view, R.id.ora_start);
            newFragment.show(fragment.getFragmentManager(), "DatePicker");
        }
        // The event is not consumed, so the field still receives it.
        return false;
    }
}
