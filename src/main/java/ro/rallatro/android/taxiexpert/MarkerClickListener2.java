/*
 * Forwards a tap on an open marker info window to the owning MapFragment's onInfoWindowSelected,
 * passing the marker the window was opened for.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;

import org.osmdroid.views.overlay.Marker;

class MarkerClickListener2 implements android.view.View.OnClickListener {
    final MarkerInfoWindow window;
    private final Marker marker;

    MarkerClickListener2(MarkerInfoWindow window, Marker marker) {

        this.window = window;
        this.marker = marker;
    }

    @Override
    public void onClick(View v) {
        window.mapFragment.onInfoWindowSelected(marker);
    }
}
