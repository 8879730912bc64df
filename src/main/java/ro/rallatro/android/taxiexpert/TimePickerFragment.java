/*
 * Shows a 24-hour time picker seeded from an EditText's text and writes the chosen time back into
 * that field. The field is found by viewId, inside anchorView when one is set and otherwise among
 * the activity's views; onCreateDialog and onTimeSet each repeat that lookup. Confirming goes
 * through onTimeSet, while Anulare restores the earlier text through TimeCancelListener.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment pentru setarea orei
 */
@SuppressLint ( "ValidFragment")
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
	
	// Both fields are set only by the constructors; with the no-argument one, viewId stays 0 and
	// anchorView stays null.
	View	anchorView	= null;
	int		viewId		= 0;

	public TimePickerFragment() {
	}

	TimePickerFragment(int viewId) {
		this.viewId = viewId;
	}

	TimePickerFragment(View anchorView, int viewId) {
		this.anchorView = anchorView;
		this.viewId = viewId;
	}

	// The view is looked up the same way as in DatePickerFragment. When no EditText is found, null
	// is returned and no dialog is built or shown.
	@Override
	public Dialog onCreateDialog(Bundle instate) {
		EditText editText = null;
		if ( anchorView == null) {
			editText = (EditText) getActivity().findViewById(viewId);
		}
		else {
			editText = (EditText) anchorView.findViewById(viewId);
		}
		String initVal = null;
		TimePickerDialog timePicker = null;
		if ( editText == null) {
			setShowsDialog(false);
			return timePicker;
		}
		initVal = editText.getText().toString();
		Date currentDate = null;
		Calendar cal = Calendar.getInstance();
		// The text is parsed as HH:mm:ss, and parsing accepts one-digit fields, so "9:5:00" yields
		// hour 9 and minute 5. Empty or unparsable text leaves the current time in cal.
		if ( viewId != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
			try {
				if ( !initVal.equals("")) {
					currentDate = sdf.parse(initVal);
				}
			}
			catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if ( currentDate != null) cal.setTime(currentDate);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		timePicker = new TimePickerDialog(getActivity(), this, hour, minute,
				true);
		timePicker.setTitle("Seteaz\u0103 timpul");
		timePicker.setCancelable(true);
		timePicker.setButton(DialogInterface.BUTTON_NEGATIVE,
				"Anulare", new TimeCancelListener( this, editText, initVal));
		// The dialog handles its own positive button, which passes the picked time to onTimeSet.
		timePicker.setButton(DialogInterface.BUTTON_POSITIVE,
				"Seteaz\u0103", timePicker);
		return timePicker;
	}
	/**
	 * Ora selectata
	 */
	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		// Writes the time unpadded; for example, hour 14 and minute 5 give "14:5:00".
		if ( anchorView == null) ( (EditText) getActivity().findViewById(viewId))
				.setText(hour + ":" + minute + ":00");
		else ( (EditText) anchorView.findViewById(viewId)).setText(hour
				+ ":" + minute + ":00");
	}
}
