/*
 * Handles the Anulare button of the date dialog built by DatePickerFragment. It dismisses the
 * dialog and puts back the text the field held when the dialog was created.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Listener anulare data
 */
class DateCancelListener implements DialogInterface.OnClickListener {
	
	final DatePickerFragment dialogFragment;
	private final EditText	textField;
	private final String	originalText;

	DateCancelListener(DatePickerFragment dialogFragment, EditText textField, String originalText) {
		this.dialogFragment = dialogFragment;
		this.textField = textField;
		this.originalText = originalText;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		dlg.dismiss();
		textField.setText(originalText);
	}
}
