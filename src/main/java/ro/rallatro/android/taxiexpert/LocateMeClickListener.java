/*
 * Centres the map at zoom 17 on a location chosen by user type. Users who are not clients get the
 * fragment's last reported location; clients get a fresh GPSTracker reading.
 */
package ro.rallatro.android.taxiexpert;

import android.location.Location;
import android.view.View;

class LocateMeClickListener implements View.OnClickListener {

    final MapFragment fragment;
    LocateMeClickListener(MapFragment parent) { fragment = parent; }

    @Override
    public void onClick(View v) {
        // Nothing happens until both the map view and the location manager exist.
        if (fragment.mapView != null && fragment.locationManager != null) {
            Location location;
            if (!MainActivity.appSettings.userType.equals("client")) {
                location = fragment.lastReportedLocation;
            } else {
                location = (new GPSTracker(fragment.getActivity().getApplicationContext(), true)).getLocation();
            }
            // When no location is available, the map stays where it is.
            if (location != null)
                fragment.centerOn(17.0, location.getLatitude(), location.getLongitude());
        }
    }
}
