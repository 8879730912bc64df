/*
 * Fragment that shows client statistics and a filter dialog for choosing a date-time range and a
 * client cap. Loads run as StatisticsLoadTask instances. The loading flag and the refresh menu
 * item are shared with those tasks and with the dialog listeners, guarded by the read-write lock,
 * so a new load is skipped while one runs. onCreateView seeds the range with the last day. The
 * search item opens the filter dialog prefilled from that range, and its two buttons start
 * lost-client or new-client loads that write the parsed range back here.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class StatisticsFragment extends Fragment
{
	
    static final int MODE_FIRST = 0, MODE_SECOND = 1;
    
    /**
     * True while a load is running; every read in the shown code holds the lock.
     */
    Boolean loading = false;
    ReadWriteLock lock = new ReentrantReadWriteLock();
    
    private View rootView;
    /**
     * Valid only after onCreateView has set rootView.
     */
    final public View findView(final int id) { return rootView.findViewById(id); }
    
    /**
     * Refresh action item; while loading, its action view is replaced by a progress layout.
     */
    MenuItem refreshItem;
    
    /**
     * Current range for loads, set in onCreateView and overwritten when a filter dialog button
     * parses new values.
     */
    Date startDate, stopDate;
    
    static final String PHONE_KEY = "telefon"; 
    static final String BEFORE_KEY="before";
    static final String AFTER_KEY="after";
    
	ListView listView;
    
    /**
     * Wraps the text in the given tag and a fixed font color, then renders it as HTML on the
     * button. E.g. fontface "b" and text "Go" give <b><font color=...>Go</font></b>.
     */
    protected void setButtonHtml(final int button, final String fontface, final String text) {
    	((Button)findView(button)).setText(Html.fromHtml("<" + fontface + "><font color='#673211'>" + text + "</font></" + fontface + ">"));
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void loadStatistics(final boolean refresh) {
        // An empty saved password stops the load with a short toast before any lock is taken.
        if (TextUtils.isEmpty(MainActivity.appSettings.password)) {
            Toast.makeText(getActivity().getApplicationContext(), "Parola de conectare nu este setată", Toast.LENGTH_SHORT).show();
            return;
        }
    	// The flag is only checked here; this method does not set it.
    	Lock memlock = lock.readLock();
        memlock.lock();
        if (loading) {
        	memlock.unlock();
            return;
        }

        memlock.unlock();
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	// Loads started here always use a 1000-client cap with the stored range.
        	StatisticsLoadTask task = new StatisticsLoadTask(this, refresh, startDate, stopDate, 1000);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	} else {
        	StatisticsLoadTask task = new StatisticsLoadTask(this, refresh, startDate, stopDate, 1000);
            task.execute();
    	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining the instance keeps the range, the lock and the loading flag across
        // configuration changes.
        setRetainInstance(true);
    }
    
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_statistici, menu);
        // The menu can be rebuilt while a load runs, so the spinner state is restored from the
        // loading flag under the write lock.
        Lock memlock = lock.writeLock();
        memlock.lock();
        refreshItem = menu.findItem(R.id.actionbar_refresh);
        if (refreshItem != null)
            if (loading)
                MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_progress);
            else
                MenuItemCompat.setActionView(refreshItem, null);
        memlock.unlock();
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_statistici, container, false);
        FontHelper.applyFont(getActivity().getApplicationContext(), rootView);
        
        // The default range ends now and starts one day earlier; e.g. opened at 10:00, it runs
        // from yesterday 10:00 to today 10:00.
        Calendar cal = Calendar.getInstance(java.util.Locale.ENGLISH);
        stopDate = cal.getTime();
        cal.add(Calendar.DAY_OF_MONTH, -1);
        startDate = cal.getTime();
        
    	return rootView;
    }
    
    @SuppressLint("InflateParams") 
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Refresh reloads through loadStatistics; both branches still return the superclass
        // result.
        if (item.getItemId() == R.id.actionbar_refresh)
            loadStatistics(true);
        else if (item.getItemId() == R.id.actionbar_cauta) {
        	
        	final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
	                     .setTitle(String.format("Statistică"))
	                     .setCancelable(true);
        	
			LayoutInflater inf=getActivity().getLayoutInflater();
			final View view=inf.inflate(R.layout.dialog_filtre, null);
			builder.setView(view);
        	((TextView)view.findViewById(R.id.label_filtru)).setText("Numar clienți");
        	((EditText)view.findViewById(R.id.edit_filtru)).setHint("număr maxim (0 nelimitat)");
        	
            // Date and time go into separate fields, and the click listeners join them with a
            // space to parse them as dd.MM.yyyy HH:mm:ss.
            final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", java.util.Locale.ENGLISH);
            final SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm:ss", java.util.Locale.ENGLISH);

            final EditText startDateText = (EditText) view.findViewById(R.id.data_start);
            // With no key listener the field takes no typing, so its value comes from the pickers
            // opened by the touch listeners.
            startDateText.setKeyListener(null);
            startDateText.setText(formatter.format(startDate));
            startDateText.setOnTouchListener(new StartDateTouchListener2(this, view));
            
            final EditText startTimeText = (EditText) view.findViewById(R.id.ora_start);
            startTimeText.setKeyListener(null);
            startTimeText.setText(formatter2.format(startDate));
            startTimeText.setOnTouchListener(new StartTimeTouchListener2(this, view));
            
            final EditText stopDateText = (EditText) view.findViewById(R.id.data_stop);
            stopDateText.setKeyListener(null);
            stopDateText.setText(formatter.format(stopDate));
            stopDateText.setOnTouchListener(new StopDateTouchListener2(this, view));

            final EditText stopTimeText = (EditText) view.findViewById(R.id.ora_stop);
            stopTimeText.setKeyListener(null);
            stopTimeText.setText(formatter2.format(stopDate));
            stopTimeText.setOnTouchListener(new StopTimeTouchListener2(this, view));
        	
    		// The positive button loads lost clients and the negative one loads new clients; both
    		// read the same dialog view.
    		builder.setPositiveButton("Clienți pierduți", new LostClientsClickListener(this, view));
            builder.setNegativeButton("Clienți noi", new NewClientsClickListener(this, view));
            
            final AlertDialog alert = builder.create();
            alert.show();
            alert.setCanceledOnTouchOutside(true);
            MainActivity.applyDialogStyle(getActivity(), alert);
        }

        return super.onOptionsItemSelected(item);
    }
}
