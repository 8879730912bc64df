/*
 * Replacement for osmbonuspack's OSRMRoadManager, written for this project's calls: it asks an
 * OSRM v5 route service (the public one unless setService names another) for the route through
 * the waypoints and reads the reply with minimal-json: distance, duration, the geometry (an encoded
 * polyline of precision 5, or GeoJSON coordinates) and each step, as a node whose instruction text
 * is made from the step's maneuver and street name.
 */
package org.osmdroid.bonuspack.routing;

import android.content.Context;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import org.osmdroid.util.GeoPoint;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class OSRMRoadManager extends RoadManager
{
	private String service = "https://router.project-osrm.org/route/v1/driving/";

	/** The context is not needed: the instruction texts are built here. */
	public OSRMRoadManager(Context context)
	{
	}

	/** The route service's URL, to which the waypoints are appended. */
	public void setService(String service) { this.service = service; }

	@Override
	public Road getRoad(ArrayList<GeoPoint> waypoints)
	{
		StringBuilder url = new StringBuilder(service);
		for (int i = 0; i < waypoints.size(); i++)
			url.append(i == 0 ? "" : ";").append(String.format(Locale.US, "%f,%f",
					waypoints.get(i).getLongitude(), waypoints.get(i).getLatitude()));
		url.append("?overview=full&steps=true");
		Road road = new Road();
		try
		{
			JsonObject reply = fetch(url.toString()).asObject();
			if (!"Ok".equals(reply.getString("code", null)))
			{
				road.mStatus = Road.STATUS_INVALID;
				return road;
			}
			JsonObject route = reply.get("routes").asArray().get(0).asObject();
			road.mLength = route.get("distance").asDouble() / 1000.0;
			road.mDuration = route.get("duration").asDouble();
			JsonValue geometry = route.get("geometry");
			if (geometry.isString())
				decodePolyline(geometry.asString(), road.mRoute);
			else
				for (JsonValue point : geometry.asObject().get("coordinates").asArray())
					road.mRoute.add(new GeoPoint(point.asArray().get(1).asDouble(), point.asArray().get(0).asDouble()));
			for (JsonValue leg : route.get("legs").asArray())
				for (JsonValue step : leg.asObject().get("steps").asArray())
					road.mNodes.add(new RoadNode(instructions(step.asObject())));
			road.mStatus = Road.STATUS_OK;
			return road;
		}
		catch (Exception failure)
		{
			return new Road();
		}
	}

	private static JsonValue fetch(String url) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
		try
		{
			return Json.parse(reader);
		}
		finally
		{
			reader.close();
		}
	}

	/** Decodes an encoded polyline (precision 5) into points. */
	private static void decodePolyline(String encoded, ArrayList<GeoPoint> points)
	{
		int index = 0, lat = 0, lon = 0;
		while (index < encoded.length())
		{
			int[] delta = new int[2];
			for (int d = 0; d < 2; d++)
			{
				int shift = 0, result = 0, b;
				do
				{
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				}
				while (b >= 0x20);
				delta[d] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lon += delta[1];
			points.add(new GeoPoint(lat / 1e5, lon / 1e5));
		}
	}

	/** The text of a step, e.g. "Virați la stânga pe Strada Lungă", from its maneuver and street name. */
	private static String instructions(JsonObject step)
	{
		JsonObject maneuver = step.get("maneuver").asObject();
		String type = maneuver.getString("type", ""), modifier = maneuver.getString("modifier", "");
		String name = step.getString("name", ""), text;
		if (type.equals("arrive"))
			return name.isEmpty() ? "Ați ajuns la destinație" : "Ați ajuns pe " + name;
		if (type.equals("depart"))
			text = "Plecați";
		else if (type.startsWith("roundabout") || type.startsWith("rotary"))
			text = "Intrați în sensul giratoriu";
		else if (modifier.equals("uturn"))
			text = "Întoarceți";
		else if (!modifier.endsWith("left") && !modifier.endsWith("right"))
			text = "Continuați înainte";
		else
			text = "Virați " + (modifier.startsWith("slight") ? "ușor " : modifier.startsWith("sharp") ? "brusc " : "")
					+ (modifier.endsWith("left") ? "la stânga" : "la dreapta");
		return name.isEmpty() ? text : text + " pe " + name;
	}
}
