/*
 * Dialog button handler that empties the details field in the given form view, hides the keyboard
 * for it, stops the trip estimate and refreshes the person location on the map fragment, then
 * dismisses the dialog.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

class ClearDetailsClickListener implements DialogInterface.OnClickListener {

    final MapFragment fragment;

    private final View view;

    ClearDetailsClickListener(MapFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any exception from the field lookup or the fragment calls is printed and swallowed, so
        // the dismiss at the end still runs.
        try {
            TextView v = (TextView) view.findViewById(R.id.detalii);
            v.setText("");
            fragment.hideKeyboard(v);
            // update position
            fragment.stopTripEstimate();
            fragment.updatePersonLocation();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        dialog.dismiss();
    }
}
