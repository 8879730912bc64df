/*
 * Opens a DatePickerFragment for the data_nastere field each time a finger lifts on it;
 * DriverFragment attaches this listener to that field, after removing its key listener.
 */
package ro.rallatro.android.taxiexpert;

import android.view.MotionEvent;
import android.view.View;

class BirthDateTouchListener implements View.OnTouchListener {
	final DriverFragment fragment;
	
	BirthDateTouchListener(DriverFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
			DatePickerFragment datePickerFragment = new DatePickerFragment(R.id.data_nastere);
			datePickerFragment.show(fragment.getFragmentManager(), "DatePicker");	            		
		}
		view.performClick();
		// Returning false leaves the event unconsumed, so the field still handles it.
		return false;
	}
}
