/*
 * Zooms the map out one step through its controller on each click; mapView must not be null.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;

class ZoomOutListener implements View.OnClickListener {
    final MapFragment mapFragment;

    ZoomOutListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public void onClick(View v) {
        mapFragment.mapView.getController().zoomOut();
    }
}
