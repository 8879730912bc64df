/*
 * Marker tap handler that passes the marker to onMarkerTapped and returns true. Unlike the driver
 * marker listeners, it does not hide sofer_layout.
 */
package ro.rallatro.android.taxiexpert;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Marker.OnMarkerClickListener;

class MarkerClickListener implements OnMarkerClickListener {

    final MapFragment fragment;
    MarkerClickListener(MapFragment parent) { fragment = parent; }

    @Override
    public boolean onMarkerClick(Marker marker, MapView mapView) {
        fragment.onMarkerTapped(marker);
        return true;
    }
}
