/*
 * Handles the history button. It first stops the map tab's trip estimate and refreshes its person
 * location, as the other home buttons do. It then asks the history tab's fragment to reload its
 * orders and pages to that tab.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;

class HistoryClickListener implements View.OnClickListener {
	final HomeFragment fragment;
	
	HistoryClickListener(HomeFragment rf) {
		fragment = rf;
	}
	
	@Override
	public void onClick(View v) {
		try {
		    MapFragment mapFragment = (MapFragment) fragment.getActivity()
		            .getSupportFragmentManager().findFragmentByTag(
		                    MainActivity.tabManager.makeFragmentTag(MainActivity.mapTabIndex));
		    if (mapFragment != null) {
		        mapFragment.stopTripEstimate();
		        mapFragment.updatePersonLocation();
		    }
		} catch (Exception e) {
		    System.out.println(e.toString());
		}
		// The reload runs before the page switch. Both are skipped when the home fragment is no
		// longer attached to an activity.
		if (fragment.getActivity() != null) {
		    HistoryFragment ordersFragment = (HistoryFragment) fragment.getActivity()
		            .getSupportFragmentManager().findFragmentByTag(
		                    MainActivity.tabManager.makeFragmentTag(MainActivity.historyTabIndex));
		    if (ordersFragment != null) {
		        ordersFragment.loadOrders();
		    }
		    MainActivity.viewPager.setCurrentItem(
		    		MainActivity.historyTabIndex, true);
		}
	}
}
