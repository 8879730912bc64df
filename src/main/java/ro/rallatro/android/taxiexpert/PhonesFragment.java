/*
 * Shows the currently selected taxi dispatcher as a sectioned list of company details, tariffs and
 * phone numbers, and lets the user refresh it or switch dispatcher from the options menu. The
 * selected dispatcher id is stored in the default shared preferences so onCreateView can restore
 * it. Refreshes run through LoadDispatchersTask, which updates this fragment's loading flag and
 * refreshItem under dataLock. refreshDispatchers reads that flag to avoid starting a second load,
 * and onCreateOptionsMenu reads it to restore the progress view after the menu is rebuilt.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PhonesFragment extends Fragment {

	/**
	 * Map keys for the list rows; the SimpleAdapter from-arrays in showDispatcher repeat the same
	 * strings literally, so both must change together.
	 */
	static final String DISPATCHER_KEY = "dispecerat";
	static final String BRANCH_KEY = "sediu";
	static final String WEB_KEY = "web";
	static final String TARIFF_KEY = "tarif";
	static final String INTERVAL_KEY = "interval";
	static final String VALUE_KEY = "valoare";
	static final String PHONE_KEY = "telefon";
	static final String NETWORK_KEY = "retea";

	/**
	 * Guards loading and refreshItem, which LoadDispatchersTask also updates from its callbacks.
	 */
	ReadWriteLock dataLock = new ReentrantReadWriteLock();
	MenuItem refreshItem;
	Boolean loading = false;
	private View rootView;
	private ColorFadeListView listView;
	private SectionedListAdapter listAdapter;

	/**
	 * Rebuilds the whole adapter with three sections and persists the dispatcher id; a null
	 * dispatcher leaves the view untouched and returns false. rootView must already be inflated,
	 * since the list view is found through it.
	 */
	boolean showDispatcher(Dispatcher current) {
		if (current != null) {
			// Construim adapterul pentru dispecerat
			listAdapter = new SectionedListAdapter(getActivity().getApplicationContext());

			// 1) Dispeceratul curent
			ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			Map<String, String> line = new HashMap<String, String>();
			line.put(DISPATCHER_KEY, current.name);
			line.put(BRANCH_KEY, current.headquarters);
			line.put(WEB_KEY, current.website);
			rows.add(line);
			SimpleAdapter subAdapter = new SimpleAdapter(getActivity().getApplicationContext(), rows, R.layout.item_dispecerat, new String[] {
					"dispecerat", "sediu", "web" }, new int[] { R.id.dispecerat_nume, R.id.dispecerat_sediu, R.id.dispecerat_site });
			listAdapter.addSection("COMPANIE DE TAXI", subAdapter);
			// 2) Tarifele
			rows = new ArrayList<Map<String, String>>();
			for (TariffPeriod tariff : current.tariffs) {
				line = new HashMap<String, String>();
				line.put(TARIFF_KEY, tariff.type);
				// A tariff whose start equals its stop gets no interval entry in its row.
				if (!tariff.start.equals(tariff.stop)) {
					line.put(INTERVAL_KEY, "\u00eentre " + tariff.start + " \u0219i " + tariff.stop);
				}
				// Two decimals in the default locale, e.g. amount 12.5 with currency C gives
				// "12.50 C", or "12,50 C" where the locale uses a decimal comma.
				line.put(VALUE_KEY, String.format("%.02f", tariff.amount) + " " + tariff.currency);
				rows.add(line);
			}
			subAdapter = new SimpleAdapter(getActivity().getApplicationContext(), rows, R.layout.item_tarife, new String[] { "tarif",
					"interval", "valoare" }, new int[] { R.id.tarif_tip, R.id.tarif_interval, R.id.tarif_valoare });
			listAdapter.addSection("TARIFE", subAdapter);
			// 3) Telefoanele
			rows = new ArrayList<Map<String, String>>();
			for (PhoneEntry phone : current.phones) {
				line = new HashMap<String, String>();
				line.put(PHONE_KEY, phone.number);
				line.put(NETWORK_KEY, phone.network);
				rows.add(line);
			}
			subAdapter = new SimpleAdapter(getActivity().getApplicationContext(), rows, R.layout.item_telefoane, new String[] { "telefon",
					"retea" }, new int[] { R.id.telefon_numar, R.id.telefon_retea });
			listAdapter.addSection("TELEFOANE", subAdapter);

			listView = (ColorFadeListView) findChildView(R.id.listView_dispecerat);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(new DispatcherItemClickListener(this));
			listView.setOnCreateContextMenuListener(new DispatcherContextMenuListener(this));
			FontHelper.applyFont(getActivity().getApplicationContext(), rootView);
			// Salvam in preferinte ID-ul dispeceratului curent
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("pref_dispecerat", current.dispatcherId);
			// commit writes synchronously, so the id is already stored when onCreateView reads it
			// back on a later creation.
			editor.commit();
			return true;
		}
		return false;
	}

	public final View findChildView(int resId) {
		return rootView.findViewById(resId);
	}

	/**
	 * onPreExecute runs inside execute on the calling thread, so loading is set before this method
	 * returns. From Honeycomb on, the thread pool executor lets the load run alongside other
	 * AsyncTasks instead of queuing behind them.
	 */
	@SuppressLint("NewApi")
	public void refreshDispatchers(boolean showMessage) {
		// Verificam sa nu fim deja in operatie
		Lock l = dataLock.readLock();
		l.lock();
		if (loading) {
			l.unlock();
		} else {
			l.unlock();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				new LoadDispatchersTask(this, showMessage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new LoadDispatchersTask(this, showMessage).execute();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Declară că fragmentul an nevoie de meniul lui
		this.setHasOptionsMenu(true);
		// Retaining the instance keeps this fragment, the owner of any running
		// LoadDispatchersTask, across configuration changes.
		this.setRetainInstance(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.dispecerate, menu);
		MenuItem debugMenuRoot = menu.findItem(R.id.actionbar_dispecerate);
		// Meniul de dispecerate apare doar pentru client, fara dispeceratul de test
		if (!MainActivity.appSettings.userType.equals("client")) {
			if (debugMenuRoot != null) {
				debugMenuRoot.setVisible(false);
			}
		} else {
			MenuItem ag = debugMenuRoot.getSubMenu().findItem(R.id.RO_AG_PITESTI_TEST);
			if (Flags.DEBUG == false) {
				if (ag != null) {
					ag.setVisible(false);
				}
			}
		}
		// Actualizam indicatorul de incarcare
		Lock l = dataLock.writeLock();
		l.lock();
		// The menu can be rebuilt while a load runs, so the progress view is applied again from
		// the current loading value.
		refreshItem = menu.findItem(R.id.actionbar_refresh);
		if (refreshItem != null) {
			if (loading) {
				MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_progress);
			} else {
				MenuItemCompat.setActionView(refreshItem, null);
			}
		}
		l.unlock();
		// Se continua cu restul meniurilor (optiuni, ajutor, etc)
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_phone, container, false);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		// Null when no dispatcher id has been saved yet.
		String currentDispatcherId = sharedPref.getString("pref_dispecerat", null);
		MainActivity.dispatcherList.setSelectedKey(currentDispatcherId);
		Dispatcher current = MainActivity.dispatcherList.getSelectedDispatcher();
		showDispatcher(current);
		// Descarcam dispeceratele daca fisierul local nu exista
		String dispatcherFile = getActivity().getApplicationInfo().dataDir + "/dispecerate.xml";
		File file = new File(dispatcherFile);
		if (!file.exists()) {
			refreshDispatchers(false);
		}
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.actionbar_refresh) {
			// Actualizare date despre dispecerat
			refreshDispatchers(true);
		} else {
			// Any item other than refresh is treated as a dispatcher choice, with its condensed
			// title used as the dispatcher key; if no dispatcher comes back, nothing else happens
			// here.
			MainActivity.dispatcherList.setSelectedKey((String) item.getTitleCondensed());
			Dispatcher current = MainActivity.dispatcherList.getSelectedDispatcher();
			if (current != null) {
				showDispatcher(current);
				// Schimbam ULR-ul finder-ului si reconfiguram aplicatia
				MainActivity.appSettings.dispatcher = current.dispatcherId;
				MainActivity.appSettings.routingUrl = current.routingUrl;
				MainActivity.trackingPolicy.applyConfig(getActivity(), current);
				// Reincarcam activitatea principala cu noul dispecerat
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra("tip", "incarcaDispecerat");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				// Reîncărcăm și din baza centrală
				refreshDispatchers(true);
			}
		}
		// Se continua cu restul tratarilor (optiuni, ajutor, etc)
		return super.onOptionsItemSelected(item);
	}
}
