/*
 * Replacement for osmbonuspack's RoadManager, written for this project's calls: a service that
 * computes a Road through waypoints, and the map overlay that draws a Road.
 */
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;

import java.util.ArrayList;

public abstract class RoadManager
{
	public abstract Road getRoad(ArrayList<GeoPoint> waypoints);

	/** An osmdroid polyline through the road's points. */
	public static Polyline buildRoadOverlay(Road road)
	{
		Polyline line = new Polyline();
		line.setPoints(road.mRoute);
		return line;
	}
}
