/*
 * Positive-button handler of the statistics filter dialog. It reads the start and stop date and
 * time and a client-count filter from the dialog view, parses them into dates stored on the
 * fragment, and starts a StatisticsLoadTask with the refresh flag false. It shares the fragment's
 * loading flag and read-write lock, so no new load starts while one is marked as running.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;

class LostClientsClickListener implements DialogInterface.OnClickListener{
	final StatisticsFragment fragment;
    private final View view;
    
    LostClientsClickListener(StatisticsFragment fragment, View view) {
		this.fragment = fragment;
        this.view = view;
    }
    
	@SuppressLint("NewApi")
	@Override
    public void onClick(final DialogInterface dialog, final int which) {
    	// The loading flag is read under the fragment's read lock; a load in progress makes the
    	// click return before anything else.
    	Lock memlock = fragment.lock.readLock();
        memlock.lock();
        if (fragment.loading) {
        	memlock.unlock();
            return;
        }
        memlock.unlock();
		dialog.dismiss();

        String startSel = ((EditText) view.findViewById(R.id.data_start)).getText().toString();
        String startHour = ((EditText) view.findViewById(R.id.ora_start)).getText().toString();
        // An empty date or time field ends the click without a load, after the dialog was already
        // dismissed.
        if (startSel.equals("") || startHour.equals(""))
        	return;
        
        String stopSel = ((EditText) view.findViewById(R.id.data_stop)).getText().toString();
        String stopHour = ((EditText) view.findViewById(R.id.ora_stop)).getText().toString();
        if (stopSel.equals("") || stopHour.equals(""))
        	return;
        
    	// Fields are joined with a space to fit this pattern, e.g. "05.03.2020" and "14:30:00"
    	// give "05.03.2020 14:30:00". Both dates are parsed before either is stored, so a parse
    	// failure leaves the fragment's range unchanged.
    	SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", java.util.Locale.ENGLISH);
    	Date startDate, stopDate;
    	try {
			startDate = formatter.parse(startSel + " " + startHour);
	    	stopDate = formatter.parse(stopSel + " " + stopHour);
	    	fragment.startDate = startDate;
	    	fragment.stopDate = stopDate;
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
    	
    	String filtru = ((EditText) view.findViewById(R.id.edit_filtru)).getText().toString();
    	// A cap of 1000 is kept when the filter text is empty or not a number; e.g. "250" gives
    	// 250.
    	int nrClients = 1000;
    	try {
    		nrClients = Integer.parseInt(filtru);
    	} catch (final Exception e) {}
        
    	// From Honeycomb on, the task runs on the shared thread pool instead of the default
    	// executor; older versions use plain execute.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final StatisticsLoadTask task2 = new StatisticsLoadTask(fragment, false, startDate, stopDate, nrClients);
            task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	} else {
            final StatisticsLoadTask task2 = new StatisticsLoadTask(fragment, false, startDate, stopDate, nrClients);
            task2.execute();
    	}
	}
}
