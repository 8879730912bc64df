/*
 * Fetches the order history for the current user type in the background and shows it in the
 * history fragment's list. onPreExecute stops the map fragment's trip estimate, raises the loading
 * flag and the refresh spinner under the fragment's write lock, checks connectivity and empties
 * the list. loadInBackground picks the remote query from the user type and filters. showHistory
 * turns each booking into a string map, binds it with HistoryAdapter and wires
 * HistoryItemClickListener, then clears the spinner and the flag.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;

@SuppressWarnings({"rawtypes", "unchecked"})
class LoadHistoryTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnDismissListener {
	final HistoryFragment owner;
	// Written in onPreExecute on the UI thread and read in loadInBackground; false skips every
	// request and leaves history null.
	boolean connected = false;
	// Read only for supervisors, and only when no date range is set; an empty value means all
	// calls.
	String phoneFilter;
	// The supervisor date filter applies only when both dates are non-null, and it takes
	// precedence over phoneFilter.
	Date fromDate = null;
	Date toDate = null;
	String supervisorFilter;
	// Result of the background fetch; a null value means offline or failed, and showHistory then
	// binds an empty list.
	LocalDatabase history;

	public LoadHistoryTask(HistoryFragment owner) {
		this.owner = owner;
	}
	public LoadHistoryTask(HistoryFragment owner, String phoneFilter) {
		this.owner = owner;
		this.phoneFilter = phoneFilter;
	}
	public LoadHistoryTask(HistoryFragment owner, Date fromDate, Date toDate, String supervisorFilter) {
		this.owner = owner;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.supervisorFilter = supervisorFilter;
	}
	
	// Each branch clears the session and calls with the cached token if there is one. On a null
	// answer it fetches the token kind that user type uses, stores it in MainActivity.authToken
	// and repeats the call once. Other user types fetch nothing.
	protected Void loadInBackground(Void... param) {
        if(connected) {
        	if(MainActivity.appSettings.userType.equals("client")) {
        		MainActivity.trackingPolicy.clearSession();
				if(MainActivity.authToken != null) {
					history = MainActivity.trackingPolicy.fetchCallHistoryJson(MainActivity.authToken);
				} else {
					history = null;
				}
				if(history == null) {
					MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
					history = MainActivity.trackingPolicy.fetchCallHistoryJson(MainActivity.authToken);
				}
        	} else
        	if(MainActivity.appSettings.userType.equals("driver")) {
        		MainActivity.trackingPolicy.clearSession();
				if(MainActivity.authToken != null) {
					history = MainActivity.trackingPolicy.fetchIndicativeCallHistoryJson(MainActivity.authToken);
				} else {
					history = null;
				}
				if(history == null) {
					MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
					history = MainActivity.trackingPolicy.fetchIndicativeCallHistoryJson(MainActivity.authToken);
				}
        	} else
        	if(MainActivity.appSettings.userType.equals("supervizor")) {
        		MainActivity.trackingPolicy.clearSession();
        		// Supervisor query order: the date range comes first, then all calls when
        		// phoneFilter is empty, else that phone's history.
        		if(fromDate != null && toDate != null) {
        			if(MainActivity.authToken != null) {
        				history = MainActivity.trackingPolicy.fetchFilteredCalls(MainActivity.authToken, fromDate, toDate,
        						supervisorFilter);
					} else {
						history = null;
					}
					if(history == null) {
						MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
						history = MainActivity.trackingPolicy.fetchFilteredCalls(MainActivity.authToken, fromDate, toDate,
								supervisorFilter);
					}
        		} else if(TextUtils.isEmpty(phoneFilter)) {
					if(MainActivity.authToken != null) {
						history = MainActivity.trackingPolicy.fetchCallsJson(MainActivity.authToken);
					} else {
						history = null;
					}
					if(history == null) {
						MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
						history = MainActivity.trackingPolicy.fetchCallsJson(MainActivity.authToken);
					}
				} else {
					if(MainActivity.authToken != null) {
						history = MainActivity.trackingPolicy.fetchClientHistoryJson(MainActivity.authToken, phoneFilter);
					} else {
						history = null;
					}
					if(history == null) {
						MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
						history = MainActivity.trackingPolicy.fetchClientHistoryJson(MainActivity.authToken, phoneFilter);
					}
				}
        	}
        }
        return null;
    }
	protected void showHistory(Void param) {
        if(owner.getActivity() != null) {
        	try {
                HashMap map;
                ArrayList mapVector = new ArrayList();
                if (history != null) {
                    // Bookings are read as AddressEntry items, and each becomes one row map whose
                    // keys match the from array below.
                    for (AddressEntry item : (ArrayList<AddressEntry>) history.bookings) {
                        map = new HashMap();
                        map.put("apel", DispatchClient.formatInteger(item.sequence));
                        // The index column shows the formatted capacity followed by a comma, and
                        // stays blank for clients or for a missing or non-positive capacity.
                        if(item.capacity != null && item.capacity > 0 &&
                        		!MainActivity.appSettings.userType.equals("client")) {
                        	map.put("index", DispatchClient.formatInteger(item.capacity) + ",");
                        } else {
                        	map.put("index", "");
                        }
                        map.put("data", DispatchClient.orEmpty(item.code));
                        // Android or iOS orders get the smartphone icon and all others the call
                        // icon; the drawable id is stored as a string, which SimpleAdapter
                        // resolves for the image view.
                        if(item.label != null &&
                        		(item.label.equals("Android") || item.label.equals("iOS"))) {
                            map.put("linie", String.valueOf(R.drawable.lista_android_white));
                            
                        } else {
                            map.put("linie", String.valueOf(R.drawable.lista_apel));
                        }
                        map.put("telefon", DispatchClient.orEmpty(item.phone));
                        String place = DispatchClient.orEmpty(item.origin);
                        // An empty origin gives an empty address; otherwise the zone is appended
                        // after ", Nr. ", the separator OptionClickListener splits on to recover
                        // street and number.
                        if (TextUtils.isEmpty(place)) {
                        	map.put("strada", "");
                        } else {
                        	map.put("strada", place + ", Nr. " + DispatchClient.formatInteger(item.zone));
                        }
	                    map.put("detalii", DispatchClient.orEmpty(item.note));
	                    map.put("nume", DispatchClient.orEmpty(item.extra));
	                    // A blank indicativ, used for a missing or non-positive count, is read by
	                    // the click listener as car id 0.
	                    if (item.count != null && item.count > 0) {
	                        map.put("indicativ", DispatchClient.formatInteger(item.count));
	                    } else {
	                        map.put("indicativ", "");
	                    }
	                    // "sofer" falls back to "0" rather than blank, and since it is not in the
	                    // from array it is kept only for the click listener.
	                    if (item.total != null && item.total > 0) {
                            map.put("sofer", DispatchClient.formatInteger(item.total));
                        } else {
                            map.put("sofer", "0");
                        }
	                    map.put("stare", DispatchClient.orEmpty(item.status));
                        mapVector.add(map);
                    }
                }
                // The from keys and to view ids are parallel, so "apel" goes to istoric_id,
                // "index" to istoric_index, and so on.
                SimpleAdapter adapter = new HistoryAdapter(this,
                        owner.getActivity().getApplicationContext(), mapVector, R.layout.item_istoric,
                        new String[] { "apel", "index", "data", "linie", "telefon", "strada", "detalii", "nume", "indicativ", "stare" },
                        new int[] { R.id.istoric_id, R.id.istoric_index, R.id.istoric_calendar, R.id.istoric_apel_icon, R.id.istoric_telefon,
                        		R.id.istoric_strada, R.id.istoric_detalii, R.id.istoric_nume, R.id.istoric_taxi, R.id.istoric_stare });
                owner.list = (ColorFadeListView)owner.findView(R.id.listView_istoric);
                owner.list.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                owner.list.setLongClickable(true);
                owner.list.setItemsCanFocus(true);
                owner.list.setOnItemClickListener(new HistoryItemClickListener(this));
                // Errors recorded by the tracking policy are shown after binding, so a possibly
                // empty list still replaces the old one.
                if (MainActivity.trackingPolicy.hasError()) {
                    Toast.makeText(owner.getActivity().getApplicationContext(), MainActivity.trackingPolicy.getLastError(),
                            Toast.LENGTH_SHORT).show();
                }
        	} catch(Exception ex) {
        		// An exception while building or binding rows is shown to the user, and the reset
        		// of the flag and spinner below still runs.
        		Toast.makeText(owner.getActivity().getApplicationContext(), "Eroare la încărcarea listei: " + ex.toString(), Toast.LENGTH_LONG).show();
        	}
        	// Loading ends here whenever results arrive while the fragment is attached, whether or
        	// not binding succeeded.
        	Lock writeLock = owner.lock.writeLock();
        	writeLock.lock();
			try {
				if(owner.refreshItem != null) {
					MenuItemCompat.setActionView(owner.refreshItem, null);
				}
				owner.loading = false;
			} finally {
				writeLock.unlock();
			}
        }
    }
	@Override
	protected Void doInBackground(Void... params) {
		return loadInBackground(params);
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		cancel(true);
	}
	@Override
	protected void onPostExecute(Void result) {
		showHistory(result);
	}
	@Override
	protected void onPreExecute() {
		if(owner.getActivity() == null) {
			cancel(true);
		} else {
			try {
				// Failures while reaching the map fragment are only logged, so they do not stop
				// the history from loading.
				MapFragment mapFragment = (MapFragment)owner.getActivity().getSupportFragmentManager().findFragmentByTag(
						MainActivity.tabManager.makeFragmentTag(MainActivity.mapTabIndex));
				if(mapFragment != null) {
					mapFragment.stopTripEstimate();
					mapFragment.updatePersonLocation();
				}
			} catch(Exception ex) {
				System.out.println(ex.toString());
			}
			Lock writeLock = owner.lock.writeLock();
			writeLock.lock();
			try {
				owner.loading = true;
				if(owner.refreshItem != null) {
					// Replaces the refresh menu item with a progress view until showHistory
					// restores it.
					MenuItemCompat.setActionView(owner.refreshItem, R.layout.actionbar_progress);
				}
			} finally {
				writeLock.unlock();
			}
			connected = DispatchClient.isNetworkAvailable(owner.getActivity().getApplicationContext(), true);
			owner.list = (ColorFadeListView)owner.findView(R.id.listView_istoric);
			// Old rows are cleared while the new history loads.
			owner.list.setAdapter(null);
		}
	}
}
