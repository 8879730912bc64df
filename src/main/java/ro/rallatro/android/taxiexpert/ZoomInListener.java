/*
 * Zooms the map in one step through its controller on each click; mapView must be set beforehand.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;

class ZoomInListener implements View.OnClickListener {
    final MapFragment mapFragment;

    ZoomInListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public void onClick(View v) {
        mapFragment.mapView.getController().zoomIn();
    }
}
