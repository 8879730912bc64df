/*
 * Validates the manual order form and, when it passes, launches MainActivity with a taxi-order
 * intent. Checks run in order: a usable contact phone in app settings, a street recorded in
 * selectedStreet, then a positive house number. Each failure shows a long toast and stops there. A
 * typed name that differs from the saved one is stored to shared preferences and to app settings
 * before the intent is sent.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

class ManualOrderSubmitListener implements View.OnClickListener {
	final ManualOrderFragment fragment;
	
	ManualOrderSubmitListener(ManualOrderFragment rf) {
		fragment = rf;
	}
	
	@Override
	public void onClick(View v) {
		// The phone must be non-empty, must not equal the literal "0000000000", and must pass
		// isValidPhone.
		if (TextUtils.isEmpty(MainActivity.appSettings.phone) ||
				MainActivity.appSettings.phone.equals("0000000000") ||
				!MainActivity.appSettings.isValidPhone(MainActivity.appSettings.phone)) {
			Toast.makeText(
					fragment.getActivity(),
					"Introduce\u021bi \u00een set\u0103rile aplica\u021biei num\u0103rul de telefon de contact \u0219i apoi reveni\u021bi",
					Toast.LENGTH_LONG).show();
		} else {
			// Only a street recorded in selectedStreet counts, so text typed in the street field
			// without being picked or prefilled is rejected below.
			final String street = fragment.selectedStreet;
			
			if (TextUtils.isEmpty(street)) {
				Toast.makeText(fragment.getActivity(), "Introduce\u021bi \u00een câmpul corespunz\u0103tor strada sau localitatea \u0219i apoi alege\u021bi din list\u0103 una dintre valorile afi\u0219ate", Toast.LENGTH_LONG).show();
				return;
			}
			
        	final String sNumar = fragment.getFieldText(R.id.manual_numar);
        	final String details = fragment.getFieldText(R.id.manual_detalii);
        	final String name = fragment.getFieldText(R.id.manual_nume);
        	
        	// Each checked option adds its word plus a trailing space. Example: luggage and pet
        	// checked give "bagaje pet ", and no box checked gives "".
        	String optiuni = "";
        	if (fragment.isCheckboxChecked(R.id.checkBox_bagaje))
        		optiuni += "bagaje ";
        	if (fragment.isCheckboxChecked(R.id.checkBox_fumator))
        		optiuni += "fumător ";
        	if (fragment.isCheckboxChecked(R.id.checkBox_ac))
        		optiuni += "ac ";
        	if (fragment.isCheckboxChecked(R.id.checkBox_pet))
        		optiuni += "pet ";
        	
            int numar = 0;
			try {
				// Example: "12" gives 12, while "", "12a" and "-3" all end at zero or less and
				// fail the next check.
				numar = Integer.parseInt(sNumar);
			} catch (NumberFormatException e) {
				numar = 0;
			}
			
			if (TextUtils.isEmpty(street) || TextUtils.isEmpty(sNumar) || numar <= 0) {
				Toast.makeText(fragment.getActivity(), "Completa\u021bi cel pu\u021bin câmpurile \"Strad\u0103\" \u0219i \"Num\u0103r\" \u0219i apoi reveni\u021bi", Toast.LENGTH_LONG).show();
				return;
			}
			
            if (!TextUtils.isEmpty(name)
                    && !name.equals(MainActivity.appSettings.fullName)) {
                SharedPreferences.Editor prefs = PreferenceManager
                        .getDefaultSharedPreferences(
                        		fragment.getActivity().getApplicationContext()).edit();
                if (prefs == null)
                    return;
                
                prefs.putString("pref_nume", name);
                // commit() writes synchronously, and the in-memory fullName is updated as well, so
                // the next comparison and later prefills see the new name.
                prefs.commit();
                MainActivity.appSettings.fullName = name;
            }
            Intent intent = new Intent(fragment.getActivity(),
                    MainActivity.class);
            intent.putExtra("tip", "comandaTaxi");
            intent.putExtra("strada", street);
            intent.putExtra("numar", numar);
            intent.putExtra("detalii", details);
            intent.putExtra("nume", name);
            intent.putExtra("optiuni", optiuni);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            fragment.startActivity(intent);
		}
	}
}
