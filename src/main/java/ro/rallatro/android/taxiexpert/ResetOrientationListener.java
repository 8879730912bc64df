/*
 * Long-press handler that turns the map back to orientation 0 when a map exists, and consumes the
 * press in both cases by returning true.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;

class ResetOrientationListener implements View.OnLongClickListener {
    final MapFragment owner;

    ResetOrientationListener(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    @Override
    public boolean onLongClick(View view) {
        if (owner.mapView != null) {
            owner.mapView.setMapOrientation(0f,true);
        }
        return true;
    }
}
