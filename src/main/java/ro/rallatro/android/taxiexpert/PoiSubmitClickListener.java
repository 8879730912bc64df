/*
 * Submit handler for the POI form that reads category, name, description and phone from the popup
 * view. If a check fails, it shows a toast and the dialog again. Otherwise it cancels the dialog
 * and calls submitPoi with the fragment's chosen poiName and poiAddress and the captured location.
 */
package ro.rallatro.android.taxiexpert;

import android.location.Location;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class PoiSubmitClickListener implements View.OnClickListener {

    private final View view;
    private final AlertDialog dialog;
    private final Location location;
    final MapFragment fragment;

    PoiSubmitClickListener(MapFragment parent, View thePopupView, AlertDialog theDialog, Location theLocation) {
        fragment = parent;
        view = thePopupView;
        dialog = theDialog;
        location = theLocation;
    }

    @Override
    public void onClick(View arg0) {
        String category = ((EditText) view.findViewById(R.id.categorie)).getText().toString();
        String name = ((EditText) view.findViewById(R.id.denumire)).getText().toString();
        String description = ((EditText) view.findViewById(R.id.descriere)).getText().toString();
        String phone = ((EditText) view.findViewById(R.id.contact)).getText().toString();

        // The category text must be non-empty and equal the category picked in the grid, so typed
        // or stale text is refused. For example, poiName "A" with the text "B" fails.
        if (TextUtils.isEmpty(category) || !category.equals(fragment.poiName)) {
            Toast.makeText(fragment.getActivity(), "Alegeți o imagine pentru POI", Toast.LENGTH_LONG).show();
            dialog.show();
        } else if (TextUtils.isEmpty(name)) {
            Toast.makeText(fragment.getActivity(), "Completați cel puțin denumirea pentru POI", Toast.LENGTH_LONG).show();
            dialog.show();
        } else {
            // Description and phone may be empty; only the category and the name are required.
            dialog.cancel();
            fragment.submitPoi(fragment.poiName, fragment.poiAddress, name, description, phone, location);
        }
    }
}
