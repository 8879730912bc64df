/*
 * Runnable that holds a map controller and a target point, and smoothly animates the map to that
 * point when it is run.
 */
package ro.rallatro.android.taxiexpert;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;

class MapAnimateRunnableB implements Runnable {

    private final IMapController controller;
    private final GeoPoint point;
    final MapFragment fragment;

    MapAnimateRunnableB(MapFragment parent,IMapController mapController, GeoPoint mapPoint) {
        fragment = parent;
        controller = mapController;
        point = mapPoint;
    }

    @Override
    public void run() {
        controller.animateTo(point);
    }
}
