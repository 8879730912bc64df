/*
 * Builds the retained home-screen menu. onCreateView inflates the layout and picks a portrait or
 * landscape background from the display rotation. It also writes two-part HTML labels on five
 * buttons and wires each button to its listener class. The busy flag, guarded by enabledLock, is
 * shared with HistoryLoadTask: loadHistory reads it and starts a task only when it is false, and
 * the task sets and clears it.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Meniul principal.
 * 
 */
public class HomeFragment extends Fragment {
	/**
	 * These three keys name the fields of each history row map and are bound to row views through
	 * the from-array in HistoryLoadTask.
	 */
	static final String KEY_INDICATIV = "indicativ";
	static final String KEY_STRADA = "strada";
	static final String KEY_DETALII = "detalii";
	/**
	 * Assigned in onCreateView; findView dereferences it, so findView and the setters that use it
	 * work only after the view has been created.
	 */
	View rootView;

	Boolean busy = false;
	/**
	 * The read lock covers the check in loadHistory; the write lock covers HistoryLoadTask's
	 * updates to busy.
	 */
	ReadWriteLock enabledLock = new ReentrantReadWriteLock();

	public final View findView(int resId) {
		return rootView.findViewById(resId);
	}

	@SuppressLint("NewApi")
	public void loadHistory() {
		Lock rlock = enabledLock.readLock();
		rlock.lock();
		boolean enabled = busy;
		rlock.unlock();
		
		if (enabled) return;
		
		// From Honeycomb on, execute() runs tasks one at a time on a single thread, so the thread
		// pool executor is chosen there; older versions fall back to execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new HistoryLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else new HistoryLoadTask(this).execute(new Void[0]);
	}

	/**
	 * Wraps label and description in the given tags with the same font color, joined by a line
	 * break. Example: ("big","Istoric","small","comenzi") yields <big><font
	 * ...>Istoric</font></big><br /><small><font ...> comenzi</font></small>, rendered by
	 * Html.fromHtml.
	 */
	protected void setButtonText(int rId, String labelTag, String label,
			String desctiptionTag, String description) {
		((Button) findView(rId)).setText(Html.fromHtml("<" + labelTag
				+ "><font color='#673211'>" + label + "</font></" + labelTag
				+ "><br /><" + desctiptionTag + "><font color='#673211'> "
				+ description + "</font></" + desctiptionTag + ">"));
	}

	protected void setButtonEnabled(int rId, boolean enabled) {
		((Button) findView(rId)).setEnabled(enabled);
	}

	/**
	 * Update the background when configuration changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation 2 is Configuration.ORIENTATION_LANDSCAPE and 1 is ORIENTATION_PORTRAIT; any
		// other value keeps the current background.
		if (newConfig.orientation == 2)
			rootView.setBackgroundResource(R.drawable.back_480_land);
		else if (newConfig.orientation == 1)
			rootView.setBackgroundResource(R.drawable.back_480);
	}

	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
		setHasOptionsMenu(false);
		// Retaining the instance keeps busy and enabledLock across activity recreation, while
		// onCreateView builds a fresh rootView each time.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg,
			Bundle instance) {
		rootView = inflater.inflate(R.layout.fragment_home, vg, false);

		FontHelper.applyFont(getActivity().getApplicationContext(), rootView);

		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		int rotation = windowManager.getDefaultDisplay().getRotation();
		// ROTATION_90 and ROTATION_270 get the landscape background, while ROTATION_0 and
		// ROTATION_180 get the portrait one. This reads the display rotation, not the
		// Configuration orientation used in onConfigurationChanged.
		if (rotation == Surface.ROTATION_0) {
			rootView.setBackgroundResource(R.drawable.back_480);
		} else if (rotation == Surface.ROTATION_90
				|| rotation == Surface.ROTATION_270) {
			rootView.setBackgroundResource(R.drawable.back_480_land);
		} else {
			rootView.setBackgroundResource(R.drawable.back_480);
		}

		setButtonText(R.id.btnCallDispecer, "big", "Apel telefonic",
				"small", "c\u0103tre dispecerat");
		setButtonText(R.id.btnHistory,
				"big", "Istoric", "small", "comenzi");
		setButtonText(R.id.btnComandaRapida, "big",
				"Comand\u0103 rapid\u0103", "small",
				"g\u0103se\u0219te cel mai apropiat taxi");
		setButtonText(R.id.btnMap, "big", "Comand\u0103",
				"small",
				"alege ma\u0219in\u0103 de taxi sau \u0219ofer favorit");
		setButtonText(R.id.btnComandaManuala,
				"big", "Comand\u0103", "small",
				"manual\u0103");

		Button button = (Button) findView(R.id.btnCallDispecer);
		button.setOnClickListener(new CallDispatcherClickListener(this));
		button = (Button) findView(R.id.btnHistory);
		button.setOnClickListener(new HistoryClickListener(this));
		button = (Button) findView(R.id.btnComandaRapida);
		// The quick-order button has two listeners: a tap goes to QuickOrderClickListener and a
		// long press goes to QuickOrderLongClickListener. The long-press listener returns false,
		// so the press is not marked consumed.
		button.setOnLongClickListener(new QuickOrderLongClickListener(this));
		button.setOnClickListener(new QuickOrderClickListener(this));
		button = (Button) findView(R.id.btnMap);
		button.setOnClickListener(new MapClickListener(this));
		button = (Button) findView(R.id.btnComandaManuala);
		button.setOnClickListener(new ManualOrderClickListener(this));
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
