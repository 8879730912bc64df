/*
 * Info window for osmdroid markers on the host MapFragment's map. Opening it closes the info
 * window of every other marker overlay, shows this marker's title and makes the title area
 * clickable, so that a tap reaches MapFragment.onInfoWindowSelected through
 * InfoWindowClickListener.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

class MarkerInfoWindow2 extends InfoWindow
{
    final MapFragment owner;

    public MarkerInfoWindow2(MapFragment owner, int layoutResId, MapView mapView)
    {

        super(layoutResId, mapView);

        this.owner = owner;
    }

    @Override
    public void onClose()
    {
    }

    @SuppressLint("InflateParams")
    @Override
    public void onOpen(Object item)
    {
        final Marker marker = (Marker) item;

        // Close any other open marker info windows
        for (int i = this.owner.mapView.getOverlays().size() - 1; i >= 0; --i)
        {
            Overlay o = this.owner.mapView.getOverlays().get(i);
            if (o instanceof Marker)
            {
                Marker mk = (Marker) o;
                // Markers are compared by id, so another marker that shares this id keeps its
                // window open.
                if (!mk.getId().equals(marker.getId()))
                    mk.closeInfoWindow();
            }
        }

        // mView is the view InfoWindow built from layoutResId; it must contain
        // relativelayout_title_infowindow with a title TextView inside it.
        RelativeLayout ll = (RelativeLayout) mView.findViewById(R.id.relativelayout_title_infowindow);
        TextView title = (TextView) ll.findViewById(R.id.title);
        title.setText(marker.getTitle());

        ll.setOnClickListener(new InfoWindowClickListener(this, marker));
    }
}
