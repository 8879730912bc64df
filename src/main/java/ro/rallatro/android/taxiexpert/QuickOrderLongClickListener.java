/*
 * A long press on quick order resets the map tab like the other buttons, then opens the history
 * dialog through HomeFragment.loadHistory. Returning false leaves the long press unconsumed.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;

class QuickOrderLongClickListener implements View.OnLongClickListener {
	final HomeFragment fragment;
	
	QuickOrderLongClickListener(HomeFragment rf) {
		fragment = rf;
	}

	@Override
	public boolean onLongClick(View v) {
		try {
			MapFragment mFragment = (MapFragment) fragment.getActivity()
			        .getSupportFragmentManager().findFragmentByTag(
			                MainActivity.tabManager
			                        .makeFragmentTag(MainActivity.mapTabIndex));
			if (mFragment != null) {
				mFragment.stopTripEstimate();
				mFragment.updatePersonLocation();
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		// loadHistory does nothing while a HistoryLoadTask is marked busy, so repeated long
		// presses start at most one load at a time.
		fragment.loadHistory();
		return false;
	}
}
