package ro.rallatro.android.taxiexpert;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the manual order's street field. Typing drops the street picked earlier, so the order
 * needs a street chosen again from the suggestions (StreetSelectListener) or set by fillForm.
 */
class ManualStreetTextWatcher implements TextWatcher
{
	final ManualOrderFragment fragment;

	ManualStreetTextWatcher(ManualOrderFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// A pick from the list sets the text first and selectedStreet afterwards.
		fragment.selectedStreet = null;
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}
}
