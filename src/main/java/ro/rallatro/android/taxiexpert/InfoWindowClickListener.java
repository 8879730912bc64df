/*
 * Forwards a click on a marker's info window to the owning MapFragment, together with the marker
 * the window was opened for.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;

import org.osmdroid.views.overlay.Marker;

class InfoWindowClickListener implements View.OnClickListener
{
    private final Marker marker;
    final MarkerInfoWindow2 window;

    InfoWindowClickListener(MarkerInfoWindow2 window, Marker marker)
    {
        this.window = window;
        this.marker = marker;
    }

    @Override
    public void onClick(View arg0)
    {
        this.window.owner.onInfoWindowSelected(marker);
    }
}
