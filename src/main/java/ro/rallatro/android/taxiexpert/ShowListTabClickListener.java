/*
 * View click handler that dismisses a dialog, stops the trip estimate, refreshes the person
 * location and moves the shared view pager to the manual order tab.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;

class ShowListTabClickListener implements View.OnClickListener {

    final MapFragment fragment;

    private final AlertDialog dialog;

    ShowListTabClickListener(MapFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Location errors are printed so the tab switch still runs.
        try {
            fragment.stopTripEstimate();
            fragment.updatePersonLocation();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        // The pager moves only while the fragment has an activity.
        if (fragment.getActivity() != null) {
            MainActivity.viewPager.setCurrentItem(MainActivity.manualOrderTabIndex, true);
        }
    }

}
