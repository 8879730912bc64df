/*
 * Runs the client's app against the server from AppHost.start on a 360x640 dp screen with
 * Robolectric's native graphics. Each test calls startClient after any login. login saves a
 * driver's or supervisor's settings and opens that role's app only to read its token, so it must
 * come first, because saveSettings clears the preferences the client then needs. The tests drive
 * the app through its own inputs: fixes from moveTo and report, intents to MainActivity handed on
 * by deliver, and orders from order or place. Results are read back from the server through
 * serverCode and sent. The order task, panic task, info dialog and trip mode are static fields of
 * MainActivity and MapFragment, so tearDown ends and clears them before the next test.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.rallatro.android.taxiexpert.Steps.waitFor;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * A client's order on the map, followed to its end, the trip estimate and the panic button, against the stand-in.
 * The orders go to addresses that the seed's orders have already, so the supervisor's address counts stay as seeded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClientOrderTest
{
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private MapFragment map;

	@Before
	public void setUp() throws Exception
	{
		AppHost.start();
	}

	/** Ends what a test left running: the order's polling, the panic's, the trip estimate, the activity. */
	@After
	public void tearDown() throws Exception
	{
		// Cancels the order task and waits for FINISHED, so its polling can't change state during
		// the next test.
		final TaxiOrderTask order = MainActivity.orderTask;
		if (order != null) {
			order.cancel(true);
			Steps.await(() -> order.getStatus() == AsyncTask.Status.FINISHED);
		}
		// the order's shared state: its task, the taxi the map follows, its message
		MainActivity.orderTask = null;
		MainActivity.pendingCount = null;
		MainActivity.dismissInfoDialog(null);
		// The panic task ends through its own cancelPanic and is awaited like the order task.
		final PanicTask panic = MapFragment.panicTask;
		if (panic != null) {
			panic.cancelPanic();
			Steps.await(() -> panic.getStatus() == AsyncTask.Status.FINISHED);
		}
		// the trip estimate's mode is the map's static state: it ends as the menu ends it
		if (MapFragment.tripMode)
			map.updatePersonLocation();
		// controller is null when a test failed before startClient.
		if (controller != null)
			controller.pause().stop().destroy();
		controller = null;
	}

	/** The token of a seeded driver's or supervisor's account, as its own app logs in. */
	private static String login(String role) throws Exception
	{
		AppHost.saveSettings(role);
		// This second app logs in with the saved role during setup. The token is read while it
		// runs, then the app is torn down so that the client's app starts alone.
		ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
		String token = role.equals("driver") ? MainActivity.trackingPolicy.getIndicativToken() : MainActivity.trackingPolicy.getSupervizorToken();
		other.pause().stop().destroy();
		return token;
	}

	/** The client's app on its map tab, its location report in (the order button shows). */
	private void startClient() throws Exception
	{
		AppHost.saveSettings("client");
		// what an app that ran before asked of its MainActivity is no longer for this one
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		// The drain above empties the record of started activities, so deliver only finds intents
		// sent by this run.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		map = Steps.tab(activity, MainActivity.mapTabIndex);
		// rootView is set once the map tab has built its views.
		Steps.await(() -> map.rootView != null);
	}

	/** A fix from the device's GPS, as the location manager hands it to the app. */
	private void moveTo(double latitude, double longitude)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Accuracy, wall time and elapsed-realtime are all set, so the fix carries what a device's
		// GPS fix carries.
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Feeds both paths: the location manager for code that asks it, and the service's
		// broadcast for the map.
		report(latitude, longitude);
	}

	/** The location service's report of the position. */
	private void report(double latitude, double longitude)
	{
		// The broadcast carries what LOCALIZATION_EVENT receivers read: the online flag and both
		// coordinates.
		activity.sendBroadcast(new Intent(LocalizationService.LOCALIZATION_EVENT).putExtra("isOnline", true).putExtra("lat", latitude)
				.putExtra("lon", longitude));
		// A second of looper time lets the receivers and the delays they post run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}


	/** The intent the app sends to MainActivity with this "tip" (once sent), handed to the running activity. */
	private void deliver(final String tip) throws Exception
	{
		// A one-element array, because the lambda may change an element of a captured array but
		// not a captured local.
		final Intent[] found = new Intent[1];
		assertTrue(tip, waitFor(() -> {
			Intent intent;
			// Each polled intent is removed from the record, so intents with another tip are
			// dropped for good; the loop stops at the first match.
			while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (tip.equals(intent.getStringExtra("tip")))
					found[0] = intent;
			return found[0] != null;
		}));
		// Hands the found intent to the running activity through onNewIntent instead of starting
		// another one.
		controller.newIntent(found[0]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog latest()
	{
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of a message dialog (MainActivity.showInfoDialog's, which has no title or buttons). */
	private static String shown(AlertDialog dialog)
	{
		return shown(dialog.getWindow().getDecorView());
	}

	private static String shown(View view)
	{
		// Searches depth-first and returns the first non-empty TextView. With no title or buttons,
		// that is the message; null when there is none.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			return ((TextView) view).getText().toString();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = shown(((ViewGroup) view).getChildAt(i));
			if (text != null)
				return text;
		}
		return null;
	}

	private static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The order's state code on the server, as the client's app reads it. */
	private static short serverCode(int id)
	{
		// Read with the client's session token and role; order is the server's state code for the
		// id.
		return MainActivity.trackingPolicy.fetchOrderStatus(MainActivity.trackingPolicy.getSessionToken(), "client", id).order;
	}

	/** The order as the server keeps it, from the client's history. */
	private static AddressEntry sent(int id)
	{
		// Scans the bookings in the client's history for the one whose sequence equals the id;
		// null when none does.
		for (Object row : MainActivity.trackingPolicy.fetchCallHistoryJson(MainActivity.trackingPolicy.getSessionToken()).bookings)
			if (((AddressEntry) row).sequence == id)
				return (AddressEntry) row;
		return null;
	}

	/** An order the client placed at the address through the app's web client (no dialog follows it); its id. */
	private static int place(String street, int number)
	{
		// Also sets MainActivity.authToken to the session token as a side effect.
		MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
		return MainActivity.trackingPolicy.createOrder(MainActivity.authToken, "0744100200", street, number, "", "Ion Popescu", 44.856, 24.873,
				0, (short) 0, "");
	}

	/** An order sent as the manual form sends it; its id once TaxiOrderTask placed it. */
	private int order(String street, int number) throws Exception
	{
		// The same extras the manual form puts on its comandaTaxi intent; MainActivity's
		// new-intent handling starts the TaxiOrderTask.
		controller.newIntent(new Intent(activity, MainActivity.class).putExtra("tip", "comandaTaxi").putExtra("strada", street)
				.putExtra("numar", number).putExtra("detalii", "").putExtra("nume", "Ion Popescu").putExtra("optiuni", "bagaje "));
		// orderId is filled only once the server has accepted the order, so the returned value is
		// the server's id.
		assertTrue(waitFor(() -> MainActivity.orderTask != null && MainActivity.orderTask.orderId != null));
		return MainActivity.orderTask.orderId;
	}

	@Test
	public void theOrderButtonPlacesThePinLooksTheAddressUpAndSendsTheOrder() throws Exception
	{
		startClient();
		// The first fix is what makes the order button visible, as asserted next.
		moveTo(44.8565, 24.8692);
		Button button = (Button) map.findView(R.id.myBtnComanda);
		assertEquals(View.VISIBLE, button.getVisibility());
		// The first click drops the pin at the fix and centres the map there, within 1e-5 degrees.
		button.performClick();
		assertTrue(map.personPlaced);
		assertTrue(waitFor(() -> Math.abs(map.mapView.getMapCenter().getLatitude() - 44.8565) < 1e-5));
		// the client moves the map until the pin is at the door
		map.mapView.getController().setCenter(new GeoPoint(44.8583, 24.8693));
		// The pin follows the map's centre, so moving the centre moves the pin.
		assertTrue(waitFor(() -> Math.abs(MapFragment.personMarker.getPosition().getLatitude() - 44.8583) < 1e-5));

		// The previous dialog is kept, because only a change of identity shows that the form
		// opened.
		final Object before = ShadowDialog.getLatestDialog();
		button.performClick();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != before));
		AlertDialog form = latest();
		// The form's address is looked up from the pin's new position.
		assertEquals("Pitești - Bulevardul Republicii, 50", text(form.getWindow().getDecorView(), R.id.adresa));
		assertEquals("Ion Popescu", text(form.getWindow().getDecorView(), R.id.nume));
		((TextView) form.findViewById(R.id.nume)).setText("Ion P.");
		// The positive button sends the comandaTaxi intent, which deliver hands to the activity.
		press(form, DialogInterface.BUTTON_POSITIVE);

		deliver("comandaTaxi");
		assertTrue(waitFor(() -> MainActivity.orderTask != null && MainActivity.orderTask.orderId != null));
		assertTrue(MainActivity.orderTask.progressDialog.isShowing());
		AddressEntry sent = sent(MainActivity.orderTask.orderId);
		assertEquals("Bulevardul Republicii", sent.origin);
		// zone holds the house number and extra the name typed in the form; that name also becomes
		// the settings' full name.
		assertEquals(50, sent.zone.intValue());
		assertEquals("Ion P.", sent.extra);
		assertEquals("Ion P.", MainActivity.appSettings.fullName);
		assertEquals("0744100200", sent.phone);
	}

	@Test
	public void withoutALocationTheAlternativesDoWhatTheirButtonsSay() throws Exception
	{
		// an earlier order of the client's is a saved address
		Steps.order("Bulevardul Republicii", 50, "");
		Steps.close();
		startClient();

		// location off: the question, then the alternatives
		LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, the order button first asks about turning location on.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		map.findView(R.id.myBtnComanda).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The negative answer opens the alternatives, whose wait button only closes them.
		press(latest(), DialogInterface.BUTTON_NEGATIVE);
		View alternatives = latest().getWindow().getDecorView();
		alternatives.findViewById(R.id.btn_astept).performClick();
		assertFalse(latest().isShowing());

		// location on, no fix yet: the alternatives at once
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With GPS on but no fix yet, the click opens the alternatives directly.
		map.findView(R.id.myBtnComanda).performClick();
		latest().getWindow().getDecorView().findViewById(R.id.btn_comanda_telefonica).performClick();
		// Each alternative switches the pager, so the test returns to the map tab, where the order
		// button lives.
		assertEquals(MainActivity.phoneTabIndex, MainActivity.viewPager.getCurrentItem());
		MainActivity.viewPager.setCurrentItem(MainActivity.mapTabIndex);
		map.findView(R.id.myBtnComanda).performClick();
		latest().getWindow().getDecorView().findViewById(R.id.btn_comanda_manuala).performClick();
		assertEquals(MainActivity.manualOrderTabIndex, MainActivity.viewPager.getCurrentItem());
		MainActivity.viewPager.setCurrentItem(MainActivity.mapTabIndex);
		map.findView(R.id.myBtnComanda).performClick();
		latest().getWindow().getDecorView().findViewById(R.id.btn_comanda_istoric).performClick();
		assertEquals(MainActivity.historyTabIndex, MainActivity.viewPager.getCurrentItem());
		MainActivity.viewPager.setCurrentItem(MainActivity.mapTabIndex);
		map.findView(R.id.myBtnComanda).performClick();
		final AlertDialog menu = latest();
		menu.getWindow().getDecorView().findViewById(R.id.btn_adrese).performClick();
		// The addresses button opens a further dialog, so the wait compares against the menu.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != menu));
		ListView addresses = (ListView) latest().findViewById(R.id.listView_custom);
		int row = -1;
		// Uses the last row whose text holds the street and number; row stays -1 if none does.
		for (int i = 0; i < addresses.getAdapter().getCount(); i++)
			if (addresses.getAdapter().getItem(i).toString().contains("strada=Bulevardul Republicii / 50"))
				row = i;
		// Choosing a saved address sends the same comandaTaxi intent as the form.
		addresses.performItemClick(addresses.getAdapter().getView(row, null, addresses), row, row);
		deliver("comandaTaxi");
		assertTrue(waitFor(() -> MainActivity.orderTask != null && MainActivity.orderTask.orderId != null));
		assertEquals("Bulevardul Republicii", sent(MainActivity.orderTask.orderId).origin);
		assertEquals(50, sent(MainActivity.orderTask.orderId).zone.intValue());
	}

	@Test
	public void theOrderDialogFollowsTheTaxiThatTookIt() throws Exception
	{
		String driver = login("driver");
		startClient();
		int id = order("Bulevardul Republicii", 50);
		TaxiOrderTask task = MainActivity.orderTask;
		View dialog = task.progressDialog.getWindow().getDecorView();
		// Until a car takes the order, the positive button stays disabled.
		assertFalse(task.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

		// the driver with call sign 12 takes it, in 5 minutes
		MainActivity.appSettings.callSign = 12;
		// The driver takes the order by the driver's token, with an arrival time of 5 minutes.
		MainActivity.trackingPolicy.takeCall(driver, id, 5, 1);
		// The task learns of the take by polling the server, so the dialog is awaited.
		assertTrue(waitFor(() -> task.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled()));
		assertEquals("mașina 12", text(dialog, R.id.comanda_indicativ));
		assertEquals("în 5 minute", text(dialog, R.id.indicativ_timeout));
		assertEquals("AG 12 TXV, Dacia Logan galben", text(dialog, R.id.detalii_indicativ));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.comanda_sofer).getVisibility());
		// Once a car is assigned, the negative button refuses the car instead of giving up the
		// order.
		assertEquals("Refuzare", task.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		press(task.progressDialog, DialogInterface.BUTTON_POSITIVE);
		// Accepting opens the info dialog and replaces MainActivity.orderTask with a new task that
		// follows the taken order; the server's code is then 8.
		assertTrue(waitFor(() -> MainActivity.infoDialog != null && MainActivity.orderTask != task));
		assertEquals(8, serverCode(id));
		assertEquals("Mașina cu indicativul 12 va sosi în 5 minute", shown(MainActivity.infoDialog));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's id is the order id, and it repeats the info text.
		assertEquals("Mașina cu indicativul 12 va sosi în 5 minute",
				shadowOf(notifications).getNotification(id).extras.getCharSequence("android.text").toString());
		SeekBar bar = (SeekBar) map.findView(R.id.seekbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The countdown bar's maximum is the arrival time in seconds: 5 × 60 = 300.
		assertEquals(300, bar.getMax());

		// five seconds on, the order's alarm: the info closes, the following order's dialog shows
		TaxiOrderTask following = MainActivity.orderTask;
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// Fires only the alarms whose PendingIntent is the activity's alarmIntent; other scheduled
		// alarms stay untouched.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (alarm.operation == activity.alarmIntent)
				alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(MainActivity.infoDialog);
		assertTrue(following.progressDialog.isShowing());

		// hidden, the countdown bar brings it back
		following.progressDialog.hide();
		// Starting a touch on the bar sends showComandaTaxiDialog; once that intent is delivered,
		// the hidden dialog shows again.
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		deliver("showComandaTaxiDialog");
		assertTrue(following.progressDialog.isShowing());

		// the car brings the client: the order ends, its notice and its bar go
		MainActivity.trackingPolicy.honorCall(driver, id, 1, 44.856, 24.873, 1);
		// The task ends by itself once a poll sees the order honoured.
		assertTrue(waitFor(() -> following.getStatus() == AsyncTask.Status.FINISHED));
		assertEquals("Comanda a fost onorată de mașina cu indicativul 12", shown(MainActivity.infoDialog));
		// The order's notification is cancelled together with the order.
		assertNull(shadowOf(notifications).getNotification(id));
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void theOrderDialogsButtonsSendTheirCodes() throws Exception
	{
		String driver = login("driver");
		startClient();
		int id = order("Bulevardul Republicii", 50);
		final TaxiOrderTask task = MainActivity.orderTask;
		MainActivity.appSettings.callSign = 12;
		MainActivity.trackingPolicy.takeCall(driver, id, 5, 1);
		assertTrue(waitFor(() -> task.state == 2));

		// refusing the car (10) keeps the order searching
		press(task.progressDialog, DialogInterface.BUTTON_NEGATIVE);
		// android.R.id.message is where a plain AlertDialog shows its message.
		assertEquals("Refuzați șoferul?", ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
		press(latest(), DialogInterface.BUTTON_POSITIVE);
		// The server's code changes only after the app's request, so it is polled.
		assertTrue(waitFor(() -> serverCode(id) == 10));
		// After the refusal, the negative button goes back to giving up the order.
		assertTrue(waitFor(() -> "Renunțare".equals(task.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString())));
		assertTrue(task.progressDialog.isShowing());

		// three minutes without a car: restarting the search (1)
		task.startTime = new Date(System.currentTimeMillis() - 181000);
		assertTrue(waitFor(() -> task.noTaxiDialog != null));
		press(task.noTaxiDialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(waitFor(() -> serverCode(id) == 1));

		// giving up the order (9) ends it
		press(task.progressDialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Doriți să renunțați la comandă?", ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
		press(latest(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED));
		assertEquals(9, serverCode(id));
		// Giving up also clears MainActivity.orderTask.
		assertNull(MainActivity.orderTask);
	}

	@Test
	public void anOrderRunningOnTheServerIsTakenUpAtStart() throws Exception
	{
		String driver = login("driver");
		startClient();
		// place creates the order without any TaxiOrderTask, so only the app's next start can pick
		// it up.
		int waiting = place("Bulevardul Republicii", 50);
		controller.pause().stop().destroy();

		// still waiting for a car: its dialog follows it again
		startClient();
		// At start the app sends showComandaClient for the order it finds on the server;
		// delivering that intent sets a task to follow the order.
		deliver("showComandaClient");
		final TaxiOrderTask resumed = MainActivity.orderTask;
		// status is set after the task's first read of the order.
		assertTrue(waitFor(() -> resumed.status != null));
		assertEquals(waiting, resumed.orderId.intValue());
		assertTrue(resumed.progressDialog.isShowing());
		assertEquals("în așteptare", resumed.status.name);
		// Cancelled and awaited so that this task does not follow the order into the second start.
		resumed.cancel(true);
		assertTrue(waitFor(() -> resumed.getStatus() == AsyncTask.Status.FINISHED));
		controller.pause().stop().destroy();

		// taken by a car: the car's arrival and the countdown bar
		int taken = place("Strada Trivale", 8);
		MainActivity.appSettings.callSign = 12;
		// The order is taken before the client starts, so the app finds it already taken.
		MainActivity.trackingPolicy.takeCall(driver, taken, 7, 1);
		startClient();
		// The current info dialog is kept, so the wait can tell when a new one opens.
		final AlertDialog before = MainActivity.infoDialog;
		deliver("showComandaClient");
		assertTrue(waitFor(() -> MainActivity.infoDialog != before));
		assertEquals("Mașina cu indicativul 12 va sosi în 7 minute", shown(MainActivity.infoDialog));
		assertEquals(taken, MainActivity.orderTask.orderId.intValue());
		// 7 × 60 = 420 seconds on the countdown bar.
		assertEquals(420, ((SeekBar) map.findView(R.id.seekbar)).getMax());
	}

	/** Starts the trip estimate from the menu, confirms the start flag and pans to the destination. */
	private void estimate(final GeoPoint start, final GeoPoint end) throws Exception
	{
		moveTo(start.getLatitude(), start.getLongitude());
		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.actionbar_cursa, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MapFragment.tripMode);
		assertTrue(waitFor(() -> Math.abs(map.mapView.getMapCenter().getLatitude() - start.getLatitude()) < 1e-5));
		map.findView(R.id.myBtnComanda).performClick();
		// the button centres on the start flag first
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The end flag follows the map's centre, as the pin did when ordering.
		map.mapView.getController().setCenter(end);
		assertTrue(waitFor(() -> Math.abs(MapFragment.endFlagMarker.getPosition().getLatitude() - end.getLatitude()) < 1e-5));
	}

	private boolean routedTo(double latitude)
	{
		// courseRoute is set by each routing; its location is the route's end, compared within
		// 1e-5 degrees.
		return map.courseRoute != null && Math.abs(map.courseRoute.location.getLatitude() - latitude) < 1e-5;
	}

	@Test
	public void theTripEstimateDrawsTheRouteAndItsCost() throws Exception
	{
		startClient();
		estimate(new GeoPoint(44.8560, 24.8731), new GeoPoint(44.8662, 24.8798));
		// The route arrives after a request, so the wait also checks that its polyline is drawn on
		// the map.
		assertTrue(waitFor(() -> routedTo(44.8662) && map.mapView.getOverlays().contains(map.courseRoute.polyline)));
		assertEquals(44.8560, MapFragment.startFlagMarker.getPosition().getLatitude(), 1e-4);
		int metres = map.courseRoute.distance;
		assertTrue(metres > 1000);
		// The distance is shown in km with one decimal, e.g. 1834 m as "1.8 km", in the default
		// locale's format.
		assertEquals(String.format("%.1f km", metres / 1000.0), text(map.rootView, R.id.cursaDistanta));
		assertTrue(text(map.rootView, R.id.cursaTimp).length() > 0);
		// Here only the currency is checked; the amount is checked in the tariff test.
		assertTrue(text(map.rootView, R.id.cursaCost).endsWith(" RON"));
		report(44.8560, 24.8731);
		assertEquals(View.VISIBLE, map.findView(R.id.cursaDetalii).getVisibility());
	}

	@Test
	public void theTripsTariffIsTheOneOfTheHour() throws Exception
	{
		startClient();
		estimate(new GeoPoint(44.8560, 24.8731), new GeoPoint(44.8662, 24.8798));
		assertTrue(waitFor(() -> routedTo(44.8662)));
		// The route's distance in km, used in the cost formula below.
		final double km = map.courseRoute.distance / 1000.0;
		TimeZone zone = TimeZone.getDefault();
		try {
			// day 06:00-22:00 at 2.49, night 22:00-06:00 at 2.99, on both sides of midnight
			int[] hours = {12, 23, 3};
			double[] rates = {2.49, 2.99, 2.99};
			for (int i = 0; i < hours.length; i++) {
				Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				// The offset from UTC that makes the local hour equal the target, kept in -12..11.
				// At 20 UTC with a target of 3: (3 - 20) % 24 = -17, +36 = 19, % 24 = 19, -12 = 7,
				// so GMT+07 reads 03. Java's % keeps the sign, hence the +36 before the second
				// modulo.
				int offset = ((hours[i] - utc.get(Calendar.HOUR_OF_DAY)) % 24 + 36) % 24 - 12;
				// %+03d gives a signed two-digit hour, e.g. "GMT+07:00" or "GMT-08:00".
				TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
				((TextView) map.findView(R.id.cursaCost)).setText("");
				// The cost field was cleared just above, so the wait sees this routing's cost and
				// not the previous one.
				map.startCourseRoute(MapFragment.startFlagMarker.getPosition(), MapFragment.endFlagMarker.getPosition());
				assertTrue(waitFor(() -> text(map.rootView, R.id.cursaCost).length() > 0));
				// The cost is the rate once plus the rate per km: at noon over 1.8 km, 2.49 + 2.49
				// × 1.8 = 6.972, shown as "6.97 RON".
				assertEquals(String.format("%.02f RON", rates[i] + rates[i] * km), text(map.rootView, R.id.cursaCost));
			}
		} finally {
			// The default zone applies to the whole process, so it is restored even when an
			// assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void holdingStillOpensThePanicPanelAndThePanicIsSentUntilTheDispatcherEndsIt() throws Exception
	{
		// Logged in before startClient, because login replaces the saved settings.
		String supervisor = login("supervizor");
		startClient();
		moveTo(44.8565, 24.8692);
		// A down with no up, so the finger stays held on the map.
		MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 100, 0);
		map.mapView.dispatchTouchEvent(down);
		// Three seconds of holding open the panic panel.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, map.findView(R.id.panicLayout).getVisibility());

		map.findView(R.id.panicStart).performClick();
		final PanicTask panic = MapFragment.panicTask;
		assertNotNull(panic);
		assertEquals(View.GONE, map.findView(R.id.panicLayout).getVisibility());
		assertTrue(panic.dialog.isShowing());
		// The timer shows "00:00:00" until the task first updates it, so a changed text shows that
		// the task runs.
		assertTrue(waitFor(() -> !"00:00:00".equals(((TextView) panic.dialogView.findViewById(R.id.timeout)).getText().toString())));
		String token = MainActivity.trackingPolicy.getSessionToken();
		// The server now reports the client's panic as 1.
		assertEquals(1, MainActivity.trackingPolicy.fetchPanic(token, "client").intValue());
		// the dispatcher sees the client's alert where the client is
		MainActivity.appSettings.username = "Administrator";
		Station alert = null;
		// Among the alerts, the one whose address is the client's phone is the client's own.
		for (Object trip : MainActivity.trackingPolicy.fetchAlerts(supervisor, "supervizor").trips.values())
			if ("0744100200".equals(((Station) trip).address))
				alert = (Station) trip;
		// The alert carries the position of the last fix that moveTo sent.
		assertEquals(44.8565, alert.latitude, 1e-6);
		assertEquals(24.8692, alert.longitude, 1e-6);

		// the dispatcher's desk ends the panic
		MainActivity.trackingPolicy.setPanic(token, "client", (short) 0);
		// The task notices the ended panic by itself, finishes and closes its dialog.
		assertTrue(waitFor(() -> panic.getStatus() == AsyncTask.Status.FINISHED));
		assertFalse(panic.dialog.isShowing());
		assertEquals("Dispecerul a anulat starea de urgență", shown(MainActivity.infoDialog));
	}
}
