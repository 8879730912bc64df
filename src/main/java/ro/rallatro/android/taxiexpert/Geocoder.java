/*
 * Reverse geocoding turns a latitude and longitude into street, number, neighborhood, city,
 * region, country and postal code, held in public fields. Each lookup method resets those fields,
 * fetches JSON from one web geocoding service through the static fetch helpers, copies the parts
 * it finds and returns whether it succeeded. The helpers log connection, read and parse errors
 * instead of throwing them and return null when the body cannot be parsed; a lookup then fails on
 * the null and returns false. Fields are written as they are read, so a failed lookup can leave
 * some of them filled.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.ParseException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class Geocoder
{
	/**
	 * The lookups rewrite these fields; streetNumber starts at 1, except in the Nominatim lookup,
	 * where it starts as null.
	 */
	public String street;
	public Integer streetNumber;
	public String neighborhood;
	public String city;
	public String region;
	public String country;
	public String postalCode;

	/**
	 * Sends a GET to an http or https URL, adding the app's user agent string when a context is
	 * given. It reads the whole body as UTF-8 and parses it as a JSON object. A URL with neither
	 * prefix opens nothing, so the stream stays null and the read step fails.
	 */
	public static JsonObject fetchJsonWithContext(Context context, String url)
	{
		JsonObject jsonResponse = null;
		InputStream is = null;
		HttpURLConnection connection = null;
		try
		{
			URL postUrl = new URL(url);
			// The https test must come first, since every https URL also starts with http.
			if(url.startsWith("https"))
			{
				HttpsURLConnection httpsURLConnection = (HttpsURLConnection) postUrl.openConnection();;
				connection = httpsURLConnection;
				httpsURLConnection.setRequestMethod("GET");
				if(context != null)
					httpsURLConnection.addRequestProperty("User-Agent",
		        		context.getResources().getString(R.string.user_agent));
				is = new BufferedInputStream(httpsURLConnection.getInputStream());
			}
			else if(url.startsWith("http"))
			{
				HttpURLConnection httpURLConnection = (HttpURLConnection) postUrl.openConnection();
				connection = httpURLConnection;
				httpURLConnection.setRequestMethod("GET");
				if(context != null)
					httpURLConnection.addRequestProperty("User-Agent",
		        		context.getResources().getString(R.string.user_agent));
				is = new BufferedInputStream(httpURLConnection.getInputStream());
			}
		}
		catch (Exception e)
		{
			// A connection error is only logged; the null stream then makes the read below fail,
			// and result stays as initialised.
			Log.e("log_tag", "Error in http connection " + e.toString());
		}

		String result = "";
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf8"), 8192);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
				sb.append(line + "\n");
			is.close();
			result = sb.toString();
		}
		catch (Exception e)
		{
			Log.e("log_tag", "Error converting result " + e.toString());
		}
		finally
		{
			// This runs whether or not the read succeeded, so the stream and connection are
			// released after an error too.
			try
			{
				if(is != null)
					is.close();
			}
			catch (Exception e) { }
			if(connection != null)
				connection.disconnect();
		}
		
		try
		{
			jsonResponse = Json.parse(result).asObject();
		}
		catch (ParseException e)
		{
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
		return jsonResponse;
	}
	
	/**
	 * Follows the same fetch, read and parse steps through the Apache HTTP client, with no user
	 * agent. An https URL goes to a client whose only registered scheme is https on port 443. Any
	 * other URL is sent by a default client as a POST with no body.
	 */
	public static JsonObject fetchJsonWithHttpClient(String url)
	{
		JsonObject jsonResponse = null;
		InputStream is = null;
		try
		{
			if(url.startsWith("https"))
			{
				SchemeRegistry supportedSchemes = new SchemeRegistry();
				supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
				HttpParams httpParams = new BasicHttpParams();
				ClientConnectionManager connectionManager = new SingleClientConnManager(httpParams, supportedSchemes);
				HttpClient client = new DefaultHttpClient(connectionManager, httpParams);
				HttpResponse responce = client.execute(new HttpGet(url));
				HttpEntity entity = responce.getEntity();
				is = entity.getContent();
			} else
			{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			}
		} catch (Exception e)
		{
			Log.e("log_tag", "Error in http connection " + e.toString());
		}

		String result = "";
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf8"), 8192);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		} catch (Exception e)
		{
			Log.e("log_tag", "Error converting result " + e.toString());
		}
		
		try
		{
			jsonResponse = Json.parse(result).asObject();
		} catch (ParseException e)
		{
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
		return jsonResponse;
	}
	
	/**
	 * Without a context, no user agent header is added.
	 */
	public static JsonObject fetchJson(String url)
	{
		return fetchJsonWithContext(null, url);
	}
	
	/**
	 * Uses the Yandex geocoder and walks a fixed chain of nested objects down to the thoroughfare.
	 * Any missing level throws, and the method returns false, keeping the fields set before that
	 * level.
	 */
	public boolean lookupYandexAddress(double lat, double lon)
	{
		street = "";
		streetNumber = 1;
		neighborhood = "";
		city = "";
		region = "";
		country = "";
		postalCode = "";
		try
		{
			// The coordinates go into the geocode parameter as lon,lat, the reverse of this
			// method's parameter order; results=1 asks for a single feature.
			JsonObject yandexJson = fetchJsonWithHttpClient("https://geocode-maps.yandex.ru/1.x/?geocode=" + lon + "," + lat + "&format=json&results=1&lang=en-US");
			JsonObject address = yandexJson.get("response").asObject().get("GeoObjectCollection").asObject().get("featureMember").asArray().get(0).asObject().get("GeoObject").asObject().get("metaDataProperty").asObject()
				.get("GeocoderMetaData").asObject().get("AddressDetails").asObject().get("Country").asObject();
			this.country = address.get("CountryName").asString();
			address = address.get("AdministrativeArea").asObject();
			this.region = address.get("AdministrativeAreaName").asString();
			address = address.get("SubAdministrativeArea").asObject().get("Locality").asObject();
			this.city = address.get("LocalityName").asString();
			address = address.get("Thoroughfare").asObject();
			this.street = address.get("ThoroughfareName").asString();
			// The premise level is optional: if it is missing or its number is not an integer,
			// streetNumber stays 1 and the lookup still succeeds.
			try
			{
				address = address.get("Premise").asObject();
				this.streetNumber = Integer.parseInt(address.get("PremiseNumber").asString());
			}
			catch(Exception e){ }
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Queries the Google geocoding API in the given language and maps each address component of
	 * the first result to a field. A status other than OK, or any exception, returns false.
	 */
	public boolean geocodeGoogle(double lat, double lon, String lang)
	{
		street = "";
		streetNumber = 1;
		neighborhood = "";
		city = "";
		region = "";
		country = "";
		postalCode = "";
		try
		{
			String uri = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + lat + "," + lon + "&sensor=false&language=" + lang;
			JsonObject response = fetchJson(uri);
			if (response.get("status").asString().equalsIgnoreCase("OK"))
			{
				JsonArray results = response.get("results").asArray().get(0).asObject().get("address_components").asArray();
				for (int i = 0; i < results.size(); i++)
				{
					JsonObject result = results.get(i).asObject();
					String value = result.get("long_name").asString();
					JsonArray types = result.get("types").asArray();
					// Only the first entry of a component's types array picks the field it fills;
					// components of other types are skipped.
					String type = types.get(0).asString();
					if (!TextUtils.isEmpty(value) || !value.equals(null) || value.length() > 0 || value != "")
					{
						if (type.equalsIgnoreCase("street_number"))
						{
							try
							{
								// keep only the leading digits of the street number
								int nr = 0;
								// Example: "12A" stops at nr = 2, so "12" is parsed to 12. "12"
								// reaches the end and is parsed whole. "A12" leaves an empty
								// prefix, so the parse throws and streetNumber stays 1.
								while(nr < value.length() && Character.isDigit(value.charAt(nr)))
									nr++;
								if(nr < value.length())
									streetNumber = Integer.parseInt(value.substring(0, nr));
								else
									streetNumber = Integer.parseInt(value);
							}
							catch (NumberFormatException e)
							{
								Log.e("Adresă", "număr stadă invalid: " + e.toString());
							}
						} else if (type.equalsIgnoreCase("route"))
							street = value;
						else if (type.equalsIgnoreCase("neighborhood"))
							neighborhood = value;
						else if (type.equalsIgnoreCase("locality"))
							city = value;
						else if (type.equalsIgnoreCase("administrative_area_level_1"))
							region = value;
						else if (type.equalsIgnoreCase("country"))
							country = value;
						else if (type.equalsIgnoreCase("postal_code"))
							postalCode = value;
					}
				}
			}
			else
				return false;
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * @param context: contextul pentru a pune user agent
	 * */
	public boolean reverseGeocodeNominatim(Context context, double lat, double lon)
	{
		// Nominatim lookup at zoom 18 with English names; the context only supplies the user agent
		// header. Each optional part is read in its own try, so a missing key keeps that field's
		// reset value. The response must still hold an address object with a country.
		street = "";
		streetNumber = null;
		neighborhood = "";
		city = "";
		region = "";
		country = "";
		postalCode = "";
		JsonObject address;
		try
		{
			String uri = "https://nominatim.openstreetmap.org/reverse?format=json&zoom=18&addressdetails=1&accept-language=en&lat=" + lat + "&lon=" + lon;
			JsonObject response = fetchJsonWithContext(context, uri);
			address = response.get("address").asObject();
			try
			{
				streetNumber = Integer.parseInt(address.get("house_number").asString());
			} catch (Exception e) { }
			
			try
			{
				street = address.get("road").asString();
			} catch (Exception e) { }
			
			try
			{
				city = address.get("city").asString();
			} catch (Exception e) { }
			
			try
			{
				// A village name is used as the city when no city was given.
				if(TextUtils.isEmpty(city))
					city = address.get("village").asString();
			} catch (Exception e) { }

			country = address.get("country").asString();
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		// Suburb, postcode and county are read only after the required parts succeeded, because
		// the failure path above has already returned false.
		try
		{
			neighborhood = address.get("suburb").asString();
		} catch (Exception e) { }
		
		try
		{
			postalCode = address.get("postcode").asString();
		} catch (Exception e) { }
		
		try
		{
			region = address.get("county").asString();
		} catch (Exception e) { }

		return true;
	}
	
	/**
	 * Sends the same Nominatim-style request through MapQuest, but only the house number is
	 * optional here; a missing road, suburb, city, county or country returns false.
	 */
	public boolean reverseGeocodeMapQuest(double lat, double lon)
	{
		street = "";
		streetNumber = 1;
		neighborhood = "";
		city = "";
		region = "";
		country = "";
		postalCode = "";
		try
		{
			String uri = "http://open.mapquestapi.com/nominatim/v1/reverse.php?format=json&zoom=18&addressdetails=1&lat=" + lat + "&lon=" + lon;
			JsonObject response = fetchJson(uri);
			JsonObject address = response.get("address").asObject();
			try
			{
				streetNumber = Integer.parseInt(address.get("house_number").asString());
			} catch (Exception e) { }
			
			street = address.get("road").asString();
			neighborhood = address.get("suburb").asString();
			city = address.get("city").asString();
			region = address.get("county").asString();
			country = address.get("country").asString();
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
