/*
 * Replacement for osmbonuspack's Road, written for this project's calls: a route as a road
 * manager returns it, with its length (km), duration (s), points and steps (mNodes). A road whose
 * request failed has a status other than STATUS_OK and no points or steps.
 */
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class Road
{
	/** The service gave a route; it answered without one; the request or its reply failed. */
	public static final int STATUS_OK = 0, STATUS_INVALID = 1, STATUS_TECHNICAL_ISSUE = 2;

	public int mStatus = STATUS_TECHNICAL_ISSUE;
	public double mLength;
	public double mDuration;
	public ArrayList<GeoPoint> mRoute = new ArrayList<GeoPoint>();
	public ArrayList<RoadNode> mNodes = new ArrayList<RoadNode>();
}
