/*
 * Checks the company chooser each time it closes and saves its values. If no company is picked,
 * the phone is empty or the phone fails the settings check, it shows a toast and opens the chooser
 * again, so the user can only leave it with valid data. Once the data is valid, it writes phone,
 * email, company and name to the shared settings and saves them. It then selects the matching
 * dispatcher, applies that dispatcher's routing and tracking configuration and reloads the main
 * activity. Last, it restarts the localization service so the service runs with the new settings.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

class CompanyChooserDismissListener implements DialogInterface.OnDismissListener {

    final MainActivity activity;
    private final Spinner spinner;
    private final ArrayList items;
    private final AlertDialog dialog;
    private final View view;

    CompanyChooserDismissListener(MainActivity activity, Spinner spinner, ArrayList items, AlertDialog dialog, View view) {
        this.activity = activity;
        this.spinner = spinner;
        this.items = items;
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        String companyName = "";
        // Spinner returns -1 when nothing is selected, so the index check leaves companyName
        // empty, and the emptiness test below then catches that case.
        int itemIndex = this.spinner.getSelectedItemPosition();
        if (itemIndex >= 0) {
            companyName = ((TripListItem) this.items.get(itemIndex)).name;
        }
        if (TextUtils.isEmpty(companyName)) {
            Toast.makeText(this.activity.getApplicationContext(), "Vă rugăm să alegeți compania de taxi", Toast.LENGTH_LONG).show();
            // The chooser has already closed by the time this runs, so calling show() again is
            // what keeps the user inside it until the input is valid.
            this.dialog.show();
            return;
        }
        String phone = ((TextView) this.view.findViewById(R.id.telefon)).getText().toString();
        String email = ((TextView) this.view.findViewById(R.id.email)).getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this.activity.getApplicationContext(), "Vă rugăm să introduceți numărul de telefon personal", Toast.LENGTH_LONG).show();
            this.dialog.show();
        } else if (!MainActivity.appSettings.isValidPhone(phone)) {
            Toast.makeText(this.activity.getApplicationContext(), "Vă rugăm să introduceți un număr de telefon valid", Toast.LENGTH_LONG).show();
            this.dialog.show();
        } else {
            String userName = ((TextView) this.view.findViewById(R.id.nume)).getText().toString();
            MainActivity.appSettings.phone = phone;
            MainActivity.appSettings.email = email;
            MainActivity.appSettings.dispatcher = companyName;
            MainActivity.appSettings.fullName = userName;
            // Prefs are saved before the dispatcher lookup, so the user's details are kept even
            // when no dispatcher matches the chosen name.
            MainActivity.appSettings.savePrefs(this.activity.getApplicationContext());
            MainActivity.dispatcherList.setSelectedKey(companyName);
            Dispatcher selected = MainActivity.dispatcherList.getSelectedDispatcher();
            if (selected != null) {
                MainActivity.appSettings.routingUrl = selected.routingUrl;
                MainActivity.trackingPolicy.applyConfig(this.activity.getApplicationContext(), selected);
                Intent loadDispatcher = new Intent(this.activity.getApplicationContext(), MainActivity.class);
                loadDispatcher.putExtra("tip", "incarcaDispecerat");
                // SINGLE_TOP sends the intent to the existing MainActivity when it is already on
                // top, instead of stacking a second copy; the "tip" extra tells it to load the
                // dispatcher.
                loadDispatcher.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.activity.startActivity(loadDispatcher);
            }
            Intent serviceIntent = new Intent(this.activity.getApplicationContext(), LocalizationService.class);
            // Stopping before starting makes the service begin again from scratch and pick up the
            // new phone and dispatcher, rather than only receiving another start request while it
            // keeps its current state.
            this.activity.stopService(serviceIntent);
            this.activity.startService(serviceIntent);
        }
    }
}
