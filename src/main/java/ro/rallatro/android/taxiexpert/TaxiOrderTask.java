/*
 * Places or resumes a taxi order on the server and follows it until it ends, as an AsyncTask.
 * onPreExecute registers the task on the activity and builds the order dialog. doInBackground runs
 * findTaxi, which polls the order about once a second and publishes a tick for each successful
 * poll. onProgressUpdate hands each tick to updateCountdown, which redraws the dialog, and
 * onPostExecute hands the final count to showResult. The polling thread, the UI callbacks and the
 * dialog listeners share the outcome flags, state, status and fleetInfo, and always touch them
 * under the activity's stateLock write lock.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;

/**
 * The execute argument params[0] seeds the tick counter. Each progress value is the running tick
 * count, and the result is the last count reached. Dismissing the dialog given as this listener
 * cancels the task.
 */
class TaxiOrderTask extends AsyncTask<Integer, Integer, Integer> implements DialogInterface.OnDismissListener {
    /**
     * The owning screen; it supplies the lock, the views and the notification helpers that every
     * phase uses.
     */
    final MainActivity activity;
    String pickupAddress;
    String destinationAddress;
    int passengerCount;
    String comment;
    String phone;
    double latitude;
    double longitude;
    String clientName;

    /**
     * Inflated in onPreExecute; updateCountdown looks up every detail view in it, so it must not
     * be null by the first tick.
     */
    View dialogView;
    /**
     * The order dialog. Its accept button is enabled, blinked or hidden by updateCountdown
     * according to state.
     */
    AlertDialog progressDialog;
    /**
     * Read once in onPreExecute; when false, findTaxi skips all server work and returns its
     * starting count.
     */
    boolean hasConnection = false;
    /**
     * Non-null after the first "no taxi" prompt, which keeps updateCountdown from building a
     * second one while it stays set.
     */
    AlertDialog noTaxiDialog = null;
    /**
     * Filled from the resume constructor's enableRestart. Together with scheduled, it decides
     * whether findTaxi only fetches one status and whether the dialog starts hidden.
     */
    boolean asap = false;
    /**
     * Read under the lock at the top of each polling pass; true ends the loop. findTaxi clears it
     * for a state 5 while notifyOnDecline holds, and when the cancel branch picks state 10.
     */
    boolean assigned = false;
    /**
     * Set when the server reports a cancelled or unhonoured order, or when the cancel branch picks
     * state 9. showResult checks it first.
     */
    boolean cancelledByDispatcher = false;
    /**
     * Set when the server reports the order honoured; showResult then offers feedback.
     */
    boolean honored = false;
    /**
     * Lets a state 5 clear assigned and show the decline toast. updateCountdown turns it off after
     * one toast and turns it back on for any other state.
     */
    boolean notifyOnDecline = true;
    /**
     * When true, the next polling pass sends state 1 for the order and then clears this flag.
     */
    boolean restartRequested = false;
    /**
     * The last reply from updateOrderTake. A null reply triggers one retry with a fresh token.
     */
    String response = null;
    /**
     * The result of the assigned-indicative lookup. Its vehicles and drivers maps fill the
     * dialog's car and driver rows.
     */
    LocalDatabase fleetInfo = null;
    /**
     * The latest order status from the server. Its order field becomes state, and index and flags
     * give the car number and the minutes shown.
     */
    Shift status = null;
    /**
     * The current order state as a short code; it stays -1 until the loop or a server status sets
     * it.
     */
    short state = -1;
    /**
     * Null until createOrder succeeds. The resume constructor sets it, so findTaxi skips creating
     * the order and only resets the outcome flags.
     */
    Integer orderId = null;
    /**
     * Created in updateCountdown for states 2, 3 and 12; later states clear it from the accept
     * button.
     */
    Animation blinkAnimation = null;
    /**
     * Passed unchanged to createOrder.
     */
    int lastState = -1;
    short zone = -1;
    /**
     * The start of the elapsed-time display. onPreExecute sets it if it is null, and showResult
     * resets it when a car is assigned.
     */
    Date startTime = null;
    boolean scheduled = false;

