/*
 * Runs one load or one upload of the driver profile for DriverFragment, chosen by sendRequested.
 * The constructor takes the name and birth date from the first profile of the given database.
 * onPreExecute marks the fragment as loading under its lock and checks the network. The background
 * step calls MainActivity.trackingPolicy and tries again with a new token when driverId ends at 0.
 * onPostExecute shows toasts, stores the results through the fragment and clears loading.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.view.MenuItemCompat;
import android.widget.Toast;

import java.util.Iterator;
import java.util.concurrent.locks.Lock;

class SaveDriverTask extends AsyncTask<Void,Void,Void> implements DialogInterface.OnDismissListener {
	final DriverFragment fragment;
	/**
	 * Starts at 0 here, so load mode calls findDriverId before fetchDriver; it is reset to 0 when
	 * no driver came back.
	 */
	int driverId = 0;
	/**
	 * Result of trackingPolicy.saveDriver: above 0 is the new id, and 0 and negative values choose
	 * other messages in showResult; -2 also triggers one more save.
	 */
	int savedId = 0;
	LocalDatabase driver;
	boolean missingData = false;
	boolean online = false;
	boolean sendRequested = false; // true : trimitere date sofer; false : doar cerere ultimele date sofer
	String name;
	String birthDate;
	public SaveDriverTask(DriverFragment theFragment, int currentDriverId, LocalDatabase theDriver, boolean doSend) {
		fragment = theFragment;
		driver = theDriver;
		sendRequested = doSend;
		
		// Only load mode reads the local profile: its name and birth date feed findDriverId, and
		// missingData is set when the id is 0 or less or there is no photo.
		if(!doSend && driver != null && driver.drivers != null) {
			Iterator<UserProfile> it = driver.drivers.values().iterator();
			if(it.hasNext()) {
				UserProfile user = it.next();
				// citirea datelor memorate local
				name = user.firstName;
				birthDate = user.address;
				if(user.ratingCount <= 0 || user.photo == null) {
					missingData = true;
				}
			}
		}
	}
	
	protected Void saveInBackground(Void... params) {
		// Nothing runs when offline or when userType is not driver; driver and savedId keep their
		// starting values, so showResult reports on the local profile or, in send mode, shows the
		// savedId 0 message.
		if(online && MainActivity.appSettings.userType.equals("driver")) {
			MainActivity.trackingPolicy.clearSession();
			// With a null token this block is skipped: in load mode the step below then does the
			// lookup with a fresh token, while in send mode savedId stays 0 because that step
			// saves only after a -2.
			if(MainActivity.authToken != null) {
				if(sendRequested == false) {
					// incarcarea solicitata de la server
					if(driverId == 0) {
						driverId = MainActivity.trackingPolicy.findDriverId(MainActivity.authToken, name, birthDate);
					}
				    // The last argument is 1 when missingData is set, else 0.
				    driver = MainActivity.trackingPolicy.fetchDriver(MainActivity.authToken, driverId, (short)(missingData ? 1 : 0));
				    // An empty or missing result resets driverId to 0 so the step below tries
				    // again.
				    if(driver == null || driver.drivers == null || driver.drivers.size() == 0)
				    	driverId = 0;
				} else {
					// salvarea datelor solicitate de la utilizator
					if(driver != null && driver.drivers != null) {
						Iterator<UserProfile> it = driver.drivers.values().iterator();
						if(it.hasNext()) {
							UserProfile user = it.next();
							String photoFile = fragment.getActivity().getApplicationInfo().dataDir + "/sofer.jpg";
							savedId = MainActivity.trackingPolicy.saveDriver(MainActivity.authToken, user, photoFile);
							if(savedId == -2)
						    	driverId = 0;
						}
					}
				}
			}
			// In send mode driverId never leaves 0, so a new token is always fetched, but the save
			// is repeated only when savedId is -2.
			if(driverId == 0) {
				// reincercare cu un token nou
				if(!sendRequested) {
					MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
					// incarcare date cu un nou token
					if(driverId == 0) {
				    	driverId = MainActivity.trackingPolicy.findDriverId(MainActivity.authToken, name, birthDate);
					}
				    driver = MainActivity.trackingPolicy.fetchDriver(MainActivity.authToken, driverId, (short)(missingData ? 1 : 0));
				} else {
					// salvarea datelor cu un nou token
					MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
					if(driver != null && driver.drivers != null) {
						Iterator<UserProfile> it = driver.drivers.values().iterator();
						if(it.hasNext()) {
							UserProfile user = it.next();
							if(savedId == -2) {
								String photoFile = fragment.getActivity().getApplicationInfo().dataDir + "/sofer.jpg";
								savedId = MainActivity.trackingPolicy.saveDriver(MainActivity.authToken, user, photoFile);
							}
						}
					}
				}
			}
		}
	    return null;
	}
	
	protected void showResult(Void result) {
		// With no activity attached there is no context for toasts or preferences, so nothing is
		// applied.
		if(fragment.getActivity() == null)
			return;
		
		if(driver != null && driver.drivers != null) {
			if(sendRequested == false) {
				// cazul de incarcare date
				if(driver.drivers.size() == 0) {
					Toast.makeText(fragment.getActivity().getApplicationContext(), "Șoferul nu există.\r\nCompletați datele personale, cel puțin Numele și Data de naștere și apoi reveniți.", 
							Toast.LENGTH_LONG).show();
				}
				Iterator<UserProfile> it = driver.drivers.values().iterator();
				if(it.hasNext()) {
					UserProfile user = it.next();
					// Math.min keeps the shown value at most 5. For example, 7.5 becomes 5 and
					// 5 stays 5.
					fragment.setRatingField(R.id.rating, Math.min(user.balance, 5));
					if(user.rank == 1)
						Toast.makeText(fragment.getActivity().getApplicationContext(), "Șofer validat", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(fragment.getActivity().getApplicationContext(), "Șofer nevalidat încă", Toast.LENGTH_LONG).show();
					// ratingCount carries the driver id, the same value loadDriver reads from
					// sofer_id.
					MainActivity.appSettings.driverId = user.ratingCount;
					fragment.saveDriverPrefs(user);
					// The received photo is stored only when the task started without a local
					// photo or without an id.
					if(missingData && user.photo != null) {
						// salvare poza primita
						fragment.savePhoto(user.photo);
					}
					// loadDriver re-reads the saved preferences and photo, so the form shows the
					// server's values.
					fragment.loadDriver();
				}
			} else {
				// cazul de salvare date
				Iterator<UserProfile> it = driver.drivers.values().iterator();
				if(it.hasNext()) {
					UserProfile user = it.next();
					// Above 0, the id is kept in the profile, in appSettings and in the
					// preferences along with the current form; 0 and negative values only show a
					// message.
					if(savedId > 0) {
						Toast.makeText(fragment.getActivity().getApplicationContext(), "Datele personale au fost trimise cu succes", Toast.LENGTH_LONG).show();
						user.ratingCount = savedId;
						MainActivity.appSettings.driverId = user.ratingCount;
						fragment.storeDriverPrefs(MainActivity.appSettings.driverId);
					} else if(savedId == 0) {
						Toast.makeText(fragment.getActivity().getApplicationContext(), "Completați mai întâi datele personale și apoi reveniți", Toast.LENGTH_LONG).show();
					} else  {
						Toast.makeText(fragment.getActivity().getApplicationContext(), "Modificarea datelor personale este restricționată de către supervizor", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		// Clearing loading and the spinner under the write lock lets saveDriver and the reset item
		// act again.
		Lock writeLock = fragment.lock.writeLock();
		writeLock.lock();
		// stop refresh progress animation
		if (fragment.refreshItem != null) {
			MenuItemCompat.setActionView(fragment.refreshItem, null);
		}
		fragment.loading = false;
		writeLock.unlock();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return saveInBackground(params);
	}
	
	@Override
	protected void onPreExecute() {
		// A task cancelled here does not get onPostExecute, and loading and the spinner are never
		// set for it.
		if(fragment.getActivity() == null)
			cancel(true);
		else {
			Lock writeLock = fragment.lock.writeLock();
			writeLock.lock();
			fragment.loading = true;
			// start refresh progress animation
		    if (fragment.refreshItem != null) {
				MenuItemCompat.setActionView(fragment.refreshItem, R.layout.actionbar_progress);
			}
			writeLock.unlock();
			// Network state is read on the UI thread before the background step uses online.
			online = DispatchClient.isNetworkAvailable(fragment.getActivity().getApplicationContext(), true);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		this.showResult(result);
    }
	
	@Override
	public void onDismiss(DialogInterface arg0) {
		// Dismissing a dialog that this task listens to cancels the task.
		cancel(true);
	}
}
