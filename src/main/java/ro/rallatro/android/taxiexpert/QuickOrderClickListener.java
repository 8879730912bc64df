/*
 * Handles a tap on quick order. After the same map-tab reset as the other home buttons, it reads
 * the current position from a new GPSTracker. When the position is usable, it places the person
 * marker on the map fragment and pages to the map tab. If the tracker cannot get a location it
 * defers to MainActivity.checkGpsAndLocate, and if no fix is ready yet it shows an info dialog;
 * stopListening runs after whichever branch was taken.
 */
package ro.rallatro.android.taxiexpert;

import android.location.Location;
import android.view.View;

import org.osmdroid.util.GeoPoint;

class QuickOrderClickListener implements View.OnClickListener {
	final HomeFragment fragment;
	
	QuickOrderClickListener(HomeFragment rf) {
		fragment = rf;
	}

	@Override
	public void onClick(View v) {
	    try {
	        MapFragment mapFragmentDel = (MapFragment) fragment.getActivity()
	                .getSupportFragmentManager().findFragmentByTag(
	                        MainActivity.tabManager.makeFragmentTag(MainActivity.mapTabIndex));
	        if (mapFragmentDel != null) {
	            mapFragmentDel.stopTripEstimate();
	            mapFragmentDel.updatePersonLocation();
	        }
	    } catch (Exception e) {
	        System.out.println(e.toString());
	    }
	    try {
	    GPSTracker gps = new GPSTracker(fragment.getActivity().getApplicationContext(), false);
	    Location location = gps.getLocation();
	    if (gps.canGetLocation() == false)
	        MainActivity.checkGpsAndLocate(fragment.getActivity());
	    else if (location == null || gps.getLatitude() == 0
	            || gps.getLongitude() == 0) {
	        MainActivity
	                .showInfoDialog(
	                		fragment.getActivity(),
	                        "Loca\u021bia nu a putut fi \u00eenc\u0103 determinat\u0103 de dispozitivul dumneavoastr\u0103",
	                        null);
	    } else {
	        if (fragment.getActivity() != null) {
	            // show the current location on the map
	            MapFragment mapFragment = (MapFragment) fragment
	                    .getActivity().getSupportFragmentManager()
	                    .findFragmentByTag(
	                            MainActivity.tabManager
	                                    .makeFragmentTag(MainActivity.mapTabIndex));
	            if (mapFragment != null) {
	                // The marker uses the Location object's own coordinates rather than the gps
	                // getters checked above.
	                GeoPoint p = new GeoPoint(location.getLatitude(),
	                        location.getLongitude());
	                mapFragment.placePersonMarker(p);
	            }
	            MainActivity.viewPager.setCurrentItem(
	            		MainActivity.mapTabIndex, true);
	        }
	    }
	    gps.stopListening();
	    } catch (Exception e) {
            // Any exception, including one from a missing activity, is printed and skips the
            // remaining steps, including stopListening.
            System.out.println(e.toString());
        }
	}
}
