/*
 * View click handler that dismisses a dialog, stops the trip estimate, refreshes the person
 * location, then smoothly moves the shared view pager to the phone tab.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;

class MapViewClickListener implements View.OnClickListener {

    final MapFragment fragment;

    private final AlertDialog dialog;

    MapViewClickListener(MapFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Errors from the location steps are printed so the tab switch below still runs.
        try {
            fragment.stopTripEstimate();
            fragment.updatePersonLocation();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        // The switch is skipped when the fragment has no activity or the phone tab index is
        // negative.
        if (fragment.getActivity() != null && MainActivity.phoneTabIndex >= 0) {
            MainActivity.viewPager.setCurrentItem(MainActivity.phoneTabIndex, true);
        }
    }

}