    /**
     * Runs on the background thread. It makes sure the order exists, then loops, each pass taking
     * one of four branches: restart, assigned, cancelled or poll. Each server call that yields
     * null is retried once with a token fetched for the user type. The branch taken, the network
     * replies and the flags set by the UI side decide when it stops. Only the poll branch calls
     * publishProgress and sleeps.
     */
    protected Integer findTaxi(Integer... params) {
        // The caller must pass at least one value; an empty argument list throws here.
        int count = params[0];

        if (hasConnection) {
            // Each group of server calls starts with clearSession.
            MainActivity.trackingPolicy.clearSession();
            // The lock object is fetched once here, but every use below locks and unlocks it
            // around short reads and writes. No server call is made while it is held.
            Lock lock = activity.stateLock.writeLock();
            // With a token, this either creates the order or, for a resumed order, resets the
            // outcome flags. Without a token neither happens, and the block below fetches a token
            // first.
            if (MainActivity.authToken!=null)
                if(orderId==null) {
                    //trimite comanda la server
                    orderId = MainActivity.trackingPolicy
                            .createOrder(MainActivity.authToken,
                                    pickupAddress, destinationAddress,
                                    passengerCount, comment, phone, latitude,
                                    longitude, lastState, zone, clientName);
                } else {
                    lock.lock();
                    // For a resumed order that has both asap and scheduled set, assigned starts
                    // out true, so the first pass goes straight to the assigned branch.
                    if(asap && scheduled)
                        assigned = true;
                    else
                        assigned = false;
                    cancelledByDispatcher = false;
                    honored = false;
                    lock.unlock();
                }
            // Reached when there was no token or createOrder returned null. The token is replaced
            // by the one matching the user type ("client", "driver" or "supervizor"), and creation
            // is tried once more. Any other user type keeps the old token. If this also returns
            // null, orderId stays null, the loop is skipped, and count comes back unchanged.
            if(orderId==null) {
                if(MainActivity.appSettings.userType.equals("client"))
                    MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                else if(MainActivity.appSettings.userType.equals("driver"))
                    MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                else if(MainActivity.appSettings.userType.equals("supervizor"))
                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                //trimite comanda la server
                orderId = MainActivity.trackingPolicy
                        .createOrder(MainActivity.authToken,
                                pickupAddress, destinationAddress,
                                passengerCount, comment, phone, latitude,
                                longitude, lastState, zone, clientName);
            }

            // A local that shadows the field. The field gets a new value only inside the locked
            // sections below, so the UI thread never sees a half-updated reference.
            Shift status = null;
            LocalDatabase assignedIndicative = null;

            if (orderId != null) {
                // Leaves only through a break or an exception. A failed status fetch uses continue
                // and starts the next pass after one second.
                while (true) {
                    //citește starea curentă a comenzii
                    lock.lock();
                    boolean cancelled = cancelledByDispatcher;
                    boolean wasAssigned = assigned;
                    short origState = state;
                    boolean restart = restartRequested;
                    lock.unlock();

                    // Takes priority over every other branch. State 1 is sent as the restarted
                    // state, and the flag is cleared only after the send. The loop then carries
                    // on, so the next pass falls into the poll branch unless another flag is now
                    // set.
                    if(restart) {
                        lock.lock();
                        state = 1; //restartează comanda
                        lock.unlock();

                        //trimite comanda la server cu starea corespunzătoare
                        MainActivity.trackingPolicy.clearSession();
                        if (MainActivity.authToken != null) {
                            response = MainActivity.trackingPolicy.updateOrderTake(
                                    MainActivity.authToken, MainActivity.appSettings.userType, orderId, (short)1);
                        }
                        if (response == null) {
                            if(MainActivity.appSettings.userType.equals("client"))
                                MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                            else if(MainActivity.appSettings.userType.equals("driver"))
                                MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                            else if(MainActivity.appSettings.userType.equals("supervizor"))
                                MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();

                            response = MainActivity.trackingPolicy.updateOrderTake(
                                    MainActivity.authToken, MainActivity.appSettings.userType, orderId, (short)1);
                        }

                        lock.lock();
                        restartRequested = false;
                        lock.unlock();
                    } else if (wasAssigned) {
                        lock.lock();
                        state = 8;
                        lock.unlock();
                        // For a resumed asap and scheduled order, no state is sent. One status is
                        // fetched, with a retry on null, and the loop ends, so showResult has the
                        // car number and minutes to show.
                        if (asap && scheduled) {
                            //obtine status-ul comenzii de la server
                            if (MainActivity.authToken != null) {
                                status = MainActivity.trackingPolicy.fetchOrderStatus(
                                        MainActivity.authToken, MainActivity.appSettings.userType, orderId);
                            }
                            if (status == null) {
                                if (MainActivity.appSettings.userType.equals("client"))
                                    MainActivity.authToken = MainActivity.trackingPolicy
                                            .getSessionToken();
                                else if (MainActivity.appSettings.userType.equals("driver"))
                                    MainActivity.authToken = MainActivity.trackingPolicy
                                            .getIndicativToken();
                                else if (MainActivity.appSettings.userType.equals("supervizor"))
                                    MainActivity.authToken = MainActivity.trackingPolicy
                                            .getSupervizorToken();

                                status = MainActivity.trackingPolicy.fetchOrderStatus(
                                        MainActivity.authToken, MainActivity.appSettings.userType, orderId);
                            }
                            lock.lock();
                            this.status = status;
                            lock.unlock();
                            break;
                        }
                        //trimite starea acceptată la server
                        MainActivity.trackingPolicy.clearSession();
                        if (MainActivity.authToken != null) {
                            response = MainActivity.trackingPolicy.updateOrderTake(
                                    MainActivity.authToken, MainActivity.appSettings.userType, orderId, (short)8);
                        }
                        if (response == null) {
                            if (MainActivity.appSettings.userType.equals("client"))
                                MainActivity.authToken = MainActivity.trackingPolicy
                                        .getSessionToken();
                            else if (MainActivity.appSettings.userType.equals("driver"))
                                MainActivity.authToken = MainActivity.trackingPolicy
                                        .getIndicativToken();
                            else if (MainActivity.appSettings.userType.equals("supervizor"))
                                MainActivity.authToken = MainActivity.trackingPolicy
                                        .getSupervizorToken();

                            response = MainActivity.trackingPolicy.updateOrderTake(
                                    MainActivity.authToken, MainActivity.appSettings.userType, orderId, (short)8);
                        }
                        break;
                    }
                    else if(isCancelled() || cancelled) {
                        //anuleaza comanda cu notificarea serverului
                        lock.lock();
                        // The outcome depends on the state seen at the top of the pass. For
                        // example, origState 2 gives 10: both flags are cleared and the loop goes
                        // on. origState 0 gives 9: cancelledByDispatcher is set and the loop ends.
                        // If isCancelled() still holds on the next pass, origState is then 10, so
                        // that pass picks 9 and stops.
                        final short dispatcherState = (origState==2 || origState==3)?(short)10:(short)9;
                        if (dispatcherState == 9) {
                            cancelledByDispatcher = true;
                        } else {
                            //oferta a fost refuzată; căutarea continuă
                            cancelledByDispatcher = false;
                            assigned = false;
                        }
                        state = dispatcherState;
                        lock.unlock();
                        String resp = null;
                        //trimite starea comenzii la server
                        if (MainActivity.authToken != null) {
                            resp = MainActivity.trackingPolicy.updateOrderTake(
                                    MainActivity.authToken, MainActivity.appSettings.userType, orderId, dispatcherState);
                        }
                        // The retry's reply is not kept. The state set above stands whatever the
                        // server answered.
                        if(resp==null) {
                            if (MainActivity.appSettings.userType.equals("client"))
                                MainActivity.authToken = MainActivity.trackingPolicy
                                        .getSessionToken();
                            else if (MainActivity.appSettings.userType.equals("driver"))
                                MainActivity.authToken = MainActivity.trackingPolicy
                                        .getIndicativToken();
                            else if (MainActivity.appSettings.userType.equals("supervizor"))
                                MainActivity.authToken = MainActivity.trackingPolicy
                                        .getSupervizorToken();

                            MainActivity.trackingPolicy
                                    .updateOrderTake(MainActivity.authToken, MainActivity.appSettings.userType,
                                            orderId, dispatcherState);
                        }
                        // Only state 10 keeps polling; state 9 ends the task.
                        if (state != 10)
                            break;
                    } else {
                        //obtine status-ul comenzii de la server
                        if (MainActivity.authToken != null) {
                            status = MainActivity.trackingPolicy.fetchOrderStatus(
                                    MainActivity.authToken, MainActivity.appSettings.userType, orderId);
                        }
                        // When no status arrives, the token is refreshed and the pass is retried
                        // after one second. Nothing is published, so count does not grow.
                        if(status == null) {
                            if (MainActivity.appSettings.userType.equals("client"))
                                MainActivity.authToken = MainActivity.trackingPolicy
                                        .getSessionToken();
                            else if (MainActivity.appSettings.userType.equals("driver"))
                                MainActivity.authToken = MainActivity.trackingPolicy
                                        .getIndicativToken();
                            else if (MainActivity.appSettings.userType.equals("supervizor"))
                                MainActivity.authToken = MainActivity.trackingPolicy
                                        .getSupervizorToken();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {e.printStackTrace();}
                            continue;
                        }
                        lock.lock();
                        this.status = status;
                        if(status!=null) {
                            // The server's order code becomes the local state, which
                            // updateCountdown and showResult then read.
                            state = status.order;
                            // These three status names end the loop. A cancelled or unhonoured
                            // order sets cancelledByDispatcher, and an honoured one sets honored.
                            // The lock is released before each break, since the shared unlock
                            // below is skipped.
                            if(status.name.equals("anulată") ||
                                    status.name.equals("neonorată")) {
                                cancelledByDispatcher = true;
                                lock.unlock();
                                break;
                            } else if(status.name.equals("onorată")) {
                                honored = true;
                                lock.unlock();
                                break;
                            }

                            // A state 5 clears assigned only while notifyOnDecline is on. After
                            // updateCountdown has shown its toast and switched that off, a
                            // repeated 5 leaves assigned alone.
                            if(state==5 && notifyOnDecline) {
                                //șoferul a renunțat; comanda nu mai este alocată
                                assigned = false;
                            }
                        }
                        lock.unlock();
                        // The car and driver details are looked up each pass with the same
                        // one-retry rule. A null result clears fleetInfo, and the dialog goes back
                        // to its spinners.
                        if (MainActivity.authToken != null) {
                            assignedIndicative = MainActivity.trackingPolicy
                                    .fetchAssignedIndicative(MainActivity.authToken, orderId);
                        }
                        if(assignedIndicative==null) {
                            if (MainActivity.appSettings.userType.equals("client"))
                                MainActivity.authToken = MainActivity.trackingPolicy
                                        .getSessionToken();
                            else if (MainActivity.appSettings.userType.equals("driver"))
                                MainActivity.authToken = MainActivity.trackingPolicy
                                        .getIndicativToken();
                            else if (MainActivity.appSettings.userType.equals("supervizor"))
                                MainActivity.authToken = MainActivity.trackingPolicy
                                        .getSupervizorToken();

                            assignedIndicative = MainActivity.trackingPolicy
                                    .fetchAssignedIndicative(MainActivity.authToken, orderId);
                        }
                        lock.lock();
                        fleetInfo = assignedIndicative;
                        lock.unlock();
                        // count goes up once for each successful poll, and each poll is followed
                        // by a one-second sleep, so the value works roughly as seconds. For
                        // example, starting from 0, the third successful poll publishes 3.
                        this.publishProgress(++count);

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // This is the number of ticks published, added to params[0].
        return count;
    }

    /**
     * Runs on the UI thread with the last tick count. The flags are checked in a fixed order
     * (cancelled, then honoured, then assigned), the dialog closes, and the matching message or
     * notification is shown. If getSupportActionBar() returns null, nothing here runs, and
     * orderTask and requestInFlight stay as they are.
     */
    protected void showResult(Integer count) {
        if(null!=activity.getSupportActionBar()) {
            // Stops the blinking that updateCountdown may have started on the accept button.
            progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).clearAnimation();
            MainActivity.viewPager.setCurrentItem(MainActivity.mapTabIndex, true);
            // The message depends on the final state. Any state not listed leaves it empty. State
            // 12 also needs a non-null status for its car number.
            String statusEnding = "";
            if(state==0) //netratat
                statusEnding = "Comanda nu a fost preluată";
            else if(state==4) //refuzat
                statusEnding = "Șoferul a refuzat comanda";
            else if(state==5)
                statusEnding = "Șoferul a renunțat la comandă";
            else if(state==6)
                statusEnding = "Șoferul a anulat comanda";
            else if(state==12) //onorată
                statusEnding = String.format(Locale.ENGLISH,
                        "Comanda a fost onorată de mașina cu indicativul <big>%d</big>",
                        status.index);
            else if (state == 7)
                statusEnding = "Șoferul a anulat comanda";
            else if (state == 11) //anulat dispecer
                statusEnding = "Dispecerul a anulat comanda";
            Lock lock = activity.stateLock.writeLock();
            // When none of the three flags is set, no branch runs: the dialog is left as it is,
            // and only the shared references below are cleared.
            if(cancelledByDispatcher) {
                progressDialog.dismiss();
                MainActivity.pendingCount = null;
                activity.cancelNotificationAndRefresh(orderId);
                MainActivity.showInfoDialog(activity, statusEnding, null);
            } else if(honored) {
                progressDialog.dismiss();
                MainActivity.pendingCount = null;
                activity.cancelNotificationAndRefresh(orderId);
                lock.lock();
                MainActivity.orderTask = null;
                activity.requestInFlight = false;
                lock.unlock();
                // The FeedbackChoiceDialog listener receives this task once the message is shown.
                MainActivity.showInfoDialog(activity, statusEnding, new FeedbackChoiceDialog(this));
            } else if (assigned) {
                // The server helper's error flag decides between the arrival flow and a toast
                // carrying its last error.
                if(!MainActivity.trackingPolicy.hasError()) {
                    lock.lock();
                    // Only a positive order id starts the arrival notification, which is given the
                    // car number, the minutes and the start time. Otherwise any pending
                    // notification is cancelled.
                    int lastOrderId = orderId.intValue();
                    lock.unlock();
                    if(lastOrderId>0) {
                        //declanseaza anuntul de sosire taxi;
                        //foloseste indicativul stocat in status-ul comenzii
                        MainActivity.pendingCount = status.index;
                        activity.showTaxiArrivalNotification(Integer.valueOf(lastOrderId), status.index, status.flags, startTime);
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        MainActivity.pendingCount = null;
                        activity.cancelNotificationAndRefresh(orderId);
                    }

                    // For example, index 17 with flags 5 gives "...<big>17</big> va sosi în
                    // <big>5</big> minute". Index 17 with null flags gives the "imediat" text, and
                    // a null index gives the generic sentence.
                    String infoText = (status.index!=null)?
                            ((status.flags!=null)?
                                    String.format(Locale.ENGLISH,
                                        "Mașina cu indicativul <big>%d</big> va sosi în <big>%d</big> minute",
                                        status.index, status.flags) :
                                            String.format(Locale.ENGLISH,
                                        "Mașina cu indicativul <big>%d</big> va sosi imediat", status.index))
                        : "O mașină va sosi în cel mai scurt timp";

                    // The receiver is registered for the same action the pending broadcast
                    // carries. The alarm then fires it once, 5 seconds (5*1000 ms) after now on
                    // the elapsed-time clock, and wakes the device if needed.
                    activity.registerReceiver(activity.comandaReceiver,
                            new IntentFilter("ro.rallatro.android.taxiexpert.ComandaEvent"));
                    activity.alarmIntent = PendingIntent.getBroadcast(activity, 0,
                            new Intent("ro.rallatro.android.taxiexpert.ComandaEvent"),
                            0);
                    activity.alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                    activity.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime()+5*1000, activity.alarmIntent);
                    MainActivity.showInfoDialog(activity, infoText, null);
                } else {
                    progressDialog.dismiss();
                    MainActivity.pendingCount = null;
                    activity.cancelNotificationAndRefresh(orderId);
                    Toast.makeText(activity.getApplicationContext(), MainActivity.trackingPolicy.getLastError(), Toast.LENGTH_LONG).show();
                }
            }
            // Clears the task registration and the in-flight flag for every outcome. The honoured
            // branch has already done this, so repeating it is harmless.
            lock.lock();
            MainActivity.orderTask = null;
            activity.requestInFlight = false;
            lock.unlock();
            // For an assigned order, the countdown bar counts seconds up to the promised minutes.
            // For example, flags 5 gives a maximum of 5*60 = 300; null flags give 0. A failure to
            // reach the fragment is only printed, so the later steps still run.
            if(assigned && orderId!=null) {
                //seteaza countdown-ul
                try {
                    String tag = MainActivity.tabManager.makeFragmentTag(MainActivity.mapTabIndex);
                    MapFragment homeFragment =
                            (MapFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
                    if (null != homeFragment) {
                        homeFragment.showViewByIdFast(R.id.seekbar);
                        SeekBar seekBar = (SeekBar)homeFragment.findView(R.id.seekbar);
                        if(null!=seekBar) {
                            seekBar.setMax(null != status.flags ? status.flags.shortValue() * 60 : 0);
                            seekBar.setProgress(0);
                        }
                    }
                } catch (Exception e) {System.out.println(e.toString());}
                // The new start time is what submitOrderAtTime receives, along with the order id
                // and the pickup address.
                startTime = Calendar.getInstance().getTime();
                activity.submitOrderAtTime(orderId.intValue(), pickupAddress, startTime, Boolean.valueOf(true), Boolean.valueOf(false));
            }
        }
    }

    @SuppressLint("NewApi")
    protected void onCancelledCompat(Integer result) {
        if (Build.VERSION.SDK_INT > 9)
            super.onCancelled(result);
    }

    /**
     * Runs on the UI thread once per published tick. It moves the seek bar, updates the elapsed
     * time, sets up the buttons for the current state, and fills or hides the car and driver rows
     * from fleetInfo.
     */
    protected void updateCountdown(Integer... values) {
        int count = values[0];
        try {
            String tag = MainActivity.tabManager.makeFragmentTag(MainActivity.mapTabIndex);
            MapFragment homeFragment =
                    (MapFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (null != homeFragment) {
                SeekBar seekBar = (SeekBar)homeFragment.findView(R.id.seekbar);
                // The progress moves only while the bar is on screen; showResult is what reveals
                // it for an assigned order.
                if(null!=seekBar && seekBar.isShown())
                    seekBar.setProgress(count);
            }
        } catch (Exception e) {System.out.println(e.toString());}
        // The time since startTime, formatted in UTC so the local offset does not shift the clock.
        // For example, 125000 ms shows as "00:02:05". Because only the hour of the day is shown, a
        // day or more wraps around.
        final long timeoutMillis =
                Math.abs(Calendar.getInstance().getTime().getTime()-startTime.getTime())
                ;
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        df.setTimeZone(tz);
        String timeoutStr = df.format(new Date(timeoutMillis));

        TextView comandaTimeout = (TextView)dialogView.findViewById(R.id.comanda_timeout);
        comandaTimeout.setText(timeoutStr);

        Lock lock = activity.stateLock.writeLock();

        // The shared fields are copied in one locked step, so the whole redraw uses a single
        // consistent picture while the polling thread keeps writing.
        lock.lock();
        LocalDatabase fleetInfo = this.fleetInfo;
        Shift status = this.status;
        short state = this.state;
        boolean notifyContinue = notifyOnDecline;
        lock.unlock();

        final Button btnAcc = progressDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        final Button btnDecline = progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        // In these waiting states the accept button is visible but disabled. Once 180000 ms (3
        // minutes) have passed and no prompt exists yet, the user is asked whether to keep
        // searching, and both answers are handled by listeners given this task and the lock.
        if (state == 0 || state == 1 || state == 4 || state == 5 ||
                state == 10) {
            if(timeoutMillis>=180000 && noTaxiDialog==null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Nicio mașină de taxi nu este disponibilă în acest moment. " +
                        "Doriți să reluați căutarea unui taxi liber?")
                        .setPositiveButton("Da",
                                new ConfirmTimestampListener(this, lock))
                        .setNegativeButton("Nu", new SetFlagListener(this, lock))
                        .setTitle(activity.getResources().getString(R.string.app_name));
                noTaxiDialog = builder.create();
                noTaxiDialog.show();
                MainActivity.applyDialogStyle(activity, noTaxiDialog);
            }

            btnDecline.setText("Renunțare");

            if(null!=blinkAnimation)
                btnAcc.clearAnimation();
            btnAcc.setVisibility(View.VISIBLE);
            btnAcc.setEnabled(false);
            // On a state 5, any pending notification is cleared. The first time, the dialog is
            // shown again (it may have been hidden at start) and one toast appears. Writing false
            // back then stops the repeat until another state turns the flag on again.
            if(state==5){
                MainActivity.pendingCount = null;
                activity.cancelNotificationAndRefresh(orderId);
                if(notifyOnDecline) {
                    progressDialog.show();
                    notifyContinue = false;
                    Toast.makeText(activity.getApplicationContext(),
                            "Șoferul a renunțat la comandă.\n" +
                                    "Vă rugăm să așteptați până ce alt șofer preia comanda.",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                notifyContinue = true;
            }
        } else if(state == 3 || state == 2 || state==12) {
            notifyContinue = true;
            btnDecline.setText("Refuzare");
            btnAcc.setEnabled(true);
            blinkAnimation = new AlphaAnimation(1.0f, 0.3f);
            blinkAnimation.setDuration(500);
            blinkAnimation.setInterpolator(new LinearInterpolator());
            blinkAnimation.setRepeatCount(Animation.INFINITE);
            blinkAnimation.setRepeatMode(Animation.REVERSE);
            btnAcc.startAnimation(blinkAnimation);
        } else if(state == 8) {
            notifyContinue = true;
            btnAcc.setVisibility(View.GONE);
        }  else {
            notifyContinue = true;
            if(null!=blinkAnimation)
                btnAcc.clearAnimation();
            btnAcc.setEnabled(false);
        }
        // The updated notify flag is written back under the lock, because findTaxi reads it when
        // handling state 5.
        lock.lock();
        notifyOnDecline = notifyContinue;
        lock.unlock();

        // Only the first entry of the vehicles map is shown, since the loop breaks after one pass.
        // Which entry comes first depends on the map's iteration order.
        if ( (null!=fleetInfo && fleetInfo.vehicles.size() > 0) ) {
            //afișează doar primul vehicul
            for (Driver vehicle : (Collection<Driver>) fleetInfo.vehicles.values()) {
                TextView comandaIndicativ = (TextView)dialogView.findViewById(R.id.comanda_indicativ);
                if(comandaIndicativ.getVisibility()==View.GONE)
                    comandaIndicativ.setVisibility(View.VISIBLE);
                if(null!=vehicle.count)
                    comandaIndicativ.setText(Html.fromHtml("mașina <big>"+vehicle.count.toString()+"</big>"));
                else
                    comandaIndicativ.setText("");
                TextView indicativTimeout = (TextView)dialogView.findViewById(R.id.indicativ_timeout);
                if(indicativTimeout.getVisibility()==View.GONE)
                    indicativTimeout.setVisibility(View.VISIBLE);
                if(null!=status.flags)
                    indicativTimeout.setText(Html.fromHtml("în <big>"+Short.toString(status.flags.shortValue())+"</big> minute"));
                else
                    indicativTimeout.setText("");
                String driverDetails = "";
                // Example: name "A", phone "P" and plate "E" give "E, A P". With only a plate the
                // result is "E".
                if(TextUtils.isEmpty(vehicle.name)) {
                    if(!TextUtils.isEmpty(vehicle.phone))
                        driverDetails = vehicle.phone;
                } else {
                    if(!TextUtils.isEmpty(vehicle.phone))
                        driverDetails = vehicle.name+" "+vehicle.phone;
                    else
                        driverDetails = vehicle.name;
                }
                // The plate-like code goes in front of the name and phone, or stands alone when
                // there are none.
                if(!TextUtils.isEmpty(vehicle.code)) {
                    if(TextUtils.isEmpty(driverDetails))
                        driverDetails = vehicle.code;
                    else
                        driverDetails = vehicle.code + ", " + driverDetails;
                }
                TextView detaliiIndicativ = (TextView)dialogView.findViewById(R.id.detalii_indicativ);
                if(detaliiIndicativ.getVisibility()==View.GONE)
                    detaliiIndicativ.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(driverDetails))
                    detaliiIndicativ.setText(driverDetails);
                else
                    detaliiIndicativ.setText("");
                RatingBar ratingBar = (RatingBar)dialogView.findViewById(R.id.rating_indicativ);
                // The rating is set only while the bar is hidden, so later ticks never change the
                // first value shown.
                if(ratingBar.getVisibility()==View.GONE && null!=vehicle.rating) {
                    ratingBar.setRating(vehicle.rating);
                    ratingBar.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Once car data is present, its spinner is hidden. The else branch below does the
            // reverse, hiding every car row and showing the spinner until data arrives.
            final ProgressBar progressIndicativ = (ProgressBar)dialogView.findViewById(R.id.progressBar_indicativ);
            if(progressIndicativ.getVisibility()==View.VISIBLE)
                progressIndicativ.setVisibility(View.GONE);
        } else {
            TextView comandaIndicativ = (TextView)dialogView.findViewById(R.id.comanda_indicativ);
            if(comandaIndicativ.getVisibility()==View.VISIBLE)
                comandaIndicativ.setVisibility(View.GONE);
            TextView indicativTimeout = (TextView)dialogView.findViewById(R.id.indicativ_timeout);
            if(indicativTimeout.getVisibility()==View.VISIBLE)
                indicativTimeout.setVisibility(View.GONE);
            TextView detaliiIndicativ = (TextView)dialogView.findViewById(R.id.detalii_indicativ);
            if(detaliiIndicativ.getVisibility()==View.VISIBLE)
                detaliiIndicativ.setVisibility(View.GONE);
            RatingBar ratingBar = (RatingBar)dialogView.findViewById(R.id.rating_indicativ);
            if(ratingBar.getVisibility()==View.VISIBLE)
                ratingBar.setVisibility(View.GONE);
            final ProgressBar progressIndicativ = (ProgressBar)dialogView.findViewById(R.id.progressBar_indicativ);
            if(progressIndicativ.getVisibility()==View.GONE)
                progressIndicativ.setVisibility(View.VISIBLE);
        }

        // This loop has no break, so with several drivers the text rows end up showing the last
        // one iterated. The rating keeps the first non-null balance, as with the car rating above.
        if (null!=fleetInfo && fleetInfo.drivers.size() > 0) {
            for (UserProfile driver : (Collection<UserProfile>) fleetInfo.drivers.values()) {
                TextView comandaSofer = (TextView)dialogView.findViewById(R.id.comanda_sofer);
                if(comandaSofer.getVisibility()==View.GONE)
                    comandaSofer.setVisibility(View.VISIBLE);
                if(null!=driver.lastName)
                    comandaSofer.setText(driver.lastName);
                else
                    comandaSofer.setText("");
                TextView comandaVarsta = (TextView)dialogView.findViewById(R.id.comanda_varsta);
                if(comandaVarsta.getVisibility()==View.GONE)
                    comandaVarsta.setVisibility(View.VISIBLE);
                if(null!=driver.licence)
                    comandaVarsta.setText(driver.licence);
                else
                    comandaVarsta.setText("");

                TextView detaliiSofer = (TextView)dialogView.findViewById(R.id.detalii_sofer);
                if(detaliiSofer.getVisibility()==View.GONE)
                    detaliiSofer.setVisibility(View.VISIBLE);
                if(null!=driver.country)
                    detaliiSofer.setText(driver.country);
                else
                    detaliiSofer.setText("");
                RatingBar ratingBar = (RatingBar)dialogView.findViewById(R.id.rating_sofer);
                if(ratingBar.getVisibility()==View.GONE && null!=driver.balance) {
                    ratingBar.setRating(driver.balance);
                    ratingBar.setVisibility(View.VISIBLE);
                }
            }
            final ProgressBar progressSofer = (ProgressBar)dialogView.findViewById(R.id.progressBar_sofer);
            if(progressSofer.getVisibility()==View.VISIBLE)
                progressSofer.setVisibility(View.GONE);
        } else {
            // In the states where accept is enabled, but with no driver data yet, the rows are
            // shown empty without a spinner. Every other state hides them and shows the spinner.
            if(state==2 || state==3 || state==12) {
                TextView comandaSofer = (TextView)dialogView.findViewById(R.id.comanda_sofer);
                if(comandaSofer.getVisibility()==View.GONE)
                    comandaSofer.setVisibility(View.VISIBLE);
                comandaSofer.setText("");
                TextView comandaVarsta = (TextView)dialogView.findViewById(R.id.comanda_varsta);
                if(comandaVarsta.getVisibility()==View.GONE)
                    comandaVarsta.setVisibility(View.VISIBLE);
                comandaVarsta.setText("");
                TextView detaliiSofer = (TextView)dialogView.findViewById(R.id.detalii_sofer);
                if(detaliiSofer.getVisibility()==View.GONE)
                    detaliiSofer.setVisibility(View.VISIBLE);
                detaliiSofer.setText("");
                RatingBar ratingBar = (RatingBar)dialogView.findViewById(R.id.rating_sofer);
                if(ratingBar.getVisibility()==View.VISIBLE)
                    ratingBar.setVisibility(View.GONE);
                final ProgressBar progressSofer = (ProgressBar)dialogView.findViewById(R.id.progressBar_sofer);
                if(progressSofer.getVisibility()==View.VISIBLE)
                    progressSofer.setVisibility(View.GONE);
            } else {
                TextView comandaSofer = (TextView)dialogView.findViewById(R.id.comanda_sofer);
                if(comandaSofer.getVisibility()==View.VISIBLE)
                    comandaSofer.setVisibility(View.GONE);
                TextView comandaVarsta = (TextView)dialogView.findViewById(R.id.comanda_varsta);
                if(comandaVarsta.getVisibility()==View.VISIBLE)
                    comandaVarsta.setVisibility(View.GONE);
                TextView detaliiSofer = (TextView)dialogView.findViewById(R.id.detalii_sofer);
                if(detaliiSofer.getVisibility()==View.VISIBLE)
                    detaliiSofer.setVisibility(View.GONE);
                RatingBar ratingBar = (RatingBar)dialogView.findViewById(R.id.rating_sofer);
                if(ratingBar.getVisibility()==View.VISIBLE)
                    ratingBar.setVisibility(View.GONE);
                final ProgressBar progressSofer = (ProgressBar)dialogView.findViewById(R.id.progressBar_sofer);
                if(progressSofer.getVisibility()==View.GONE)
                    progressSofer.setVisibility(View.VISIBLE);
            }
        }

        super.onProgressUpdate(values);
    }

    @SuppressLint({"NewApi", "InflateParams"})
    @Override
    protected void onPreExecute() {
        // With no action bar the task cancels itself before any dialog exists. AsyncTask then
        // delivers onCancelled instead of onPostExecute, so showResult is not reached.
        if(null==activity.getSupportActionBar()) {
            cancel(true);
        } else {
            // A resumed order keeps its supplied start time, so the elapsed clock continues from
            // the original moment.
            if(startTime==null)
                startTime = Calendar.getInstance().getTime();
            Lock lock = activity.stateLock. writeLock();
            // The task is registered on the activity under the lock before the background work
            // starts, so other code can find it while it runs.
            lock.lock();
            activity.requestInFlight = true;
            MainActivity.orderTask = TaxiOrderTask. this;
            lock.unlock();
            hasConnection = DispatchClient.isNetworkAvailable(activity.getApplicationContext(), true);
            dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_comanda, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dialogView);
            builder.setPositiveButton("Acceptare", new SetFlagOnClickListener(this))
                    .setNegativeButton("Renunțare", new NoOpClickListener(this));

            // Touching outside the dialog cannot close it; back-key handling is left to
            // BackKeyListener, which is set below.
            progressDialog = builder.create();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);

            // Both spinners are tinted by replacing their drawable colour with the light yellow
            // resource.
            final ProgressBar progressIndicativ = (ProgressBar)dialogView.findViewById(R.id.progressBar_indicativ);
            progressIndicativ.getIndeterminateDrawable().setColorFilter(activity.getResources()
                    .getColor(R.color.yellow_light), PorterDuff.Mode.SRC_IN);
            final ProgressBar progressSofer = (ProgressBar)dialogView.findViewById(R.id.progressBar_sofer);
            progressSofer.getIndeterminateDrawable().setColorFilter(activity.getResources()
                    .getColor(R.color.yellow_light), PorterDuff.Mode.SRC_IN);
            // Every car and driver detail starts hidden; updateCountdown reveals them as fleetInfo
            // fills.
            TextView comandaIndicativ = (TextView)dialogView.findViewById(R.id.comanda_indicativ);
            comandaIndicativ.setVisibility(View.GONE);
            TextView indicativTimeout = (TextView)dialogView.findViewById(R.id.indicativ_timeout);
            indicativTimeout.setVisibility(View.GONE);
            TextView detaliiIndicativ = (TextView)dialogView.findViewById(R.id.detalii_indicativ);
            detaliiIndicativ.setVisibility(View.GONE);
            TextView comandaSofer = (TextView)dialogView.findViewById(R.id.comanda_sofer);
            comandaSofer.setVisibility(View.GONE);
            TextView comandaVarsta = (TextView)dialogView.findViewById(R.id.comanda_varsta);
            comandaVarsta.setVisibility(View.GONE);
            TextView detaliiSofer = (TextView)dialogView.findViewById(R.id.detalii_sofer);
            detaliiSofer.setVisibility(View.GONE);
            RatingBar ratingIndicativ = (RatingBar)dialogView.findViewById(R.id.rating_indicativ);
            ratingIndicativ.setVisibility(View.GONE);
            RatingBar ratingSofer = (RatingBar)dialogView.findViewById(R.id.rating_sofer);
            ratingSofer.setVisibility(View.GONE);
            TextView comandaTimeout = (TextView)dialogView.findViewById(R.id.comanda_timeout);
            comandaTimeout.setText("00:00:00");

            progressDialog.setOnKeyListener(new BackKeyListener(this));

            progressDialog.show();
            progressDialog.setOnDismissListener(new OrderDismissListener(this));

            // Accept stays disabled until updateCountdown sees state 2, 3 or 12.
            progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            final Button btnDecline = progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            FontHelper.applyFont(activity.getApplicationContext(), progressDialog.getWindow().getDecorView());
            // A scheduled order without asap starts with its dialog hidden. updateCountdown shows
            // it again on a state 5 while notifyOnDecline is on.
            if(!asap && scheduled)
                progressDialog.hide();
        }
    }

    /**
     * Resumes an order that already has an id, so findTaxi does not create it. enableRestart is
     * stored in asap. Unboxing a null scheduled or enableRestart throws, and the trip details this
     * constructor does not take keep their defaults.
     */
    public TaxiOrderTask(MainActivity activity,
                         int orderId, String pickupAddress,
                         Date startTime,
                         Boolean scheduled,
                         Boolean enableRestart) {
        this.activity = activity;
        this.pickupAddress = pickupAddress;
        this.orderId = orderId;
        this.startTime = startTime;
        this.scheduled = scheduled;
        this.asap = enableRestart;
    }

    /**
     * Builds a new order. orderId stays null, so findTaxi creates it on the server, and both asap
     * and scheduled stay false.
     */
    public TaxiOrderTask(MainActivity activity,
                         String pickupAddress,
                         String destinationAddress,
                         int passengerCount,
                         String comment,
                         String phone,
                         double latitude,
                         double longitude,
                         String clientName) {
        this.activity = activity;
        this.pickupAddress = pickupAddress;
        this.destinationAddress = destinationAddress;
        this.passengerCount = passengerCount;
        this.comment = comment;
        this.phone = phone;
        this.latitude = latitude;
        this.longitude = longitude;
        this.clientName = clientName;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        return findTaxi(params);
    }

    @Override
    protected void onCancelled(Integer result) {
        onCancelledCompat(result);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.cancel(true);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
        updateCountdown(values);
    }
}
