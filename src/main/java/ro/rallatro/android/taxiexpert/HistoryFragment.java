/*
 * Drives the order-history tab. It holds the filter interval startDate/stopDate and starts
 * LoadHistoryTask through loadOrders, searchOrders and filterOrders. Each of those, and the hide
 * and block dialogs, first reads the loading flag under the lock's read lock and returns while a
 * load is flagged. The dialog helpers wire up the listener classes that later start hide, block,
 * message or filter work. setRetainInstance keeps these fields across activity recreation.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class HistoryFragment extends Fragment {

	private View rootView;
	ColorFadeListView list;
	MenuItem refreshItem;

	/**
	 * Busy flag for a running task. Entry points read it under the lock's read lock, and writes to
	 * it take the write lock.
	 */
	Boolean loading = false;
	ReadWriteLock lock = new ReentrantReadWriteLock();
	/**
	 * The current filter interval. onCreateView sets a one-day default, and FilterClickListener
	 * replaces it with the parsed values.
	 */
	Date startDate, stopDate;

	static final String CALL_SIGN = "indicativ";
	static final String DRIVER = "sofer";
	static final String CALL = "apel";
	static final String PHONE = "telefon";
	static final String CLIENT_NAME = "nume";
	static final String DATA = "data";
	static final String LINE = "linie";
	static final String STATE = "stare";

	static final String STREET = "strada";
	static final String DETAILS = "detalii";
	static final String INDEX = "index";

	
	/**
	 * Depends on rootView, which exists only after onCreateView has run.
	 */
	public final View findView(int id) {
		return rootView.findViewById(id);
	}

	@SuppressLint("NewApi")
	public void loadOrders() {
	
		Lock mWriteLock = lock.readLock();
		mWriteLock.lock();
		try {
			if (loading)
				return;
		} finally {
			mWriteLock.unlock();
		}

		// On Honeycomb and later the load uses the thread pool instead of the default serial
		// executor.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			// Multi threaded
			new LoadHistoryTask(this).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
			// Single threaded
			new LoadHistoryTask(this).execute(new Void[0]);
	}

	@SuppressLint("NewApi")
	void confirmHide(Integer orderId, short line) {
		Lock mWriteLock = lock.readLock();
		mWriteLock.lock();
		try {
			if (loading)
				return;
		} finally {
			mWriteLock.unlock();
		}

		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// 2. Chain together various setter methods to set the dialog
		// characteristics
		builder.setMessage("Doriți să ascundeți comanda taxi selectată?")
				.setPositiveButton("Da", new HideConfirmListener(this,
						orderId, line))
				.setNegativeButton("Nu", new HideCancelListener(this))
				.setTitle(this.getResources().getString(R.string.app_name));

		// 3. Get the AlertDialog from create()
		AlertDialog dialog = builder.create();
		dialog.show();
		// Called after show(), once the dialog's views have been created.
		MainActivity.applyDialogStyle(getActivity(), dialog);

	}
	
	
	@SuppressLint("NewApi")
	public void searchOrders(String filter) {
		Lock mWriteLock = lock.readLock();
		mWriteLock.lock();
		try {
			if (loading)
				return;
		} finally {
			mWriteLock.unlock();
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			// Multi threaded
			new LoadHistoryTask(this, filter).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
			// Single threaded
			new LoadHistoryTask(this, filter).execute(new Void[0]);
	}
	

	@SuppressLint("InflateParams")
	void showMessageDialog(String dest, String destType) {
		// An empty recipient or recipient type drops the request without showing a dialog.
		if ( TextUtils.isEmpty(dest) ||  TextUtils.isEmpty(destType)) return;;
		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(this.getResources().getString(R.string.app_name));

		// 2. Chain together various setter methods to set the dialog
		// characteristics
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.dialog_input, null);
		builder.setView(dialogView);
		
		TextView label = (TextView) dialogView.findViewById(R.id.mesaj);
		// Only the exact value "driver" selects the call-sign label; any other type is labelled as
		// a client.
		if (destType.equals("driver"))
			label.setText(String.format("Mesaj pentru indicativul %s", dest));
		else label.setText(String.format("Mesaj pentru clientul %s", dest));
		
		EditText mesaj = (EditText) dialogView.findViewById(R.id.input);
		
		
		builder.setPositiveButton("Trimite mesajul", 
				new SendMessageListener(this, mesaj, dest, destType));
		
		builder.setNegativeButton("Renunță", new MessageCancelListener(this));
		// 3. Get the AlertDialog from create()
		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(true);
		MainActivity.applyDialogStyle(getActivity(), dialog);

	}

	@SuppressLint("NewApi")
	public void filterOrders(Date start, Date stop, String filter) {
		Lock mWriteLock = lock.readLock();
		mWriteLock.lock();
		try {
			if (loading)
				return;
		} finally {
			mWriteLock.unlock();
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			// Multi threaded
			new LoadHistoryTask(this, start, stop, filter).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
			// Single threaded
			new LoadHistoryTask(this, start, stop, filter).execute(new Void[0]);
	}
	
	/**
	 * The phone number fills the dialog title and is also passed to BlockConfirmListener as the
	 * client name.
	 */
	public void showBlockDialog(String phone) {
		
		Lock mWriteLock = lock.readLock();
		mWriteLock.lock();
		try {
			if (loading)
				return;
		} finally {
			mWriteLock.unlock();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		   builder.setTitle(String.format("Motiv blocare client (%s)", phone));

		    // Set up the input
		  EditText note = new EditText(getActivity());
		  
		  // The reason field is built in code and set as the dialog view, two lines high with its
		  // text at the top.
		  note.setLines(2);
		  note.setHint("descriere motiv");
		  note.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		   builder.setView(note);

		    // Set up the buttons
		   builder.setPositiveButton("Blocare", 
				   new BlockConfirmListener(this, note, phone));
		   builder.setNegativeButton("Anulare", new BlockCancelListener(this));

		  
		  AlertDialog dialog = builder.create();
		  dialog.show();
			MainActivity.applyDialogStyle(getActivity(), dialog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Retaining the instance keeps loading, lock and the interval across activity recreation,
		// so a running task still updates the same flag.
		setRetainInstance(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_istoric, menu);

		// The write lock is held while loading is read and refreshItem is assigned, so the refresh
		// item's state matches the flag.
		Lock mWriteLock = lock.writeLock();
		mWriteLock.lock();
		try {
			MenuItem search = menu.findItem(R.id.actionbar_cauta);
			// The search action is hidden for every user type except supervizor, which makes the
			// filter dialog reachable only for them.
			if (search != null
					&& !MainActivity.appSettings.userType.equals("supervizor")) {
				search.setVisible(false);
			}

			refreshItem = menu.findItem(R.id.actionbar_refresh);
			if (refreshItem != null) {
				// If a load is already running when the menu is rebuilt, the refresh item shows
				// the progress layout instead of its icon.
				if (loading)
					MenuItemCompat.setActionView(refreshItem,
							R.layout.actionbar_progress);
				else
					MenuItemCompat.setActionView(refreshItem, null);
			}
		} finally {
			mWriteLock.unlock();
		}
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_history, container, false);
		FontHelper.applyFont(getActivity().getApplicationContext(), rootView);

		// Default interval: from one day ago until now
		Calendar today = Calendar.getInstance(Locale.ENGLISH);
		stopDate = today.getTime();
		today.add(Calendar.DATE, -1);
		startDate = today.getTime();
		
		// Load the orders right away when the settings ask for it
		if (MainActivity.appSettings.historyEnabled)
			loadOrders();

		return rootView;
	}
	
	
	
	

	@SuppressLint("InflateParams")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.actionbar_refresh) {
			// Refresh goes through loadOrders, so it is ignored while a load is flagged.
			loadOrders();
		} else if (item.getItemId() == R.id.actionbar_cauta) {

			AlertDialog.Builder filterDialogBuilder = new AlertDialog.Builder(
					getActivity())
					.setTitle(String.format("Comenzi"))
					.setCancelable(true);

			LayoutInflater inflater = getActivity().getLayoutInflater();
			final View dialogView = inflater.inflate(
					R.layout.dialog_filtre, null);
			filterDialogBuilder.setView(dialogView);

			SimpleDateFormat onlyDate = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
			SimpleDateFormat onlyTime = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

			EditText startDateEt = (EditText) dialogView
					.findViewById(R.id.data_start);
			// Removing the key listener blocks typing, so the values change only through the
			// picker opened by the touch listener.
			startDateEt.setKeyListener(null);
			startDateEt.setText(onlyDate.format(startDate));
			startDateEt.setOnTouchListener(new StartDateTouchListener(this, dialogView));

			EditText startTimeEt = (EditText) dialogView
					.findViewById(R.id.ora_start);
			startTimeEt.setKeyListener(null);
			startTimeEt.setText(onlyTime.format(startDate));
			startTimeEt.setOnTouchListener(new StartTimeTouchListener(this, dialogView));

			
			EditText stopDateEt = (EditText) dialogView
					.findViewById(R.id.data_stop);
			stopDateEt.setKeyListener(null);
			stopDateEt.setText(onlyDate.format(stopDate));
			stopDateEt.setOnTouchListener(new StopDateTouchListener(this, dialogView));

			EditText stopTimeEt = (EditText) dialogView
					.findViewById(R.id.ora_stop);
			stopTimeEt.setKeyListener(null);
			stopTimeEt.setText(onlyTime.format(stopDate));
			stopTimeEt.setOnTouchListener(new StopTimeTouchListener(this, dialogView));
			
			
			filterDialogBuilder.setPositiveButton("Filtrare", 
					new FilterClickListener(this, dialogView));

			AlertDialog filterDialog = filterDialogBuilder.create();
			filterDialog.show();
			filterDialog.setCanceledOnTouchOutside(true);
			MainActivity.applyDialogStyle(getActivity(), filterDialog);
		}

		// The superclass result is returned even for the items handled above.
		return super.onOptionsItemSelected(item);
	}

}
