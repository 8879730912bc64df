/*
 * Handles the home screen's dispatcher-call button. If the map tab's fragment is found, it stops
 * that fragment's trip estimate and refreshes its person location. It then pages the shared view
 * pager to the phone tab.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;

class CallDispatcherClickListener implements View.OnClickListener {
	final HomeFragment fragment;
	
	CallDispatcherClickListener(HomeFragment rf) {
		fragment = rf;
	}
	
	@Override
	public void onClick(View v) {
		// An exception here, such as the one raised when getActivity() returns null, is only
		// printed, so the tab switch below is still reached.
		try {
			MapFragment mapFragment = (MapFragment) fragment.getActivity()
			        .getSupportFragmentManager().findFragmentByTag(
			                MainActivity.tabManager
			                        .makeFragmentTag(MainActivity.mapTabIndex));
			if (mapFragment != null) {
				mapFragment.stopTripEstimate();
				mapFragment.updatePersonLocation();
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		if (fragment.getActivity() != null)
		    MainActivity.viewPager.setCurrentItem(
		    		MainActivity.phoneTabIndex,
		            true);
	}
}
