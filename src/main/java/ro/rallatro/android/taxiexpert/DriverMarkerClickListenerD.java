/*
 * Marker tap handler with two steps in fixed order: hide sofer_layout, then call onMarkerTapped
 * with the marker.
 */
package ro.rallatro.android.taxiexpert;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Marker.OnMarkerClickListener;

class DriverMarkerClickListenerD implements OnMarkerClickListener {

    final MapFragment fragment;
    DriverMarkerClickListenerD(MapFragment parent) { fragment = parent; }

    @Override
    public boolean onMarkerClick(Marker marker, MapView mapView) {
        fragment.setViewGone(R.id.sofer_layout);
        fragment.onMarkerTapped(marker);
        // Returning true marks the tap as handled for osmdroid.
        return true;
    }
}
