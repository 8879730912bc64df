/*
 * Dismiss listener that stops the trip estimate and refreshes the person location on the map
 * fragment each time the dialog is dismissed or cancelled.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    final MapFragment fragment;

    DialogDismissListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // update position
        fragment.stopTripEstimate();
        fragment.updatePersonLocation();
    }
}
