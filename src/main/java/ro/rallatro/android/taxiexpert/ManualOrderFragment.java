/*
 * Holds the manual taxi-order form. onCreateView inflates the form, prefills the passenger name
 * from app settings and attaches ManualOrderSubmitListener. onResume, through setupFields, fills
 * the street autocomplete from the keys of MainActivity.fallbackSkin.zones and shows tenant and
 * environment in the company field. selectedStreet is the shared state: StreetSelectListener sets
 * it when a suggestion is picked, fillForm sets it when the form is prefilled, and the submit
 * listener reads it instead of the street field's text.
 */
package ro.rallatro.android.taxiexpert;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Formularul de comanda manuala.
 *
 */
public class ManualOrderFragment extends Fragment {
    protected boolean initialized = false;
    protected int fieldIndex;
	private View rootView;
	ArrayAdapter<String> streetAdapter = null;
	/**
	 * Kept because setupFields runs on every resume: the previous watcher is removed before a new
	 * one is added, so only one stays attached to the field.
	 */
	private ManualStreetTextWatcher streetTextWatcher = null;
	public String selectedStreet = null;

    public final View findView(int resId) {
        return rootView.findViewById(resId);
    }

    /**
     * Leaves the name field as it is when the saved full name is null or empty.
     */
    public void fillPassengerName() {
    	final TextView name = (TextView) findView(R.id.manual_nume);
        if (MainActivity.appSettings.fullName != null
                && !TextUtils.isEmpty(MainActivity.appSettings.fullName)) {
            name.setText(MainActivity.appSettings.fullName);
        }
    }

	public void setEditText(int resId, String text) {
        final EditText editText = (EditText) findView(resId);
		editText.setText(text);
	}

    protected void setButtonText(int rId, String labelTag,
            String label) {
        ((Button) findView(rId)).setText(Html.fromHtml("<" + labelTag
                + "><font color='#673211'>" + label + "</font></" + labelTag
                + ">"));
    }

    public void fillForm(String strada, int numar,
            String detalii, String nume) {
    	
    	EditText editText = (EditText) findView(R.id.manual_strada);
    	
        // selectedStreet is assigned after setText, so any value a text listener gives it during
        // setText is overwritten with strada.
        editText.setText(strada);
        selectedStreet = strada;

        editText = (EditText) findView(R.id.manual_numar);
        // A number of zero or less is shown as "1". Example: numar 0 shows "1", and numar 14 shows
        // "14".
        if (numar > 0)
            editText.setText(Integer.toString(numar));
        else
            editText.setText("1");
        editText = (EditText) findView(R.id.manual_detalii);
        editText.setText(detalii);
        editText = (EditText) findView(R.id.manual_nume);
        editText.setText(nume);
    }

    public final String getFieldText(int fieldId) {
        return ((EditText) findView(fieldId))
                .getText().toString();
    }

	public void setupFields() {
		// With no fallback skin or an empty zones map, the street field gets no adapter here and
		// streetAdapter keeps its earlier value, which starts as null.
		if (MainActivity.fallbackSkin != null &&
				MainActivity.fallbackSkin.zones.size() > 0) {
			// Street names are the keys of fallbackSkin.zones, in that map's iteration order.
			String[] streets = new String[MainActivity.fallbackSkin.zones.size()];
			int i = 0;
			for (Object street : MainActivity.fallbackSkin.zones.keySet()) {
				streets[i] = (String) street;
				i++;
			}
			streetAdapter = new ArrayAdapter<String>(
					getActivity().getApplicationContext(),
					android.R.layout.simple_dropdown_item_1line, streets);
	        AutoCompleteTextView streetAutoComplete = (AutoCompleteTextView) findView(R.id.manual_strada);
	        streetAutoComplete.setAdapter(streetAdapter);
	        // A threshold of 1 offers suggestions as soon as one character is typed.
	        streetAutoComplete.setThreshold(1);
	        // StreetSelectListener reads the picked item back from streetAdapter by position, so
	        // it must be attached together with this adapter.
	        streetAutoComplete.setOnItemClickListener(new StreetSelectListener(this));
	        if (streetTextWatcher != null)
	            streetAutoComplete.removeTextChangedListener(streetTextWatcher);
	        streetTextWatcher = new ManualStreetTextWatcher(this);
	        streetAutoComplete.addTextChangedListener(streetTextWatcher);
		}
        EditText editText = (EditText) findView(R.id.manual_companie);
        // The company field is filled on every resume, whether or not zones exist.
        editText.setText(MainActivity.trackingPolicy.tenant + " - " + MainActivity.trackingPolicy.environment);
	}

    public final boolean isCheckboxChecked(int checkboxId) {
        CheckBox checkBox = (CheckBox) findView(checkboxId);
        return checkBox.isChecked();
    }
	
	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
		setHasOptionsMenu(false);
		// Retaining the instance keeps selectedStreet and streetAdapter across activity
		// recreation, while rootView is rebuilt in onCreateView.
		setRetainInstance(true);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle instance) {
        rootView = inflater.inflate(R.layout.fragment_manual, vg, false);
        final TextView name = (TextView) findView(R.id.manual_nume);
        if (MainActivity.appSettings.fullName != null
                && !TextUtils.isEmpty(MainActivity.appSettings.fullName)) {
            name.setText(MainActivity.appSettings.fullName);
        }
        Button button = (Button) findView(R.id.btnComandaManuala);
        button.setOnClickListener(new ManualOrderSubmitListener(this));

        FontHelper.applyFont(getActivity().getApplicationContext(), rootView);
        
        return rootView;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		setupFields();
	}
}
