/*
 * Stand-in for the routing and place services that the app asks (OSRM-shaped routes, Nominatim-
 * shaped reverse and search), answered by the same stand-in as the company's dispatch web
 * service, which cannot be had. Routes are straight lines between the requested points, with the
 * great-circle distance and the time at a set speed; places are the seeded addresses and POIs.
 */
package standin;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Places
{
	/** The speed of a route, in metres per second (40 km/h, a town's traffic). */
	static final double SPEED = 40 / 3.6;

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lon1, double lat2, double lon2)
	{
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static double bearing(double lat1, double lon1, double lat2, double lon2)
	{
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
		double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2), Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
		return Math.round((b + 360) % 360);
	}

	/** GET …/route/v1/{profile}/{lon},{lat};{lon},{lat}[;…] */
	static JsonObject route(Operations ops, String path, Map<String, String> query)
	{
		String[] points = path.substring(path.lastIndexOf('/') + 1).replace(".json", "").split(";");
		if (points.length < 2)
			return new JsonObject().set("code", "InvalidQuery").set("message", "Two points or more are needed");
		double[][] at = new double[points.length][];
		for (int i = 0; i < points.length; i++) {
			String[] lonLat = points[i].split(",");
			at[i] = new double[] {Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0])};
		}
		// Only geometries is read from the query, unlike OSRM, which also honours options such as
		// steps and overview. Here every leg always gets its steps and the route always gets its
		// full geometry, while OSRM by default returns an empty steps list.
		String geometries = query.containsKey("geometries") ? query.get("geometries") : "polyline";
		JsonArray legs = new JsonArray(), waypoints = new JsonArray();
		double total = 0;
		for (int i = 0; i < at.length; i++) {
			String name = street(ops, at[i][0], at[i][1]);
			// Each waypoint reports the requested point unchanged, with a snap distance of 0 and
			// an empty hint. OSRM instead snaps each point to the nearest road and reports how far
			// it moved and a usable hint.
			waypoints.add(new JsonObject().set("name", name).set("location", Json.array(at[i][1], at[i][0]))
					.set("distance", 0).set("hint", ""));
			if (i == 0)
				continue;
			double[] a = at[i - 1], b = at[i];
			double d = distance(a[0], a[1], b[0], b[1]);
			total += d;
			JsonArray steps = new JsonArray();
			steps.add(step("depart", street(ops, a[0], a[1]), a, b, d, geometries));
			steps.add(step("arrive", name, b, b, 0, geometries));
			legs.add(new JsonObject().set("distance", d).set("duration", d / SPEED).set("weight", d / SPEED).set("summary", name)
					.set("steps", steps));
		}
		JsonObject route = new JsonObject().set("distance", total).set("duration", total / SPEED).set("weight", total / SPEED)
				.set("weight_name", "duration").set("geometry", geometry(at, geometries)).set("legs", legs);
		return new JsonObject().set("code", "Ok").set("routes", new JsonArray().add(route)).set("waypoints", waypoints);
	}

	private static JsonObject step(String type, String name, double[] from, double[] to, double d, String geometries)
	{
		// The arrive maneuver gets 0 for both bearings here, unlike OSRM, which gives it
		// bearing_before equal to the heading of the way in. The depart step's bearing_before of 0
		// matches OSRM.
		double heading = type.equals("arrive") ? 0 : bearing(from[0], from[1], to[0], to[1]);
		JsonObject maneuver = new JsonObject().set("type", type).set("location", Json.array(from[1], from[0]))
				.set("bearing_before", type.equals("arrive") ? heading : 0).set("bearing_after", heading);
		// Every step carries an empty intersections list, whereas OSRM lists at least the
		// intersection at the step's maneuver.
		return new JsonObject().set("distance", d).set("duration", d / SPEED).set("weight", d / SPEED).set("name", name)
				.set("mode", "driving").set("maneuver", maneuver).set("geometry", geometry(new double[][] {from, to}, geometries))
				.set("intersections", new JsonArray());
	}

	private static JsonValue geometry(double[][] at, String geometries)
	{
		if (geometries.equals("geojson")) {
			JsonArray line = new JsonArray();
			for (double[] p : at)
				line.add(Json.array(p[1], p[0]));
			return new JsonObject().set("type", "LineString").set("coordinates", line);
		}
		// Encoded polyline: per point the difference to the last, zig-zag encoded in 5-bit groups.
		double factor = geometries.equals("polyline6") ? 1e6 : 1e5;
		StringBuilder sb = new StringBuilder();
		long lastLat = 0, lastLon = 0;
		for (double[] p : at) {
			long lat = Math.round(p[0] * factor), lon = Math.round(p[1] * factor);
			for (long v : new long[] {lat - lastLat, lon - lastLon}) {
				v = v < 0 ? ~(v << 1) : v << 1;
				while (v >= 0x20) {
					sb.append((char) ((0x20 | (v & 0x1f)) + 63));
					v >>= 5;
				}
				sb.append((char) (v + 63));
			}
			lastLat = lat;
			lastLon = lon;
		}
		return Json.value(sb.toString());
	}

	private static JsonObject nearest(Operations ops, double lat, double lon)
	{
		JsonObject best = null;
		double bestDistance = Double.MAX_VALUE;
		for (JsonObject a : ops.table("Adrese")) {
			if (a.get("Lat") == null || a.get("Long") == null)
				continue;
			double d = distance(lat, lon, a.get("Lat").asDouble(), a.get("Long").asDouble());
			if (d < bestDistance) {
				best = a;
				bestDistance = d;
			}
		}
		return best;
	}

	private static String street(Operations ops, double lat, double lon)
	{
		JsonObject a = nearest(ops, lat, lon);
		return a == null ? "" : a.getString("Strada", "");
	}

	/** A seeded address in Nominatim's form. */
	private static JsonObject address(Operations ops, JsonObject a)
	{
		JsonObject address = new JsonObject();
		if (a.get("Numar") != null)
			address.set("house_number", Operations.plain(a.get("Numar")));
		address.set("road", a.getString("Strada", ""));
		if (a.get("Cartier") != null)
			address.set("suburb", a.getString("Cartier", ""));
		for (JsonObject.Member m : ops.place)
			address.set(m.getName(), m.getValue());
		StringBuilder name = new StringBuilder();
		for (JsonObject.Member m : address)
			if (!m.getName().equals("country_code"))
				name.append(name.length() > 0 ? ", " : "").append(Operations.plain(m.getValue()));
		return new JsonObject().set("place_id", a.get("ID")).set("osm_type", "node").set("osm_id", a.get("ID"))
				.set("lat", Operations.plain(a.get("Lat"))).set("lon", Operations.plain(a.get("Long")))
				.set("display_name", name.toString()).set("class", "place").set("type", "house").set("address", address);
	}

	/** GET …/reverse?lat=&lon=: the seeded address nearest the point. */
	static JsonObject reverse(Operations ops, Map<String, String> query)
	{
		JsonObject a = nearest(ops, Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
		return a == null ? new JsonObject().set("error", "Unable to geocode") : address(ops, a);
	}

	private static String fold(String text)
	{
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	/**
	 * GET …/search?q=: "[tag]" gives the seeded POIs with that OSM tag (key=value, or the value
	 * alone) inside viewbox=lonW,latN,lonE,latS; other text gives the addresses and POIs whose
	 * street or name hold every word of it.
	 */
	static JsonArray search(Operations ops, Map<String, String> query)
	{
		String q = query.containsKey("q") ? query.get("q").trim() : "";
		int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 10;
		double[] box = null;
		if (query.containsKey("viewbox")) {
			String[] v = query.get("viewbox").split(",");
			box = new double[] {Math.min(Double.parseDouble(v[1]), Double.parseDouble(v[3])), Math.max(Double.parseDouble(v[1]), Double.parseDouble(v[3])),
					Math.min(Double.parseDouble(v[0]), Double.parseDouble(v[2])), Math.max(Double.parseDouble(v[0]), Double.parseDouble(v[2]))};
		}
		boolean bounded = "1".equals(query.get("bounded")) && box != null;
		List<JsonObject> found = new ArrayList<JsonObject>();
		if (q.startsWith("[") && q.endsWith("]")) {
			String tag = fold(q.substring(1, q.length() - 1).trim());
			for (JsonObject p : ops.table("POI")) {
				String osm = fold(p.getString("Eticheta", ""));
				if ((osm.equals(tag) || osm.endsWith("=" + tag)) && (!bounded || inside(box, p.get("Lat"), p.get("Lon"))))
					found.add(poi(p));
			}
		} else {
			List<JsonObject> candidates = new ArrayList<JsonObject>();
			for (JsonObject a : ops.table("Adrese"))
				if (!bounded || inside(box, a.get("Lat"), a.get("Long")))
					candidates.add(a);
			for (JsonObject p : ops.table("POI"))
				if (!bounded || inside(box, p.get("Lat"), p.get("Lon")))
					candidates.add(p);
			for (JsonObject c : candidates) {
				String text = fold(c.getString("Strada", "") + " " + Operations.plain(c.get("Numar")) + " " + c.getString("Denumire", "")
						+ " " + ops.place.getString("city", ""));
				boolean all = !q.isEmpty();
				for (String word : fold(q).split("[^\\p{L}\\p{N}]+"))
					all &= word.isEmpty() || text.contains(word);
				if (all)
					found.add(c.get("Long") != null ? address(ops, c) : poi(c));
			}
		}
		JsonArray out = new JsonArray();
		for (int i = 0; i < found.size() && i < limit; i++)
			out.add(found.get(i));
		return out;
	}

	private static boolean inside(double[] box, JsonValue lat, JsonValue lon)
	{
		return lat != null && lon != null && lat.asDouble() >= box[0] && lat.asDouble() <= box[1] && lon.asDouble() >= box[2]
				&& lon.asDouble() <= box[3];
	}

	private static JsonObject poi(JsonObject p)
	{
		String[] tag = p.getString("Eticheta", "=").split("=", 2);
		return new JsonObject().set("place_id", p.get("ID")).set("osm_type", "node").set("osm_id", p.get("ID"))
				.set("lat", Operations.plain(p.get("Lat"))).set("lon", Operations.plain(p.get("Lon")))
				.set("display_name", p.getString("Denumire", "") + ", " + p.getString("Descriere", ""))
				.set("class", tag[0]).set("type", tag.length > 1 ? tag[1] : "");
	}
}
