/*
 * Enables the expiry date and time fields when the expiry checkbox is checked and disables them
 * when it is unchecked, using the state the box holds after each click.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

class ExpiryCheckListener implements View.OnClickListener
{
	final ChatFragment fragment;
	private final CheckBox expiryCheck;
	private final EditText dateText;
	private final EditText timeText;

	ExpiryCheckListener(ChatFragment fragment, CheckBox expiryCheck, EditText dateText, EditText timeText)
	{
		this.fragment = fragment;
		this.expiryCheck = expiryCheck;
		this.dateText = dateText;
		this.timeText = timeText;
	}

	@Override
	public void onClick(View v)
	{
		// trebuie modificat modul in care arata
		if(expiryCheck.isChecked())
		{
			dateText.setEnabled(true);
			timeText.setEnabled(true);
		}
		else
		{
			dateText.setEnabled(false);
			timeText.setEnabled(false);
		}
	}
}
