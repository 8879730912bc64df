/*
 * On a touch release over the expiry date field, opens a DatePickerFragment bound to the dialog's
 * data_expirare field. Returning false leaves the touch unconsumed for the field itself.
 */
package ro.rallatro.android.taxiexpert;

import android.view.MotionEvent;
import android.view.View;

class ExpiryDateTouchListener implements View.OnTouchListener
{
	final ChatFragment fragment;
	private final View dialogView;

	ExpiryDateTouchListener(ChatFragment fragment, View dialogView)
	{
		this.fragment = fragment;
		this.dialogView = dialogView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			DatePickerFragment datePickerFragment = new DatePickerFragment(dialogView, R.id.data_expirare);
			datePickerFragment.show(fragment.getFragmentManager(), "DatePicker");
		}
		return false;
	}
}
