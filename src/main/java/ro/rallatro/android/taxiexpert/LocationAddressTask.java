/*
 * Reverse-geocodes a map point in the background and opens the fragment's quick-order dialog
 * prefilled with the found city, street and number, plus the address passed in. onPreExecute sets
 * the fragment's refreshBusy flag under geocodeLock and checks the network. doInBackground runs
 * the lookup only when connected and a point is given. onPostExecute or onCancelled clears the
 * flag again.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.concurrent.locks.Lock;

import org.osmdroid.util.GeoPoint;

class LocationAddressTask extends AsyncTask<Void, Void, Void> implements
		DialogInterface.OnDismissListener {

	/**
	 * Stays null when offline or when no point is given, which onPostExecute reports as an
	 * undetermined address.
	 */
	Geocoder geocoder = null;
	boolean connected = false;
	final MapFragment fragment;
	String address = null;
	GeoPoint point = null;

	public LocationAddressTask(MapFragment fragment, GeoPoint point,
			String address) {
		this.fragment = fragment;
		this.point = point;
		this.address = address;

	}

	@Override
	protected void onPreExecute() {
		if (fragment.getActivity() == null) {
			cancel(true);
			return;
		}
		Lock locker = fragment.geocodeLock.writeLock();
		locker.lock();
		fragment.refreshBusy = true;
		locker.unlock();
		connected = DispatchClient.isNetworkAvailable(fragment.getActivity()
				.getApplicationContext(), true);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (connected && point != null) {
			geocoder = new Geocoder();
			geocoder.reverseGeocodeNominatim(fragment.getActivity()
					.getApplicationContext(), point.getLatitude(),
					point.getLongitude());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void res) {
		if (fragment.getActivity() == null)
			return;
		Lock locker = fragment.geocodeLock.writeLock();
		locker.lock();
		fragment.refreshBusy = false;
		locker.unlock();
		try {

			// Offline is checked before the null geocoder, so the two cases get different
			// messages.
			if (!connected) {
				Toast.makeText(fragment.getActivity().getApplicationContext(),
						"Conexiune de date inactiv\u0103", Toast.LENGTH_LONG).show();
				return;
			}
			if (geocoder == null) {
				Toast.makeText(
						fragment.getActivity().getApplicationContext(),
						"Nu a putut fi determinat\u0103 adresa loca\u021biei \u00een care v\u0103 afla\u021bi",
						Toast.LENGTH_LONG).show();
				return;
			}

			fragment.showQuickOrderDialog(point, geocoder.city,
					geocoder.street, geocoder.streetNumber, address, true);

		} catch (Exception ex) {
			Toast.makeText(fragment.getActivity().getApplicationContext(),
					"Eroare de conectare", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * After a cancel, onPostExecute is not called, so the busy flag is cleared here instead.
	 */
	@Override
	protected void onCancelled() {
		if (fragment.getActivity() == null)
			return;
		Lock locker = fragment.geocodeLock.writeLock();
		locker.lock();
		fragment.refreshBusy = false;
		locker.unlock();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		cancel(true);
	}
}
