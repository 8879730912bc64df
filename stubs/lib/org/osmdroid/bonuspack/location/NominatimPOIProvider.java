/*
 * Replacement for osmbonuspack's NominatimPOIProvider, written for this project's calls: it asks
 * the public Nominatim search for places of a kind inside a box around a point, sending the app's
 * User-Agent, and reads the reply with minimal-json into POIs, loading each icon once.
 */
package org.osmdroid.bonuspack.location;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import org.osmdroid.util.GeoPoint;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class NominatimPOIProvider
{
	private final String userAgent;

	public NominatimPOIProvider(String userAgent) { this.userAgent = userAgent; }

	/** At most maxResults places of the given kind within maxDistance degrees of position; null on failure. */
	public ArrayList<POI> getPOICloseTo(GeoPoint position, String type, int maxResults, double maxDistance)
	{
		try
		{
			double lat = position.getLatitude(), lon = position.getLongitude();
			String url = "https://nominatim.openstreetmap.org/search?format=json&q=" + URLEncoder.encode("[" + type + "]", "UTF-8").replace("+", "%20")
					+ "&limit=" + maxResults + "&bounded=1&viewbox=" + String.format(Locale.US, "%f,%f,%f,%f",
					lon - maxDistance, lat + maxDistance, lon + maxDistance, lat - maxDistance);
			InputStream in = open(url);
			JsonValue reply;
			try
			{
				reply = Json.parse(new InputStreamReader(in, "UTF-8"));
			}
			finally
			{
				in.close();
			}
			ArrayList<POI> pois = new ArrayList<POI>();
			HashMap<String, Bitmap> icons = new HashMap<String, Bitmap>();
			for (JsonValue value : reply.asArray())
			{
				JsonObject place = value.asObject();
				POI poi = new POI();
				JsonValue id = place.get("place_id");
				poi.mId = id.isString() ? Long.parseLong(id.asString()) : id.asLong();
				poi.mLocation = new GeoPoint(Double.parseDouble(place.get("lat").asString()), Double.parseDouble(place.get("lon").asString()));
				poi.mDescription = place.getString("display_name", null);
				poi.mCategory = place.getString("type", place.getString("class", null));
				poi.mThumbnailPath = place.getString("icon", null);
				if (poi.mThumbnailPath != null && !icons.containsKey(poi.mThumbnailPath))
					icons.put(poi.mThumbnailPath, loadIcon(poi.mThumbnailPath));
				poi.mThumbnail = icons.get(poi.mThumbnailPath);
				pois.add(poi);
			}
			return pois;
		}
		catch (Exception failure)
		{
			return null;
		}
	}

	private InputStream open(String url) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("User-Agent", userAgent);
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		return connection.getInputStream();
	}

	/** The icon's image, or null when it cannot be had. */
	private Bitmap loadIcon(String url)
	{
		try
		{
			InputStream in = open(url);
			try
			{
				return BitmapFactory.decodeStream(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException failure)
		{
			return null;
		}
	}
}
