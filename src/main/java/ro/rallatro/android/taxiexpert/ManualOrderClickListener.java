/*
 * Handles the manual-order button on the home screen. If the map tab's fragment is found, it stops
 * that fragment's trip estimate and refreshes its person location, printing any exception. It then
 * pages the view pager to the manual-order tab while the fragment is still attached.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;

class ManualOrderClickListener implements View.OnClickListener {
	final HomeFragment fragment;
	
	ManualOrderClickListener(HomeFragment rf) {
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
	    if (fragment.getActivity() != null)
	        MainActivity.viewPager.setCurrentItem(
	        		MainActivity.manualOrderTabIndex,
	                true);
	}
}
