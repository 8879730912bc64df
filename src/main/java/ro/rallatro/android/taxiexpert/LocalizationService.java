/*
 * Runs as a sticky foreground service that reloads settings and the chosen dispatcher, starts GPS
 * tracking and schedules locationTask on its own background HandlerThread. Each start command
 * calls onHandleIntent directly. That method holds a partial wake lock and stops the service if
 * background data is off. Otherwise it calls startLocalization and then recreates the worker
 * thread. When destroyed, the service sets the static stopped flag under stateLock's write lock,
 * releases the wake lock and broadcasts a restart request that RestartServiceReceiver handles.
 */
package ro.rallatro.android.taxiexpert;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LocalizationService extends IntentService
{
	public static final String	LOCALIZATION_EVENT			= "ro.rallatro.android.taxiexpert.LocalizationEvent";

	/**
	 * Static, so it is shared across service instances; startLocalization clears it and onDestroy
	 * sets it.
	 */
	static Boolean				stopped						= false;

	private PowerManager.WakeLock	wakeLock;
	AppSettings					config;
	private DispatcherStore		dispatcher;
	DispatchClient				store;
	GPSTracker					gpsTracker					= null;

	public static int		NOTIFICATION_ID							= 6540654;

	/**
	 * onDestroy takes the write lock around setting stopped.
	 */
	ReadWriteLock				stateLock					= new ReentrantReadWriteLock();

	HandlerThread				workerThread;
	Handler						handler;

	Double						lastLatitude				= null;
	Double						lastLongitude				= null;
	Intent						eventIntent;
	String						statusText					= null;

	LocalDatabase		pendingCallback = null;

	/**
	 * Reposted on each start after removeCallbacks, so the new handler holds at most one pending
	 * copy.
	 */
	private Runnable			locationTask	= new LocalizationTask(this);

 public static Notification buildNotification(Context context, String text) {
 	// Drops any notification posted earlier under the same id, so only one is shown.
 	cancelNotification(context);
	int icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
					? R.drawable.notificare
					: R.drawable.ic_launcher;
  // This first Notification is only used for its when timestamp, which the builder copies.
  Notification notification = new Notification(icon, context.getResources().getString(R.string.app_name), System.currentTimeMillis());
  Intent newIntent = new Intent(context, MainActivity.class);
	newIntent.putExtra("tip", "foregroundServiceNotification");
  // Tapping the notification opens MainActivity with the extra tip set to
  // foregroundServiceNotification.
  PendingIntent activity = PendingIntent.getActivity(context, NOTIFICATION_ID, newIntent, 0);
  notification = new Notification.Builder(context).setSmallIcon(icon).setWhen(notification.when).setContentIntent(activity)
				.setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(text).build();
  return notification;
 }

	public static void cancelNotification(Context context)
	{
		NotificationManager notifManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifManager.cancel(NOTIFICATION_ID);
	}

  @Override
  public IBinder onBind(Intent intent) {
  return null;
  }

  void startLocalization()
  {
	  stopped = false;
	  // Stops the previous tracker before a new one replaces it, so repeated start commands do not
	  // leave old listeners running.
	  if (gpsTracker!=null)
	  	gpsTracker.stopListening();

	  config = new AppSettings();
	  config.loadPrefs(this);
	  // Preferences load first, then a taxi.xml found on storage overrides them when present.
	  String userXml = StorageLocator.findFileOnStorage("taxi.xml");
	  if (userXml != null) {
	  	config.loadFromXml(this, userXml);
	  }

	  String s = "";
	  store = new DispatchClient();

	  dispatcher = new DispatcherStore(this);
	  dispatcher.loadDispatchers(this, "xml/dispecerate.xml");
	  dispatcher.setSelectedKey(config.dispatcher);

	  Dispatcher disp = dispatcher.getSelectedDispatcher();

	  if (disp!=null) {
		  store.applyConfig(this, disp);
		  // For example, dispatcherId 12 and name Alfa give the text "12 - Alfa"; with no selected
		  // dispatcher the notification text stays empty.
		  s = String.valueOf(disp.dispatcherId)+" - "+disp.name;
	  }

	  // Reads the sensor flag from the static MainActivity.appSettings, which must already be set
	  // when the service starts.
	  gpsTracker = new GPSTracker(this, MainActivity.appSettings.gpsSensorEnabled);

	  Notification notif = buildNotification(this, s);
	  startForeground(NOTIFICATION_ID, notif);
  }

	public LocalizationService() {
  		super("LocalizationService");
  }

  @Override
  public void onCreate() {
		super.onCreate();
		eventIntent = new Intent(LOCALIZATION_EVENT);
  }

  @Override
  public void onDestroy() {
	  Lock lock = stateLock.writeLock();
	  lock.lock();
  	stopped = true;
	  lock.unlock();
		// Releases the wake lock acquired in onHandleIntent.
		wakeLock.release();
  	super.onDestroy();
	  // RestartServiceReceiver starts the service again unless the app is quitting
	  Intent sender = new Intent("ro.rallatro.android.taxiexpert.LocalizationServiceRestart");
	  sender.putExtra("tip", "restart");
  	sendBroadcast(sender);
  }

  @Override
  protected void onHandleIntent(Intent intentParam) {
		PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// The wake lock is created once and reused; the isHeld check keeps repeated start commands
		// from acquiring it again.
		if (wakeLock == null)
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TaxiDriver");

		if ((wakeLock != null) && (!wakeLock.isHeld()))
				wakeLock.acquire();

	ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

	// With background data disabled, the service stops itself without starting localization.
	if (!cm.getBackgroundDataSetting())
	{
	    this.stopSelf();
	}
	else {
			startLocalization();

			// Each start quits any earlier worker thread and builds a new one, so only the newest
			// looper runs locationTask, first after 500 ms.
			if (workerThread != null)
				workerThread.quit();
			workerThread = new HandlerThread("LocalizationThread", Process.THREAD_PRIORITY_BACKGROUND);
			workerThread.start();
			handler = new Handler(workerThread.getLooper());
			handler.removeCallbacks(locationTask);
			handler.postDelayed(locationTask, 500L);
		}
  }
	
    @SuppressWarnings("deprecation")
	@Override
    public void onStart(Intent intent, int startId) {
		onHandleIntent(intent);
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		onHandleIntent(intent);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

}
