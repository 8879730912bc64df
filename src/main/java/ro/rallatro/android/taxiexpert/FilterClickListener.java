/*
 * Handles the filter dialog's confirm button. It gives up while the owner is loading, then reads
 * four date and time fields from the dialog view. Both intervals are parsed into Dates and stored
 * on the owner, and a LoadHistoryTask then starts with the interval and the free-text filter.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;

class FilterClickListener implements DialogInterface.OnClickListener {
	final HistoryFragment owner;
	private final View filterView;
	
	FilterClickListener(HistoryFragment owner, View filterView) {
	        this.owner=owner;
            this.filterView=filterView;
    }

	 @SuppressLint("NewApi")
     @Override
     public void onClick(DialogInterface dialog, int id) {

         // The read lock only guards the read of the flag. Because dismiss comes after it,
         // returning here leaves the dialog open.
         Lock mWriteLock = owner.lock.readLock();
         mWriteLock.lock();
         try {
                 if (owner.loading) return;
         } finally {
                 mWriteLock.unlock();
         }

     	dialog.dismiss();

             String startDate = ((EditText) filterView.findViewById(R.id.data_start)).getText().toString();
             String startTime = ((EditText) filterView.findViewById(R.id.ora_start)).getText().toString();
             // An empty start or stop field ends the click with the dialog already closed and no
             // load started.
             if (startDate.equals("") || startTime.equals("")) return;

             String stopDate = ((EditText) filterView.findViewById(R.id.data_stop)).getText().toString();
             String stopTime = ((EditText) filterView.findViewById(R.id.ora_stop)).getText().toString();
             if (stopDate.equals("") || stopTime.equals("")) return;

             // A date field in dd.MM.yyyy and a time field in HH:mm:ss are joined by a space.
             // These are the same formats onOptionsItemSelected uses to fill the fields, so the
             // text it writes parses back unchanged.
             SimpleDateFormat simpleFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ENGLISH);

             Date startDt, stopDt;

             // 1. Dacă datele care trebuie filtrate sunt corecte
             try {
        	 
                         startDt = simpleFormat.parse(startDate + " "
                                         + startTime);
                         stopDt = simpleFormat.parse(stopDate + " "
                                         + stopTime);
                         // The owner's dates change only when both values parse, so the next
                         // filter dialog opens with this interval. A parse failure leaves the
                         // dates as they were and starts no load.
                         owner.startDate = startDt;
                         owner.stopDate = stopDt;
                 } catch (ParseException e) {
                         e.printStackTrace();
                         return;
                 }

     		
     		// The free-text filter is passed as typed, including when it is empty.
     		String filter = ((EditText)filterView.findViewById(R.id.edit_filtru)).getText().toString();

             // Incepe încărcarea pe fir
             if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                     // Multi threaded
                     new LoadHistoryTask(owner, startDt, stopDt, filter).executeOnExecutor(
                                     AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
             else
                     // Single threaded
                     new LoadHistoryTask(owner, startDt, stopDt, filter).execute(new Void[0]);
             
     }
}
