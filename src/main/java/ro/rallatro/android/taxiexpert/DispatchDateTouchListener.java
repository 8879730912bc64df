/*
 * Opens a DatePickerFragment for the data_dispecerat field each time a finger lifts on it;
 * DriverFragment attaches this listener to that field, after removing its key listener.
 */
package ro.rallatro.android.taxiexpert;

import android.view.MotionEvent;
import android.view.View;

class DispatchDateTouchListener implements View.OnTouchListener {
	final DriverFragment fragment;
	
	DispatchDateTouchListener(DriverFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
			DatePickerFragment datePickerFragment = new DatePickerFragment(R.id.data_dispecerat);
			datePickerFragment.show(fragment.getFragmentManager(), "DatePicker");	            		
		}
		view.performClick();
		// Returning false leaves the event unconsumed, so the field still handles it.
		return false;
	}
}
