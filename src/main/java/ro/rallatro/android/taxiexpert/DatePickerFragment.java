package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment pentru selectarea datei
 */
@SuppressLint ( "ValidFragment")
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	
	// When anchorView is null, viewId is looked up in the activity's views. Otherwise it is looked
	// up inside anchorView. The lint check is suppressed because the constructors that take
	// arguments are kept; the system uses the no-argument one when it rebuilds the fragment.
	View	anchorView	= null;
	int		viewId		= 0;

	public DatePickerFragment() {
	}

	DatePickerFragment(int viewId) {
		this.viewId = viewId;
	}

	DatePickerFragment(View anchorView, int viewId) {
		this.anchorView = anchorView;
		this.viewId = viewId;
	}

	@Override
	public void onCreate(Bundle instate) {
		super.onCreate(instate);
		if ( instate != null && viewId == 0) viewId = instate.getInt("viewId", 0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("viewId", viewId);
	}

	@Override
	public Dialog onCreateDialog(Bundle instate) {
		EditText editText = null;
		String initVal;
		if ( anchorView == null) {
			editText = (EditText) getActivity().findViewById(viewId);
		}
		else {
			editText = (EditText) anchorView.findViewById(viewId);
		}
		DatePickerDialog datePicker = null;
		// When no EditText is found, no dialog is built, none is shown and null is returned.
		if ( editText != null) {
			initVal = editText.getText().toString();
			Date currentDate = null;
			if ( viewId != 0 && editText != null) {
				// onDateSet writes the day and month without zero padding. Parsing with this
				// pattern still reads single digits back, because SimpleDateFormat ignores field
				// width when a separator follows.
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy",
						Locale.ENGLISH);
				try {
					// Empty text skips parsing. Unparseable text is only logged. In both cases the
					// picker opens on the current date.
					if ( !initVal.equals("")) currentDate = sdf.parse(initVal);
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
			}
			final Calendar cal = Calendar.getInstance();
			if ( currentDate != null) cal.setTime(currentDate);
			int year = cal.get(Calendar.YEAR);
			// Calendar months are 0-based, and DatePickerDialog takes the same 0-based value
			// unchanged.
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			datePicker = new DatePickerDialog(getActivity(), this, year, month,
					day);
			datePicker.setTitle("Seteaz\u0103 data");
			datePicker.setCancelable(true);
			// Cancel puts back the text the field held when this dialog was built.
			datePicker.setButton(DialogInterface.BUTTON_NEGATIVE,
					"Anulare", new DateCancelListener( this, editText, initVal));
			// The dialog itself handles the positive button and calls onDateSet with the picked
			// values.
			datePicker.setButton(DialogInterface.BUTTON_POSITIVE,
					"Seteaz\u0103", datePicker);
		}
		if ( datePicker == null) setShowsDialog(false);
		return datePicker;
	}
	/**
	 * Data selectata
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// month + 1 turns the 0-based month into the 1-based month shown. For example, month 2
		// with day 5 writes "5.3." followed by the year.
		if ( anchorView == null) ( (EditText) getActivity().findViewById(viewId))
				.setText(day + "." + (month + 1) + "." + year);
		else ( (EditText) anchorView.findViewById(viewId)).setText(day
				+ "." + (month + 1) + "." + year);
	}
}
