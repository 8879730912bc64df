/*
 * Switches the map screen between showing the number input field and searching for the typed
 * number. On the first click it hides the driver's status buttons, shows the field and raises the
 * keyboard. On the next click it hides the field, closes the keyboard and centers the map on the
 * first vehicle in the fragment's current state whose capacity equals the typed number. The
 * fragment's busyFlag records which of the two phases comes next.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

class CarNumberToggleListener implements View.OnClickListener {
    final MapFragment owner;

    CarNumberToggleListener(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    // implementarea metodei onClick din interfata View.OnClickListener
    public void onClick(View v) {
        owner.setViewGone(R.id.sofer_layout);

        if (MainActivity.appSettings.userType.equals("driver")) {
            owner.showViewByIdFast(R.id.tableRowIndicativ);
        }

        EditText editIndicativ = (EditText) owner.rootView.findViewById(R.id.editIndicativ);

        // When busyFlag is true the field is on screen, so this click runs the search half and
        // clears the flag.
        if (owner.busyFlag) {
            owner.hideViewById(R.id.editIndicativ);
            if (MainActivity.appSettings.userType.equals("driver")) {
                owner.showViewById(R.id.btnLiber);
                owner.showViewById(R.id.btnOcupat);
            }
            owner.busyFlag = false;

            InputMethodManager imm = (InputMethodManager)owner.getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editIndicativ.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            String indicativ = editIndicativ.getText().toString();
            if (!indicativ.isEmpty()) {
                // The value stays -1 when the text is not a valid integer, and the check below
                // rejects it together with zero and negative numbers; so "abc" or "0" always ends
                // in the not-found toast.
                int indicativInt = -1;
                try {
                    indicativInt = Integer.parseInt(indicativ);
                } catch (NumberFormatException e) {
                    // ignore
                }
                boolean ok = false;
                if (indicativInt > 0 && owner.currentState != null) {
                    for (Vehicle vehicle : (ArrayList<Vehicle>) owner.currentState.jobs) {
                        // The first match wins and the search stops there; vehicles with a null
                        // capacity are skipped.
                        if (vehicle.capacity != null && vehicle.capacity.intValue() == indicativInt) {
                            owner.centerOn(17, vehicle.latitude, vehicle.longitude);
                            ok = true;
                            break;
                        }
                    }
                }
                if (!ok) {
                    Toast.makeText(owner.getActivity().getApplicationContext(),
                            "Nu a fost găsită mașina cu indicativul " + indicativ,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (MainActivity.appSettings.userType.equals("driver")) {
                owner.hideViewById(R.id.btnLiber);
                owner.hideViewById(R.id.btnOcupat);
            }
            owner.showViewById(R.id.editIndicativ);
            editIndicativ.requestFocus();

            InputMethodManager imm = (InputMethodManager)owner.getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

            owner.busyFlag = true;
        }
    }
}
