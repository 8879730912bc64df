/*
 * Groups one route's map drawing with its summary values for the owning MapFragment; the
 * constructor styles the polyline it is given and extends the line to the given location.
 */
package ro.rallatro.android.taxiexpert;

import android.graphics.Paint;
import android.location.Location;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;

/**
 * A route drawn on the map as a polyline plus a marker, with its duration and its distance in metres.
 */
class RouteOverlay
{
    final MapFragment owner;
    int duration, distance;
    String label, description;
    Polyline polyline = null;
    /**
     * Starts as null; nothing in this class assigns it.
     */
    Marker marker = null;
    Location location;

    RouteOverlay(MapFragment owner, int duration, int distance, String label, String description,
                 Location location, Polyline polyline)
    {
        this.owner = owner;
        this.duration = duration;
        this.distance = distance;
        this.label = label;
        this.description = description;
        this.location = location;
        this.polyline = polyline;
        // When a polyline is given, location must be non-null: it is appended as the last point,
        // so the drawn line ends there. Round joins and caps smooth the corners and the ends of
        // the line.
        if (this.polyline != null)
        {
            this.polyline.getPaint().setStrokeJoin(Paint.Join.ROUND);
            this.polyline.getPaint().setStrokeCap(Paint.Cap.ROUND);
            this.polyline.getPoints().add(
                    new GeoPoint(location.getLatitude(), location.getLongitude()));
        }
    }
}
