/*
 * View click handler that dismisses a dialog, stops the trip estimate and refreshes the person
 * location. It then reloads orders in the history fragment, if one exists, and moves the view
 * pager to the history tab.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;

class ShowCommandsTabClickListener implements View.OnClickListener {

    final MapFragment fragment;

    private final AlertDialog dialog;

    ShowCommandsTabClickListener(MapFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Location errors are printed so the reload and tab switch still happen.
        try {
            fragment.stopTripEstimate();
            fragment.updatePersonLocation();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        if (fragment.getActivity() != null) {
            HistoryFragment historyFragment = (HistoryFragment) fragment.getActivity().getSupportFragmentManager()
                    .findFragmentByTag(MainActivity.tabManager.makeFragmentTag(MainActivity.historyTabIndex));
            // loadOrders is called before the pager switch; a history fragment not yet created is
            // skipped while the pager still moves.
            if (historyFragment != null) {
                historyFragment.loadOrders();
            }
            MainActivity.viewPager.setCurrentItem(MainActivity.historyTabIndex, true);
        }
    }

}
