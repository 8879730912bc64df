/*
 * Runs a panic alert as an AsyncTask tied to its dialog. onPreExecute reads a GPS fix, marks
 * panicActive under the fragment's panicWriteLock, hides the panic layout and shows a dialog with
 * an elapsed-time clock. The background loop raises the panic on the server. Once per second it
 * then checks whether the dispatcher has cleared the alert and, for clients, sends the location,
 * publishing a counter that drives the clock. When stopped through cancelPanic or by cancellation
 * it lowers the panic again, and finishPanic or handleCancel then clear the shared flags and stop
 * GPS.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;

class PanicTask extends AsyncTask implements DialogInterface.OnDismissListener {
    final MapFragment mapFragment;
    /**
     * dialog and dialogView are built in onPreExecute and stay null if the fragment was already
     * detached, which handleCancel allows for.
     */
    AlertDialog dialog;
    View dialogView;
    boolean online = false;
    Date startTime = null;
    /**
     * Holds the value of the latest setPanic call: null after a failed request, a positive value
     * while the panic is on, and 0 or -1 for the refusals reported in finishPanic.
     */
    Integer status = null;
    boolean cancelledByDispatcher = false;
    /**
     * Set by cancelPanic and read by the loop, both under panicWriteLock.
     */
    boolean stopped = false;
    GPSTracker locator = null;
    /**
     * Refreshed on the UI thread on every progress update and read by the background loop when it
     * sends a client location.
     */
    Location location = null;

    public PanicTask(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @SuppressLint({"InflateParams", "NewApi"})
    protected void onPreExecute() {
        // Without an activity there is nothing to show. doInBackground still runs but does nothing
        // because online stays false, and onCancelled then finds dialog and locator null.
        if (mapFragment.getActivity() == null) {
            cancel(true);
            return;
        }

        locator = new GPSTracker(mapFragment.getActivity(), false);
        location = locator.getLocation();
        if (location == null) {
            final Toast toast = Toast.makeText(
                    mapFragment.getActivity(),
                    "Activați funcția de localizare a dispozitivului pentru a putea fi " +
                            "reperat mai ușor.",
                    Toast.LENGTH_LONG);
            toast.show();

            //hide the toast after five seconds
            CountDownTimer toastCountDown;
            // PanicCountdown cancels the long toast after 5000 ms; its 1000 ms ticks do nothing.
            toastCountDown = new PanicCountdown(this, 5000, 1000, toast);
            toastCountDown.start();
        }

        // An already set startTime is kept, so the clock counts from the first time it was set.
        if (null == startTime) {
            startTime = Calendar.getInstance().getTime();
        }

        Lock panicWriteLock = mapFragment.panicWriteLock.writeLock();
        panicWriteLock.lock();
        mapFragment.panicActive = true;
        panicWriteLock.unlock();

        final LinearLayout panicLayout = mapFragment.rootView.findViewById(R.id.panicLayout);
        panicLayout.setVisibility(View.GONE);

        online = DispatchClient.isNetworkAvailable(mapFragment.getActivity().getApplicationContext(), true);

        //instantiate custom dialog
        LayoutInflater inflater = mapFragment.getActivity().getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_urgenta, null);

        //create a builder for the alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mapFragment.getActivity());
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        //drivers cannot dismiss the panic dialog
        if (MainActivity.appSettings.userType.equals("driver")) {
            dialog.setCancelable(false);
        }
        else {
            dialog.setCancelable(true);
        }
        final TextView txtTimeout = dialogView.findViewById(R.id.timeout);
        txtTimeout.setText("00:00:00");
        dialog.setOnKeyListener(new EmergencyKeyListener(this));
        dialog.show();
        FontHelper.applyFont(mapFragment.getActivity().getApplicationContext(), dialog.getWindow().getDecorView());
    }

    protected Integer runPanicLoop(Integer... params) {
        // params[0] is the starting counter and must be passed to execute; the same value comes
        // back unchanged when offline or when the server refuses the panic.
        int cntProgress = params[0];
        if (online) {
            MainActivity.trackingPolicy.clearSession();
            Lock panicWriteLock = mapFragment.panicWriteLock.writeLock();
            if (null != MainActivity.authToken) {
                status = MainActivity.trackingPolicy.setPanic(
                        MainActivity.authToken,
                        MainActivity.appSettings.userType,
                        (short) 1);
            }

            //if the first try failed, generate a new token
            if (null == status) {
                if (MainActivity.appSettings.userType.equals("client")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                } else if (MainActivity.appSettings.userType.equals("driver")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                } else if (MainActivity.appSettings.userType.equals("supervizor")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                }

                status = MainActivity.trackingPolicy.setPanic(
                        MainActivity.authToken,
                        MainActivity.appSettings.userType,
                        (short) 1);
            }

            // The loop only runs when setPanic reported a positive value; 0, -1 or a second null
            // skip straight to the return, leaving status for finishPanic to report.
            if ((status != null) && (status > 0)) {
                Integer result = null;
                LocalDatabase sendResult = null;

                while (true) {
                    panicWriteLock.lock();
                    boolean forceStop = stopped;
                    panicWriteLock.unlock();
                    // Stop requests are checked once per pass, so cancelPanic or cancel takes
                    // effect within about one second; cancel(true) also interrupts the sleep,
                    // which is caught so the loop comes back here.
                    if (isCancelled() || forceStop) {
                        break;
                    }

                    if (null != MainActivity.authToken) {
                        result = MainActivity.trackingPolicy.fetchPanic(
                                MainActivity.authToken,
                                MainActivity.appSettings.userType);
                        // A fetchPanic result of 0 means the dispatcher ended the alert: the flag
                        // is set under the lock and the method returns at once, without the
                        // lowering setPanic call below.
                        if (result != null && result == 0) {
                            panicWriteLock.lock();
                            cancelledByDispatcher = true;
                            panicWriteLock.unlock();
                            return cntProgress;
                        }
                        if (MainActivity.appSettings.userType.equals("client")) {
                            if (location != null) {
                                sendResult = MainActivity.trackingPolicy.fetchInsertClientLocation(
                                        MainActivity.authToken,
                                        location.getLatitude(),
                                        location.getLongitude());
                            }
                            else {
                                sendResult = MainActivity.trackingPolicy.fetchInsertClientLocation(
                                        MainActivity.authToken,
                                        null,
                                        null);
                            }
                        }
                    }

                    // When both a panic state and a send result are present, the counter advances
                    // and the loop waits one second. Otherwise the role's token is regenerated,
                    // and the counter still advances so the clock keeps moving.
                    if ((result != null) && (sendResult != null)) {
                        cntProgress++;
                        publishProgress(new Integer[]{cntProgress});

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    if (MainActivity.appSettings.userType.equals("client")) {
                        MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                    }
                    else if (MainActivity.appSettings.userType.equals("driver")) {
                        MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                    }
                    else if (MainActivity.appSettings.userType.equals("supervizor")) {
                        MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                    }
                    cntProgress++;
                    publishProgress(new Integer[]{cntProgress});

                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Reached only after a stop or cancel: lowers the panic with the current token
                // and, if that returns null, retries once with a new token for the role.
                if (null != MainActivity.authToken) {
                    status = MainActivity.trackingPolicy.setPanic(
                            MainActivity.authToken,
                            MainActivity.appSettings.userType,
                            (short) 0);
                }

                //if the first try failed, generate a new token
                if (null == status) {
                    if (MainActivity.appSettings.userType.equals("client")) {
                        MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                    } else if (MainActivity.appSettings.userType.equals("driver")) {
                        MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                    } else if (MainActivity.appSettings.userType.equals("supervizor")) {
                        MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                    }

                    status = MainActivity.trackingPolicy.setPanic(
                            MainActivity.authToken,
                            MainActivity.appSettings.userType,
                            (short) 0);
                }
            }
        } // end if (online)
        return cntProgress;
    }

    /**
     * Only sets the flag; the background loop notices it on its next pass.
     */
    public void cancelPanic() {
        Lock panicWriteLock = mapFragment.panicWriteLock.writeLock();
        panicWriteLock.lock();
        stopped = true;
        panicWriteLock.unlock();
    }

    /**
     * Runs on the UI thread. Clears the static panicTask and the flags under the lock, then stops
     * GPS updates; the dialog and the messages are skipped when the fragment is detached.
     */
    protected void finishPanic(Integer result) {
        Lock panicWriteLock = mapFragment.panicWriteLock.writeLock();
        panicWriteLock.lock();
        MapFragment.panicTask = null;
        mapFragment.panicActive = false;
        mapFragment.refreshBusy = false;
        panicWriteLock.unlock();
        locator.stopListening();

        // Shared state is cleared before this check, so a detached fragment is not left with
        // panicActive set.
        if (mapFragment.getActivity() == null) {
            return;
        }
        dialog.dismiss();

        if (cancelledByDispatcher) {
            MainActivity.showInfoDialog(
                    mapFragment.getActivity(),
                    "Dispecerul a anulat starea de urgență",
                    null);
        }
        // status holds the latest setPanic result; 0 and -1 are refusals explaining why no alert
        // ran, e.g. a refused first setPanic skips the loop and lands here.
        if (status != null) {
            if (status == 0) {
                Toast.makeText(
                        mapFragment.getActivity(),
                        "Funcția \"Buton de panică\" a fost dezactivată pentru dumneavoastră " +
                                "datorită utilizării acesteia în alte scopuri decât cel pentru " +
                                "care a fost proiectat.",
                        Toast.LENGTH_LONG).show();
            } else if (status == -1) {
                Toast.makeText(
                        mapFragment.getActivity(),
                        String.format(
                                "Funcția \"Buton de panică\" este dezactivată momentan" +
                                        " la compania de taxi \"%s\".",
                                mapFragment.getResources().getString(R.string.app_name)),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    protected void updateTimer(Integer... progress) {
        location = locator.getLocation();
        // Elapsed milliseconds are formatted as a UTC time of day, so 3725000 ms since startTime
        // shows as 01:02:05.
        long different = Math.abs(Calendar.getInstance().getTime().getTime() - startTime.getTime());
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(tz);
        String timeString = sdf.format(new Date(different));
        TextView txtTimeout = dialogView.findViewById(R.id.timeout);
        txtTimeout.setText(timeString);
        super.onProgressUpdate(progress);
    }

    @SuppressLint("NewApi")
    protected void handleCancel(Integer result) {
        Lock panicWriteLock = mapFragment.panicWriteLock.writeLock();
        // dialog and locator are null when onPreExecute cancelled early because no activity was
        // attached.
        if (dialog != null) {
            dialog.dismiss();
        }
        panicWriteLock.lock();
        MapFragment.panicTask = null;
        mapFragment.panicActive = false;
        mapFragment.refreshBusy = false;
        panicWriteLock.unlock();
        if (locator != null) {
            locator.stopListening();
        }
        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            super.onCancelled(result);
        }
    }

    public void onDismiss(DialogInterface dialog) {
        // AsyncTask is no longer necessary
        cancel(true);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return runPanicLoop((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        finishPanic((Integer) result);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        updateTimer((Integer[]) values);
    }

    @Override
    protected void onCancelled(Object result) {
        handleCancel((Integer) result);
    }
}
