/*
 * Runnable that moves the given map controller to a fixed GeoPoint with setCenter, which jumps
 * without animation.
 */
package ro.rallatro.android.taxiexpert;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;

class MapCenterRunnable implements Runnable {

    private final IMapController controller;
    private final GeoPoint point;
    final MapFragment fragment;

    MapCenterRunnable(MapFragment parent,IMapController mapController, GeoPoint mapPoint) {
        fragment = parent;
        controller = mapController;
        point = mapPoint;
    }

    @Override
    public void run() {
        controller.setCenter(point);
    }
}
