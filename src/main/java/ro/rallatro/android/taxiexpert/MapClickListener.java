/*
 * Handles the map button. If the map tab's fragment is found, it stops that fragment's trip
 * estimate and refreshes its person location, printing rather than rethrowing any exception. It
 * then pages to the map tab when the home fragment still has an activity.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;

class MapClickListener implements View.OnClickListener {
	final HomeFragment fragment;
	
	MapClickListener(HomeFragment rf) {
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
	    if (fragment.getActivity() != null) {
	        MainActivity.viewPager.setCurrentItem(
	        		MainActivity.mapTabIndex, true);
	    }
	}
}
