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

/**
 * Holds the address found by the last reverse lookup. Each lookup resets every field first and
 * returns false when the lookup fails.
 */
public class Geocoder
{
	public String street;
	public Integer streetNumber;
	public String neighborhood;
	public String city;
	public String region;
	public String country;
	public String postalCode;

	/**
	 * Sends a GET and passes the body to the parser. Each stage catches and logs its own errors,
	 * so a failed connection still reaches the parse step with an empty body.
	 */
	public static a.a.a.e fetchJsonWithContext(Context context, String url)
	{
		a.a.a.e jsonResponse = null;
		InputStream is = null;
		HttpURLConnection connection = null;
		try
		{
			URL postUrl = new URL(url);
			// "https" must be tested before "http", since both prefixes match an https URL. A URL
			// with any other scheme opens no connection.
			if(url.startsWith("https"))
			{
				HttpsURLConnection httpsURLConnection = (HttpsURLConnection) postUrl.openConnection();;
				connection = httpsURLConnection;
				httpsURLConnection.setRequestMethod("GET");
				// The User-Agent header is sent only when a context is given.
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
			Log.e("log_tag", "Error in http connection " + e.toString());
		}

		String result = "";
		try
		{
			// The body is read as UTF-8, line by line, with "\n" appended after every line,
			// including the last.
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
			jsonResponse = a.a.a.e.a(result);
		}
		catch (a.a.a.m e)
		{
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
		return jsonResponse;
	}
	
	public static a.a.a.e fetchJsonWithHttpClient(String url)
	{
		a.a.a.e jsonResponse = null;
		InputStream is = null;
		try
		{
			// https URLs get a client whose registry knows only https on port 443. All other URLs
			// are sent as POST through a default client.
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
			jsonResponse = a.a.a.e.a(result);
		} catch (a.a.a.m e)
		{
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
		return jsonResponse;
	}
	
	/**
	 * Same as fetchJsonWithContext, but without a User-Agent header.
	 */
	public static a.a.a.e fetchJson(String url)
	{
		return fetchJsonWithContext(null, url);
	}
	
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
			// The geocode parameter is built with longitude first, then latitude.
			a.a.a.e yandexJson = fetchJsonWithHttpClient("https://geocode-maps.yandex.ru/1.x/?geocode=" + lon + "," + lat + "&format=json&results=1&lang=en-US");
			// A missing level anywhere in this path throws, and the method returns false. Fields
			// assigned before the throw, such as country, keep their new values.
			a.a.a.e address = yandexJson.c("response").q().c("GeoObjectCollection").q().c("featureMember").e().c(0).q().c("GeoObject").q().c("metaDataProperty").q()
				.c("GeocoderMetaData").q().c("AddressDetails").q().c("Country").q();
			this.country = address.c("CountryName").n();
			address = address.c("AdministrativeArea").q();
			this.region = address.c("AdministrativeAreaName").n();
			address = address.c("SubAdministrativeArea").q().c("Locality").q();
			this.city = address.c("LocalityName").n();
			address = address.c("Thoroughfare").q();
			this.street = address.c("ThoroughfareName").n();
			// The premise number is optional; without it streetNumber keeps its default of 1.
			try
			{
				address = address.c("Premise").q();
				this.streetNumber = Integer.parseInt(address.c("PremiseNumber").n());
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
			a.a.a.e response = fetchJson(uri);
			// Only the first result is used, and each address component is classified by its first
			// type alone.
			if (response.c("status").n().equalsIgnoreCase("OK"))
			{
				a.a.a.a_2 results = response.c("results").e().c(0).q().c("address_components").e();
				for (int i = 0; i < results.a_(); i++)
				{
					a.a.a.e result = results.c(i).q();
					String value = result.c("long_name").n();
					a.a.a.a_2 types = result.c("types").e();
					String type = types.c(0).n();
					if (!TextUtils.isEmpty(value) || !value.equals(null) || value.length() > 0 || value != "")
					{
						if (type.equalsIgnoreCase("street_number"))
						{
							try
							{
								// keep only the leading digits of the street number
								int nr = 0;
								while(nr < value.length() && Character.isDigit(value.charAt(nr)))
									nr++;
								// For "12A" the loop stops at 2 and 12 is stored; for "7" the
								// whole value is parsed. A value with no leading digit fails to
								// parse and leaves the number unchanged.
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
		street = "";
		// streetNumber starts as null here, unlike the other lookups, so callers must handle a
		// missing house number.
		streetNumber = null;
		neighborhood = "";
		city = "";
		region = "";
		country = "";
		postalCode = "";
		a.a.a.e address;
		try
		{
			String uri = "https://nominatim.openstreetmap.org/reverse?format=json&zoom=18&addressdetails=1&accept-language=en&lat=" + lat + "&lon=" + lon;
			a.a.a.e response = fetchJsonWithContext(context, uri);
			// Only a missing address object or country fails this lookup. The other fields are
			// optional and keep their reset values when absent.
			address = response.c("address").q();
			try
			{
				streetNumber = Integer.parseInt(address.c("house_number").n());
			} catch (Exception e) { }
			
			try
			{
				street = address.c("road").n();
			} catch (Exception e) { }
			
			try
			{
				city = address.c("city").n();
			} catch (Exception e) { }
			
			try
			{
				// The village name is used as the city only when no city was found.
				if(TextUtils.isEmpty(city))
					city = address.c("village").n();
			} catch (Exception e) { }

			country = address.c("country").n();
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		try
		{
			neighborhood = address.c("suburb").n();
		} catch (Exception e) { }
		
		try
		{
			postalCode = address.c("postcode").n();
		} catch (Exception e) { }
		
		try
		{
			region = address.c("county").n();
		} catch (Exception e) { }

		return true;
	}
	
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
			a.a.a.e response = fetchJson(uri);
			// Here road, suburb, city, county and country are all required; a single missing one
			// makes the method return false.
			a.a.a.e address = response.c("address").q();
			try
			{
				streetNumber = Integer.parseInt(address.c("house_number").n());
			} catch (Exception e) { }
			
			street = address.c("road").n();
			neighborhood = address.c("suburb").n();
			city = address.c("city").n();
			region = address.c("county").n();
			country = address.c("country").n();
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
