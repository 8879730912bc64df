/*
 * osmdroid map listener that reports the current map center to the fragment after every scroll and
 * every zoom, copying it into a fresh GeoPoint.
 */
package ro.rallatro.android.taxiexpert;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.GeoPoint;

class MapScrollZoomListener implements MapListener {

    final MapFragment fragment;

    MapScrollZoomListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onScroll(ScrollEvent event) {
        // Events that arrive while mapView is null are ignored.
        if (fragment.mapView != null) {
            GeoPoint p = new GeoPoint(fragment.mapView.getMapCenter().getLatitude(), fragment.mapView.getMapCenter().getLongitude());
            fragment.onMapCenterChanged(p);
        }
        // Returning false reports the event as not handled by this listener.
        return false;
    }

    @Override
    public boolean onZoom(ZoomEvent event) {
        // Zoom follows the same path as scroll, since zooming can also move the center.
        if (fragment.mapView != null) {
            GeoPoint p = new GeoPoint(fragment.mapView.getMapCenter().getLatitude(), fragment.mapView.getMapCenter().getLongitude());
            fragment.onMapCenterChanged(p);
        }
        return false;
    }

}
