/*
 * Positive-button handler of the order form. It reads the house number, typed details, name and
 * four option checkboxes from the form view, then starts MainActivity with an intent whose extras
 * describe the order. Values given to the constructor (number, street, details, location) either
 * take precedence over or are merged with what the user typed. A changed name is written to
 * default shared preferences and pushed to the manual order fragment before the order is sent. The
 * street, compared with the tracking policy tenant, selects a regular or a local order, which
 * changes how the "strada" and "detalii" extras are built.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.osmdroid.util.GeoPoint;

class CreateCommandClickListener implements DialogInterface.OnClickListener {

    final MapFragment fragment;

    private final String details;

    /**
     * When false, location is not read and no lat/lon extras are added; when true, location must
     * be non-null.
     */
    private final boolean hasLocation;

    private final GeoPoint location;

    /**
     * Preset house number; when null, the number is parsed from the form field instead.
     */
    private final Integer number;

    private final String street;

    private final View view;

    CreateCommandClickListener(MapFragment fragment, View view, Integer number, String street, String details, boolean hasLocation, GeoPoint location) {
        this.fragment = fragment;
        this.view = view;
        this.number = number;
        this.street = street;
        this.details = details;
        this.hasLocation = hasLocation;
        this.location = location;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // retrieve number
        EditText rdet = (EditText) view.findViewById(R.id.numar);
        Integer iNumber = number;
        if (iNumber == null) {
            // A parse failure, such as empty or non-numeric text, is printed and leaves iNumber
            // null.
            try {
                iNumber = Integer.parseInt(rdet.getText().toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Null, zero or negative numbers all become 1; for example "0" or "abc" gives 1, while
        // "12" stays 12.
        Integer numar = iNumber != null && iNumber > 0 ? iNumber : 1;
        // retrieve details
        EditText ddet = (EditText) view.findViewById(R.id.detalii);
        String det = ddet.getText().toString();
        // retrieve name
        EditText etText = (EditText) view.findViewById(R.id.nume);
        String nume = etText.getText().toString();
        // The name is saved only when it is non-empty and differs from the in-memory fullName, so
        // an unchanged name causes no preferences write.
        if (!TextUtils.isEmpty(nume) && !nume.equals(MainActivity.appSettings.fullName)) {
            // update name setting
            Context applicationContext = fragment.getActivity().getApplicationContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            SharedPreferences.Editor editor = prefs.edit();
            if (editor == null) {
                // With no editor, onClick returns here: the dialog is not dismissed and no order
                // intent is sent.
                return;
            }
            editor.putString("pref_nume", nume);
            // commit writes the preference synchronously before the in-memory setting is updated,
            // keeping both in step.
            editor.commit();
            MainActivity.appSettings.fullName = nume;
            // update Manual Order?
            MainActivity activity = (MainActivity) fragment.getActivity();
            // The manual order fragment is looked up by its tab tag only when the activity exists
            // and the tab index is non-negative; a fragment not yet created is skipped.
            if (activity != null && MainActivity.manualOrderTabIndex >= 0) {
                ManualOrderFragment manualOrderFragment = (ManualOrderFragment) activity.getSupportFragmentManager().findFragmentByTag(
                        MainActivity.tabManager.makeFragmentTag(MainActivity.manualOrderTabIndex));
                if (manualOrderFragment != null) {
                    manualOrderFragment.fillPassengerName();
                }
            }
        }
        // The keyboard is hidden whether or not the name changed.
        fragment.hideKeyboard(etText);
        // retrieve options
        String options = "";
        // Each checked box appends its keyword plus a space, so luggage and pet checked give
        // "bagaje pet ", trailing space included.
        CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox_bagaje);
        if (cb.isChecked()) {
            options += "bagaje ";
        }
        cb = (CheckBox) view.findViewById(R.id.checkBox_fumator);
        if (cb.isChecked()) {
            options += "fum\u0103tor ";
        }
        cb = (CheckBox) view.findViewById(R.id.checkBox_ac);
        if (cb.isChecked()) {
            options += "ac ";
        }
        cb = (CheckBox) view.findViewById(R.id.checkBox_pet);
        if (cb.isChecked()) {
            options += "pet ";
        }
        // dismiss dialog
        dialog.dismiss();
        // build intent
        Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
        // The regular branch below is taken when the tenant or the street is empty, or when they
        // are equal; otherwise the street is sent prefixed with "Loc ".
        intent.putExtra("tip", "comandaTaxi");
        // local strada
        if (TextUtils.isEmpty(MainActivity.trackingPolicy.tenant) || TextUtils.isEmpty(street)
                || MainActivity.trackingPolicy.tenant.equals(street)) {
            // regular command
            intent.putExtra("strada", details);
            // In the regular branch, the constructor's details go into "strada" and the typed text
            // goes into "detalii".
            intent.putExtra("numar", numar);
            intent.putExtra("detalii", det);
            intent.putExtra("nume", nume);
        } else {
            // local command
            intent.putExtra("strada", "Loc " + street);
            intent.putExtra("numar", numar);
            // The local branch merges both details: both present gives "details, typed"; one
            // present gives that one alone; neither gives "", so "detalii" is always set.
            if (!TextUtils.isEmpty(details)) {
                if (!TextUtils.isEmpty(det)) {
                    intent.putExtra("detalii", String.format("%s, %s", details, det));
                } else {
                    intent.putExtra("detalii", details);
                }
            } else if (!TextUtils.isEmpty(det)) {
                intent.putExtra("detalii", det);
            } else {
                intent.putExtra("detalii", "");
            }

            intent.putExtra("nume", nume);
        }
        intent.putExtra("optiuni", options);
        // add location to intent
        if (hasLocation) {
            intent.putExtra("lat", location.getLatitude());
            intent.putExtra("lon", location.getLongitude());
        }
        // FLAG_ACTIVITY_SINGLE_TOP lets a MainActivity already on top receive this intent through
        // onNewIntent instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fragment.startActivity(intent);
    }
}
