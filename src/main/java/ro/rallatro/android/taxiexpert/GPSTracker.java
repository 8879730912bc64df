/*
 * A location helper built as a Service but created directly with a context. getLocation registers
 * this listener with the GPS provider, and with the network provider unless gpsOnly is set, then
 * returns the cached last-known fix and keeps its coordinates. The provider and status callbacks
 * re-register with whichever provider is enabled, preferring GPS, and stopListening removes all
 * updates. onLocationChanged ignores new fixes, so the coordinates change only when getLocation
 * runs again. The class also offers a settings prompt, a mock-location check and a road-snapping
 * request.
 */
package ro.rallatro.android.taxiexpert;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GPSTracker extends Service
		implements LocationListener {

	static final long updateInterval = 1000;
	static final long minUpdateDelay = 10;

	/**
	 * When this is true, the network provider is never consulted by getLocation or by the
	 * re-registering callbacks.
	 */
	boolean gpsOnly = true;
	boolean gpsEnabled = false;
	boolean networkEnabled = false;
	boolean locationAvailable = false;

	final Context context;
	protected LocationManager locationManager;
	Location lastLocation = null;

	/**
	 * These are the cached coordinates. They are 0.0 whenever getLocation found no fix.
	 */
	double latitude = 0.0;
	double longitude = 0.0;

	/**
	 * The constructor looks up the location manager at once; getLocation repeats the lookup if the
	 * result was null.
	 */
	public GPSTracker(Context context, boolean gpsOnly) {
		this.context = context;
		this.gpsOnly = gpsOnly;
		locationManager = (LocationManager) context.getSystemService (LOCATION_SERVICE);
	}

	@Override
	public IBinder onBind (Intent arg0) {
		return null;
	}

	/**
	 * Resets the state, registers for updates from the enabled providers and
	 * returns the last known location, or null if none is available.
	 */
	public Location getLocation () {
		try {
			// All cached state is cleared first, so a call that finds no provider or no fix
			// returns null and leaves the coordinates at 0.0.
			locationAvailable = false;
			latitude = 0.0;
			longitude = 0.0;
			lastLocation = null;

			if (locationManager == null)
				locationManager = (LocationManager) context
						.getSystemService(LOCATION_SERVICE);
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// In GPS-only mode the network provider counts as disabled even when the device has it
			// switched on.
			if (gpsOnly) { networkEnabled = false; }
			else { networkEnabled = locationManager.isProviderEnabled (LocationManager.NETWORK_PROVIDER); }

			if (!gpsEnabled && !networkEnabled) { locationAvailable = false; }
			else {
				locationAvailable = true;
				if (gpsEnabled) {
					// Zero minimum time and distance request every update. The cached last-known
					// fix is read right after and may be stale or null.
					locationManager.requestLocationUpdates (
						LocationManager.GPS_PROVIDER, 0, 0, this);
					if (locationManager != null) {
						lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (lastLocation != null) {
							latitude = lastLocation.getLatitude();
							longitude = lastLocation.getLongitude(); }
					}
				}
				// Fall back to the network provider only when GPS gave no location
				if (networkEnabled && lastLocation == null) {
					// For example, with GPS on but no cached GPS fix and network on, both
					// providers end up registered and the network fix is returned.
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 0, 0, this);

					if (locationManager != null) {
						lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (lastLocation != null) {
							latitude = lastLocation.getLatitude();
							longitude = lastLocation.getLongitude();
							locationAvailable = true; }
					}
			}

			}
		} catch (Exception e) { e.printStackTrace(); }

		return lastLocation;
	}

	/**
	 * This unregisters the listener from every provider it was added to; without this call the
	 * registrations stay active.
	 */
	public void stopListening() {
		if (locationManager != null) { locationManager.removeUpdates(GPSTracker.this); } }

	/**
	 * Prefers lastLocation and refreshes the cached field from it. Without a fix it returns the
	 * cached value.
	 */
	public double getLatitude(){
		if(lastLocation != null){ latitude = lastLocation.getLatitude (); }
		return latitude; }

	public double getLongitude(){
		if(lastLocation != null){ longitude = lastLocation.getLongitude (); }
		return longitude; }

	/**
	 * This is false when neither provider is enabled. With one enabled and no fix yet it is true,
	 * and getLocation returns null.
	 */
	public boolean canGetLocation(){ return this.locationAvailable; }

	/**
	 * The dialog is built on the constructor's context, while the parameter context is used only
	 * to apply fonts. Fonts are applied after show, once the dialog's views exist.
	 */
	public void showSettingsAlert(final Context context) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(GPSTracker.this.context);
		
		alertDialog.setTitle(GPSTracker.this.context.getResources().getString(R.string.app_name));
		alertDialog.setMessage("Senzorul GPS nu este activat. " + "Doriți să-l activați în setările de localizare?");
		alertDialog.setPositiveButton ("Da", new GpsSettingsClickListener(this));
		alertDialog.setNegativeButton("Nu", new GpsCancelClickListener(this));
		AlertDialog alert = alertDialog.create();
		alert.show();
		FontHelper.applyFontWithFlags (context, alert.getWindow().getDecorView(), 0); }

	@Override
	public void onLocationChanged (Location location) { }

	@Override
	public void onProviderDisabled(String provider) {
		if (locationManager != null) {
			if (provider.equals(LocationManager.GPS_PROVIDER) || (!gpsOnly && provider.equals(LocationManager.NETWORK_PROVIDER))) {
				locationManager.removeUpdates(GPSTracker.this);
			}
		}
	}
	
	@Override
	public void onProviderEnabled (String provider) {
		if (locationManager != null)
			locationManager.removeUpdates(GPSTracker.this);

		locationManager = (LocationManager) context.getSystemService (LOCATION_SERVICE);
		if (locationManager != null) {
			if (locationManager.isProviderEnabled (LocationManager.GPS_PROVIDER))
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, GPSTracker.this);
			else if (!gpsOnly && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, GPSTracker.this);
		}
	}

	@Override
	public void onStatusChanged (String provider, int status, Bundle extras) {
		if (locationManager != null)
			locationManager.removeUpdates(GPSTracker.this);

		locationManager = (LocationManager) context.getSystemService (LOCATION_SERVICE);
		if (locationManager != null) {
			if (locationManager.isProviderEnabled (LocationManager.GPS_PROVIDER))
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, GPSTracker.this);
			else if (!gpsOnly && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, GPSTracker.this);
		}
	}

	private static final String TAG = "SnapOnRoad";

	// Requests directions from the point to itself; the response is only logged
	// and the returned location carries no coordinates.
	public static Location snapToRoad (double lat, double lng) {
		Reader reader = null;
		Location result = new Location("stradal");
		try {
			// Coordinates are inserted with Java's default double formatting, so 44.43 and 26.1
			// give origin=44.43,26.1. Values below 0.001 in magnitude would appear in exponent
			// form.
			HttpURLConnection urlConnection = (HttpURLConnection)new URL("http://maps.google.com/maps/api/directions/xml?origin=" +
					lat + "," + lng + "&destination=" + lat + "," + lng + "&sensor=true").openConnection();
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(15000);
			urlConnection.connect();

			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				reader = new InputStreamReader(urlConnection.getInputStream());
				StringBuffer sb = new StringBuffer();
				int read;
				char[] cbuf = new char[1024];
				while (((read = reader.read(cbuf)) > 0))
					sb.append(cbuf, 0, read);
				Log.v(TAG, sb.toString());
				// A 200 response yields the location named after its provider, with latitude and
				// longitude left at 0.0. Every other outcome yields null.
				return result;
			}
			urlConnection.disconnect();
			return null;
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return null;
		} finally {
			// The finally block closes the reader on every path that opened it, including the
			// early return.
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					Log.e(TAG, "", e);
				}
		}
	}

	public static boolean isMockLocationEnabled(Context context) {
		// Reads the mock_location secure setting; any value other than "0" counts as enabled.
		boolean isMockEnabled = !Settings.Secure.getString(
				context.getContentResolver(), "mock_location").equals("0");
		return isMockEnabled;
	}

}
