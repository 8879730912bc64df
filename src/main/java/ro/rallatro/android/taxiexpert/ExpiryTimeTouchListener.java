/*
 * On a touch release over the expiry time field, opens a TimePickerFragment bound to the dialog's
 * ora_expirare field. Returning false leaves the event unconsumed, so the field still handles it.
 */
package ro.rallatro.android.taxiexpert;

import android.view.MotionEvent;
import android.view.View;

class ExpiryTimeTouchListener implements View.OnTouchListener
{
	final ChatFragment fragment;
	private final View dialogView;

	ExpiryTimeTouchListener(ChatFragment fragment, View dialogView)
	{
		this.fragment = fragment;
		this.dialogView = dialogView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			TimePickerFragment timePickerFragment = new TimePickerFragment(dialogView, R.id.ora_expirare);
			timePickerFragment.show(fragment.getFragmentManager(), "DatePicker");				
		}
		return false;
	}
}
