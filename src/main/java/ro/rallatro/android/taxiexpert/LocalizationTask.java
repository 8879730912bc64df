/*
 * Forms one pass of the localization service's repeating loop. It reads the GPS position and, when
 * online, sends it or fetches calls according to the user type, refreshing the token when needed.
 * It broadcasts the outcome in the service's reused event intent, then checks the service's stop
 * flag. If the flag is set, it tears the loop down; otherwise it reschedules itself on the service
 * handler five seconds later. The service fields it updates, such as token, last result and
 * coordinates, carry state from one pass to the next.
 */
package ro.rallatro.android.taxiexpert;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.Iterator;
import java.util.concurrent.locks.Lock;

class LocalizationTask implements Runnable {

    final LocalizationService service;

    LocalizationTask(LocalizationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Lock stopStateReadLock;
        try {
            this.service.gpsTracker.getLocation();
            // Without a fix, both coordinates become null rather than keeping the previous pass's
            // values, so the broadcast never reports a stale position.
            if (this.service.gpsTracker.lastLocation != null) {
                this.service.lastLatitude = this.service.gpsTracker.getLatitude();
                this.service.lastLongitude = this.service.gpsTracker.getLongitude();
            } else {
                this.service.lastLatitude = null;
                this.service.lastLongitude = null;
            }
            // Cleared at the start of every pass so a result from an earlier pass cannot count as
            // success for this one, for example when the device is offline.
            this.service.pendingCallback = null;
            boolean isOnline = DispatchClient.isNetworkAvailable(this.service, false);
            if (isOnline) {
                this.service.store.clearSession();
                // statusText is the token kept from earlier passes; with a token, the call is made
                // straight away, and for a client an empty LocalDatabase stands as the result
                // because clients send nothing here.
                if (this.service.statusText != null) {
                    if (MainActivity.appSettings.userType.equals("driver")) {
                        this.service.pendingCallback = this.service.store.insertIndicativLocation(this.service.statusText, this.service.lastLatitude, this.service.lastLongitude);
                    } else if (MainActivity.appSettings.userType.equals("supervizor")) {
                        this.service.pendingCallback = this.service.store.fetchNewCallsJson(this.service.statusText, this.service.lastLatitude, this.service.lastLongitude);
                    } else if (MainActivity.appSettings.userType.equals("client")) {
                        this.service.pendingCallback = new LocalDatabase();
                    }
                } else {
                    this.service.pendingCallback = null;
                    // Without a token, the stored password is loaded and decrypted into the
                    // service config, and the token is then fetched by the branches below.
                    String token = AppSettings.getPrefString(this.service, "pref_parola");
                    this.service.config.password = token;
                    if (this.service.config.password != null) {
                        CryptoHelper.initDeviceKey(this.service);
                        String decodedDeviceId = CryptoHelper.decryptForDevice(this.service.config.password);
                        this.service.config.password = decodedDeviceId;
                    }
                }
                // A null result means the token was missing or rejected; for drivers and
                // supervisors a new token is fetched and the same call is repeated once, while a
                // client only gets a new session token.
                if (this.service.pendingCallback != null) {
                    if (MainActivity.appSettings.userType.equals("client")) {
                        // Clients refresh the session token on every online pass, even when the
                        // previous one was accepted.
                        this.service.statusText = this.service.store.getSessionToken();
                    }
                } else if (MainActivity.appSettings.userType.equals("driver")) {
                    this.service.statusText = this.service.store.getIndicativToken();
                    this.service.pendingCallback = this.service.store.insertIndicativLocation(this.service.statusText, this.service.lastLatitude, this.service.lastLongitude);
                } else if (MainActivity.appSettings.userType.equals("supervizor")) {
                    this.service.statusText = this.service.store.getSupervizorToken();
                    this.service.pendingCallback = this.service.store.fetchNewCallsJson(this.service.statusText, this.service.lastLatitude, this.service.lastLongitude);
                } else if (MainActivity.appSettings.userType.equals("client")) {
                    this.service.statusText = this.service.store.getSessionToken();
                }
            }
            this.service.eventIntent.putExtra("token", this.service.statusText);
            this.service.eventIntent.putExtra("isOnline", isOnline);
            this.service.eventIntent.putExtra("lat", this.service.lastLatitude);
            this.service.eventIntent.putExtra("lon", this.service.lastLongitude);
            // Client success depends only on having a token, because clients have no server
            // result; other users need a non-null result.
            if (MainActivity.appSettings.userType.equals("client")) {
                this.service.eventIntent.putExtra("succes", this.service.statusText != null);
            } else {
                this.service.eventIntent.putExtra("succes", this.service.pendingCallback == null ? false : true);
            }
            if (this.service.pendingCallback != null) {
                // Only the first entry is reported.
                Iterator iterator = this.service.pendingCallback.rates.iterator();
                if (iterator.hasNext()) {
                    Task detection = (Task) iterator.next();
                    // "cod" is always set from the first entry; the other fields are added only
                    // when it is above zero, e.g. a total of 0 adds just "cod".
                    this.service.eventIntent.putExtra("cod", detection.total);
                    if (detection.total.intValue() > 0) {
                        this.service.eventIntent.putExtra("stationeaza", detection.kind);
                        this.service.eventIntent.putExtra("liber", detection.level);
                        this.service.eventIntent.putExtra("statie", detection.description);
                        this.service.eventIntent.putExtra("asignare", detection.mode);
                        this.service.eventIntent.putExtra("indicative", detection.note);
                    }
                }
            } else {
                // The same intent object is reused on every pass, so extras left by an earlier
                // pass are removed here when there is no result.
                if (this.service.eventIntent.hasExtra("stationeaza")) {
                    this.service.eventIntent.removeExtra("stationeaza");
                }
                if (this.service.eventIntent.hasExtra("liber")) {
                    this.service.eventIntent.removeExtra("liber");
                }
                if (this.service.eventIntent.hasExtra("statie")) {
                    this.service.eventIntent.removeExtra("statie");
                }
            }
            this.service.sendBroadcast(this.service.eventIntent);
            // The stop flag is read under the service's read lock; the value is copied to a local
            // so the lock is held only for the read.
            stopStateReadLock = this.service.stateLock.readLock();
            stopStateReadLock.lock();
            Boolean stopState3 = LocalizationService.stopped;
            stopStateReadLock.unlock();
            if (Thread.currentThread().isInterrupted() || stopState3) {
                // Removing pending callbacks and quitting the looper ends the loop, and stopping
                // GPS listening frees the location updates once the service is stopped.
                this.service.handler.removeCallbacks(this);
                this.service.handler.getLooper().quit();
                this.service.gpsTracker.stopListening();
                return;
            }
            // If the handler or its thread is gone, a new worker thread and handler are created so
            // the loop can keep running.
            if (!stopState3 && (this.service.handler == null || this.service.handler.getLooper() == null || this.service.handler.getLooper().getThread() == null)) {
                this.service.workerThread = new HandlerThread("LocalizationThread", 10);
                this.service.workerThread.start();
                this.service.handler = new Handler(this.service.workerThread.getLooper());
            }
            // Rescheduling with this same runnable repeats the whole pass every 5000 ms until the
            // stop flag is set.
            this.service.handler.postDelayed(this, 5000L);
        } catch (Exception ex) {
            System.out.println(ex.toString());
            try {
                stopStateReadLock = this.service.stateLock.readLock();
                stopStateReadLock.lock();
                Boolean stopState5 = LocalizationService.stopped;
                stopStateReadLock.unlock();
                if (Thread.currentThread().isInterrupted() || stopState5) {
                    this.service.handler.removeCallbacks(this);
                    this.service.handler.getLooper().quit();
                    this.service.gpsTracker.stopListening();
                    return;
                }
                if (!stopState5 && (this.service.handler == null || this.service.handler.getLooper() == null || this.service.handler.getLooper().getThread() == null)) {
                    this.service.workerThread = new HandlerThread("LocalizationThread", 10);
                    this.service.workerThread.start();
                    this.service.handler = new Handler(this.service.workerThread.getLooper());
                }
                this.service.handler.postDelayed(this, 5000L);
            } catch (Exception ex2) {
                System.out.println(ex2.toString());
            }
        }
    }
}
