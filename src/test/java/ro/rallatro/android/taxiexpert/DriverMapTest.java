/*
 * Drives the driver's map tab end to end. orders() starts the client's app and places orders.
 * startDriver() restarts the app as the driver, closes leftover orders and opens the map tab. Each
 * test then acts through the tab's buttons, list rows and dialogs. Server state is changed or read
 * directly through MainActivity.trackingPolicy, and asOtherUser swaps the phone and username in
 * the static appSettings for requests made as the client or the supervisor. The tab refreshes from
 * a background thread, so the assertions poll views, toasts and the info dialog with waitFor
 * instead of reading them once.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.rallatro.android.taxiexpert.Steps.waitFor;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The driver's jobs on the map tab, as MainActivity opens it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DriverMapTest
{
	/**
	 * The activity from the latest startDriver call; each restart replaces it.
	 */
	private MainActivity activity;
	/**
	 * Stays null until startDriver reaches the map tab, and tearDown uses that to skip closing
	 * orders when the driver never started.
	 */
	private MapFragment map;
	/** The token of the client's app, from its last start, and the orders it placed in this test. */
	private static String clientToken;
	/**
	 * JUnit creates a new instance for each test, so this list holds only the orders placed in the
	 * current test.
	 */
	private final List<Integer> placed = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception
	{
		AppHost.start();
	}

	/**
	 * The driver closes or refuses the orders listed, and the client cancels those it placed, so
	 * that no later start is offered them.
	 */
	@After
	public void tearDown() throws Exception
	{
		// Closing orders needs the driver's token, so it runs only while the driver's settings are
		// the active ones.
		if (map != null && MainActivity.appSettings.userType.equals("driver"))
			closeOrders();
		for (int id : placed)
			asOtherUser(() -> MainActivity.trackingPolicy.updateOrderTake(clientToken, "client", id, (short) 6));
		Steps.close();
	}

	/**
	 * The driver with call sign 12, whose driver (id 1 on the server) the Șofer tab has set, opens
	 * the app on the map tab; the orders listed to the driver from earlier tests, other than the
	 * given ones, are closed first.
	 */
	private void startDriver(int... mine) throws Exception
	{
		AppHost.saveSettings("driver");
		// The preference is committed before the restart so the new activity reads it. The taking
		// test later expects the server to record driver 1 on the order.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("sofer_id", 1).commit();
		activity = Steps.startAgain().get();
		// Orders are closed before the map tab opens, so its first listing holds only the orders
		// passed in.
		closeOrders(mine);
		map = Steps.tab(activity, MainActivity.mapTabIndex);
	}

	/** The driver honours the orders taken and refuses those offered, other than the given ones. */
	private static void closeOrders(int... mine)
	{
		// For each fetched order not passed in, honorCall is sent with 1 when the order's rating
		// is 1 and with 4 otherwise. The whole fetch and close runs twice.
		String token = MainActivity.trackingPolicy.getIndicativToken();
		for (int pass = 0; pass < 2; pass++)
			for (AddressEntry order : (ArrayList<AddressEntry>) MainActivity.trackingPolicy.fetchNewCalls(token).bookings)
				if (Arrays.stream(mine).noneMatch(id -> id == order.sequence))
					MainActivity.trackingPolicy.honorCall(token, order.sequence, order.rating == 1 ? 1 : 4, 44.856, 24.873, 1);
	}

	/** The client's app opens and places orders at the addresses (street, number, ...); their ids. */
	private int[] orders(Object... addresses) throws Exception
	{
		Steps.start("client");
		// The client's token is kept in a static field so that tearDown and asOtherUser calls,
		// made while the driver is active, can still act as the client.
		clientToken = MainActivity.trackingPolicy.getSessionToken();
		// The arguments alternate street and number, so the integer division gives one id per
		// pair: 4 arguments give 2 orders, and an odd trailing street is ignored. With no
		// arguments the client's app still starts and sets clientToken.
		int[] ids = new int[addresses.length / 2];
		for (int i = 0; i < ids.length; i++)
			ids[i] = MainActivity.trackingPolicy.createOrder(clientToken, MainActivity.appSettings.phone, (String) addresses[2 * i],
					(Integer) addresses[2 * i + 1], "", MainActivity.appSettings.fullName, 44.856, 24.873, 0, (short) 0, "");
		for (int id : ids)
			placed.add(id);
		return ids;
	}

	/**
	 * A request of the client's or the supervisor's app, which sends the client's phone or the
	 * supervisor's name, made while the driver's app runs.
	 */
	private static <T> T asOtherUser(Callable<T> request) throws Exception
	{
		// The driver's values are put back in finally, so a failing request still leaves the
		// driver's settings as they were.
		String phone = MainActivity.appSettings.phone, username = MainActivity.appSettings.username;
		// This phone is also the key under which the emergency test finds the client's route.
		MainActivity.appSettings.phone = "0744100200";
		MainActivity.appSettings.username = "Administrator";
		try {
			return request.call();
		} finally {
			MainActivity.appSettings.phone = phone;
			MainActivity.appSettings.username = username;
		}
	}

	/** The service's report of the driver's position, as LocalizationTask broadcasts it. */
	private void report(double latitude, double longitude)
	{
		// The intent carries the extras of an online position report. Idling delivers it on the
		// main looper before the caller's next step.
		activity.sendBroadcast(new Intent(LocalizationService.LOCALIZATION_EVENT).putExtra("isOnline", true)
				.putExtra("lat", latitude).putExtra("lon", longitude));
		shadowOf(Looper.getMainLooper()).idle();
	}


	/** Lets the main thread and the refresh thread work for the given seconds. */
	private static void run(int seconds) throws InterruptedException
	{
		// Each of the seconds × 10 steps sleeps 100 ms of real time for the refresh thread and
		// advances the paused main looper by 100 ms, so run(7) takes 70 steps.
		for (int i = 0; i < seconds * 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private int background(int id)
	{
		// getCreatedFromResId gives the drawable resource the background came from, which the
		// tests compare with btn_green, btn_red or btn_map.
		return shadowOf(map.findView(id).getBackground()).getCreatedFromResId();
	}

	/** The shown row of the order in the list under the map, or null. */
	private View row(int id)
	{
		ListView list = map.listViewOrders;
		// A hidden list returns null just as a missing row does, so waiting for row(id) == null
		// also succeeds when the list is hidden.
		if (list == null || list.getVisibility() != View.VISIBLE)
			return null;
		// Only the ListView's attached children are searched, so a row scrolled out of view counts
		// as absent.
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.id)).getText().toString().equals(String.valueOf(id)))
				return list.getChildAt(i);
		return null;
	}

	private void tapRow(int id)
	{
		ListView list = map.listViewOrders;
		// row(id) has to be non-null here, so callers wait for it first.
		int position = list.getPositionForView(row(id));
		// performItemClick with the row, its position and its id runs the list's item click
		// listener, as a tap would.
		list.performItemClick(row(id), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest dialog shown now that fits, or null (the refresh may show an info dialog over it). */
	private static AlertDialog shown(Predicate<AlertDialog> fits)
	{
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Dialogs are scanned newest first and dismissed ones are skipped, so an info dialog
		// raised later by the refresh does not hide the dialog being looked for.
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing() && fits.test((AlertDialog) dialogs.get(i)))
				return (AlertDialog) dialogs.get(i);
		return null;
	}

	/** Picks the row with the given text in the list dialog shown. */
	private static void choose(String text)
	{
		AlertDialog dialog = shown(d -> d.getListView() != null && rowOf(d.getListView(), text) >= 0);
		assertNotNull("no row " + text, dialog);
		int i = rowOf(dialog.getListView(), text);
		// A null view is enough for the dialog's list click listener, which acts on index i.
		dialog.getListView().performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int rowOf(ListView list, String text)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().equals(text))
				return i;
		return -1;
	}

	/** Answers "Da" to the dialog shown that asks the question. */
	private static void confirm(String question)
	{
		// The message is matched by exact text, so the question strings have to match the app's
		// wording, including any newlines.
		AlertDialog dialog = shown(d -> d.findViewById(android.R.id.message) != null
				&& ((TextView) d.findViewById(android.R.id.message)).getText().toString().equals(question));
		assertNotNull(question, dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the info dialog shown now, or null. */
	private static String info()
	{
		// The text is taken from the first child of the appcompat custom panel, so this works only
		// while the info dialog's custom view starts with a TextView.
		return MainActivity.infoDialog == null || !MainActivity.infoDialog.isShowing() ? null
				: ((TextView) ((ViewGroup) MainActivity.infoDialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).getText().toString();
	}

	private static Notification notification(String title)
	{
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification whose title matches is returned. A cancelled notification is no
		// longer listed, which the suspension test relies on.
		for (Notification n : shadowOf(manager).getAllNotifications())
			if (title.equals(n.extras.getString(Notification.EXTRA_TITLE)))
				return n;
		return null;
	}

	/** The order as the server keeps it for the driver's history: state and driver. */
	private static AddressEntry onServer(int id)
	{
		// The driver's call history is fetched with a fresh driver token on each call. The result
		// is null when the id is absent.
		for (AddressEntry order : (ArrayList<AddressEntry>) MainActivity.trackingPolicy
				.fetchIndicativeCallHistoryJson(MainActivity.trackingPolicy.getIndicativToken()).bookings)
			if (order.sequence == id)
				return order;
		return null;
	}

	/** The route drawn to the order's client, when it is on the map. */
	private RouteOverlay route(int id)
	{
		RouteOverlay route = map.orderRouteOverlays.get(id);
		// A route kept in orderRouteOverlays but whose polyline is no longer among the map's
		// overlays counts as no route.
		return route != null && map.mapView.getOverlays().contains(route.polyline) ? route : null;
	}

	@Test
	public void freeAndBusyWithAnAllocatedOrder() throws Exception
	{
		// The order's id goes to startDriver so that closeOrders leaves it listed to the driver.
		int id = orders("Strada Egalității", 15)[0];
		startDriver(id);
		assertTrue(waitFor(() -> row(id) != null));
		String token = MainActivity.trackingPolicy.getIndicativToken();

		map.findView(R.id.btnLiber).performClick();
		assertTrue(waitFor(() -> background(R.id.btnLiber) == R.drawable.btn_green));
		assertEquals(R.drawable.btn_map, background(R.id.btnOcupat));
		// The level in the reply's first rate reads 1 after Liber and 0 after Ocupat below, which
		// shows that the buttons change the server's state and not only the colours.
		assertEquals(1, (short) ((Task) MainActivity.trackingPolicy.insertIndicativLocation(token, 44.85, 24.87).rates.get(0)).level);

		map.findView(R.id.btnOcupat).performClick();
		// With an allocated order, Ocupat first asks whether to refuse it, and the state changes
		// only after that is confirmed.
		confirm("Refuzați comanda alocată indicativului dumneavoastră?");
		assertTrue(waitFor(() -> background(R.id.btnOcupat) == R.drawable.btn_red));
		assertEquals(R.drawable.btn_map, background(R.id.btnLiber));
		assertEquals(0, (short) ((Task) MainActivity.trackingPolicy.insertIndicativLocation(token, 44.85, 24.87).rates.get(0)).level);
	}

	@Test
	public void newOrderWithItsSoundThenTheClientsCancelling() throws Exception
	{
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every media source is given a 500 ms duration so the shadow players can prepare and
		// play. The create listener collects each player the app builds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		int id = orders("Strada Victoriei", 10)[0];
		startDriver(id);
		assertTrue(waitFor(() -> row(id) != null));
		assertEquals("Strada Victoriei, 10", ((TextView) row(id).findViewById(R.id.strada)).getText().toString());
		assertEquals("în așteptare", ((TextView) row(id).findViewById(R.id.stare)).getText().toString());
		assertEquals(R.drawable.lista_android, shadowOf(((ImageView) row(id).findViewById(R.id.client_icon)).getDrawable()).getCreatedFromResId());
		// Either state counts, because the 500 ms sound may already have finished by the time the
		// row appears.
		assertTrue(players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED || p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED));

		// the client gives the order up
		asOtherUser(() -> MainActivity.trackingPolicy.updateOrderTake(clientToken, "client", id, (short) 9));
		// The cancellation reaches the driver through the refresh: as an info dialog, as the
		// removed row, and as a notification whose text has the street and number.
		assertTrue(waitFor(() -> "Clientul a renunțat la comandă".equals(info())));
		assertNull(row(id));
		Notification notice = notification("Comandă anulată de dispecer");
		assertNotNull(notice);
		assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Strada Victoriei, nr. 10"));
	}

	@Test
	public void takingAnOrderDrawsTheRouteToTheClient() throws Exception
	{
		int id = orders("Strada Victoriei", 10)[0];
		startDriver(id);
		// The position is reported before the order is taken, so the map has a driver position
		// when it draws the route.
		report(44.8583, 24.8693);
		assertTrue(waitFor(() -> row(id) != null));
		tapRow(id);
		// The chosen "5" is the minutes value repeated in the confirmation question.
		choose("5");
		confirm("Confirmați preluarea comenzii:\n adresa \"Strada Victoriei, 10\" în 5 minute?");
		assertTrue(waitFor(() -> route(id) != null));
		// The pattern needs a km distance with two decimals followed by a part in brackets. (?s)
		// lets .* run across the toast's line breaks.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("(?s)Comanda a fost preluată.*Distanță \\d+\\.\\d\\dkm \\(.+\\)"));
		assertEquals("Locație client", route(id).marker.getTitle());
		assertEquals(44.8560, route(id).marker.getPosition().getLatitude(), 1e-6);
		assertEquals(24.8731, route(id).marker.getPosition().getLongitude(), 1e-6);

		// taken by this driver, whose id the Șofer tab set
		AddressEntry order = onServer(id);
		assertEquals("preluată", order.status);
		assertEquals(1, (int) order.total);

		// the client's app is online: the driver waits for its confirmation, which comes once
		assertTrue(waitFor(() -> "Așteptați confirmarea clientului\n- NU PLECAȚI ÎNCĂ -".equals(info())));
		asOtherUser(() -> MainActivity.trackingPolicy.updateOrderTake(clientToken, "client", id, (short) 8));
		assertTrue(waitFor(() -> "Clientul a confirmat preluarea comenzii\n- PUTEȚI PLECA -".equals(info())));
		MainActivity.infoDialog.dismiss();
		// Seven seconds of refreshes after the dismissal must not bring the confirmation dialog
		// back.
		run(7);
		assertNull(info());
	}

	@Test
	public void givingUpATakenOrderAndRefusingANewOne() throws Exception
	{
		int[] ids = orders("Strada Egalității", 15, "Calea București", 5);
		int offered = ids[0], taken = ids[1];
		startDriver(ids);
		report(44.8583, 24.8693);
		// The second order is taken directly with the driver's token, so the app shows it as taken
		// and keeps only the first as offered.
		MainActivity.trackingPolicy.takeCall(MainActivity.trackingPolicy.getIndicativToken(), taken, 5, 1);
		assertTrue(waitFor(() -> route(taken) != null && row(offered) != null));

		row(taken).findViewById(R.id.btnRenuntare).performClick();
		confirm("Renunțați la comandă?");
		assertTrue(waitFor(() -> "S-a renunțat la comandă".equals(ShadowToast.getTextOfLatestToast())));
		// Giving up removes the route's entry itself, not just its polyline from the map.
		assertNull(map.orderRouteOverlays.get(taken));
		row(offered).findViewById(R.id.btnRenuntare).performClick();
		confirm("Refuzați comanda?");
		assertTrue(waitFor(() -> "Comanda a fost refuzată".equals(ShadowToast.getTextOfLatestToast())));

		// neither comes back to this driver
		assertTrue(waitFor(() -> row(offered) == null && row(taken) == null));
		// A further seven seconds of refreshes with neither row coming back shows that the server
		// no longer lists them to this driver.
		run(7);
		assertNull(row(offered));
		assertNull(row(taken));
		assertNull(route(taken));
	}

	@Test
	public void closingChoicesSendTheirOwnCodes() throws Exception
	{
		int[] ids = orders("Strada Victoriei", 10, "Strada Egalității", 15, "Calea București", 5);
		String[] choices = {"onorată", "neonorată", "anulată"};
		startDriver(ids);
		report(44.8583, 24.8693);
		for (int id : ids)
			MainActivity.trackingPolicy.takeCall(MainActivity.trackingPolicy.getIndicativToken(), id, 5, 1);
		for (int i = 0; i < ids.length; i++) {
			int id = ids[i];
			assertTrue(waitFor(() -> row(id) != null && ((TextView) row(id).findViewById(R.id.preluare)).getText().toString().equals("1")));
			tapRow(id);
			// choices[i] is the menu row, the question, the toast and the recorded status at once.
			// For "onorată" these are "Comanda este onorată?" and "Comanda a fost onorată".
			choose(choices[i]);
			confirm("Comanda este " + choices[i] + "?");
			String done = "Comanda a fost " + choices[i];
			assertTrue(waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast())));
			assertEquals(choices[i], onServer(id).status);
		}
	}

	@Test
	public void declaringTheStationFromTheStatusLine() throws Exception
	{
		// The supervisor start provides the token that finally uses to delete the recorded station
		// location. startDriver then makes the driver the active user.
		Steps.start("supervizor");
		String supervisor = MainActivity.trackingPolicy.getSupervizorToken();
		startDriver();
		MainActivity.trackingPolicy.updateFreeIndicativ(MainActivity.trackingPolicy.getIndicativToken(), 1);
		// the service reports the car standing outside the stations
		Context app = RuntimeEnvironment.getApplication();
		// Background data and an enabled GPS provider with a simulated fix at 44.848, 24.860 are
		// set before the service starts, so its reports have a position.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(44.8480);
		fix.setLongitude(24.8600);
		shadowOf(locations).simulateLocation(fix);
		// This runs the real LocalizationService, and finally destroys it so its reports stop
		// before the next test.
		ServiceController<LocalizationService> service = Robolectric.buildService(LocalizationService.class).create().startCommand(0, 1);
		try {
			assertTrue(waitFor(() -> map.findView(R.id.btnStatie).getVisibility() == View.VISIBLE));
			// the report's free state colours the buttons
			assertEquals(R.drawable.btn_green, background(R.id.btnLiber));
			assertEquals(R.drawable.btn_map, background(R.id.btnOcupat));
			map.findView(R.id.btnStatie).performClick();
			choose("Trivale");
			confirm("Confirmați că staționați în stația \"Trivale\"?");
			TextView line = (TextView) map.findView(R.id.textStatie);
			assertTrue(waitFor(() -> line.getText().toString().equals("Stația - Trivale")));
			assertEquals(View.VISIBLE, line.getVisibility());
			assertTrue(map.findView(R.id.btnStatie).getVisibility() != View.VISIBLE);
			// the next report places the car in that station, among the call signs there
			assertTrue(waitFor(() -> line.getText().toString().matches("Stația - Trivale\\s+\\(\\s+12\\s+\\)")));
		} finally {
			service.destroy();
			// the supervisor deletes the station's location that the driver recorded
			for (Vehicle location : (ArrayList<Vehicle>) asOtherUser(() -> MainActivity.trackingPolicy.fetchStationLocationsJson(supervisor, "Trivale")).jobs)
				asOtherUser(() -> MainActivity.trackingPolicy.deleteLocationStation(supervisor, location.vehicleId, "Trivale"));
		}
	}

	@Test
	public void aClientsEmergencyAlertAndTheRouteToIt() throws Exception
	{
		// No orders are placed here; the call only starts the client's app and records
		// clientToken.
		orders();
		startDriver();
		report(44.8583, 24.8693);
		// The client's position 44.8620, 24.8705 is stored before the panic flag, and
		// route.location is later checked against that latitude.
		asOtherUser(() -> MainActivity.trackingPolicy.fetchInsertClientLocation(clientToken, 44.8620, 24.8705));
		asOtherUser(() -> MainActivity.trackingPolicy.setPanic(clientToken, "client", (short) 1));
		try {
			assertTrue(waitFor(() -> map.findView(R.id.alertaButton).getVisibility() == View.VISIBLE));
			map.findView(R.id.alertaButton).performClick();
			// The button is hidden by the tap itself, before the route arrives.
			assertEquals(View.GONE, map.findView(R.id.alertaButton).getVisibility());
			// staleRouteOverlays is keyed by the client's phone, the one asOtherUser put in
			// appSettings.
			assertTrue(waitFor(() -> map.staleRouteOverlays.get("0744100200") != null));
			RouteOverlay route = map.staleRouteOverlays.get("0744100200");
			assertTrue(map.mapView.getOverlays().contains(route.polyline));
			assertEquals(44.8620, route.location.getLatitude(), 1e-6);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Traseu către locația de urgență"));
		} finally {
			// The panic flag is reset in finally, so a failed assertion does not leave the alert
			// raised for later tests.
			asOtherUser(() -> MainActivity.trackingPolicy.setPanic(clientToken, "client", (short) 0));
		}
		// the alert is over: its route goes
		assertTrue(waitFor(() -> map.staleRouteOverlays.isEmpty()));
	}

	@Test
	public void aSuspensionNoticeAndItsEnd() throws Exception
	{
		Steps.start("supervizor");
		String supervisor = MainActivity.trackingPolicy.getSupervizorToken();
		startDriver();
		// Call sign 12 is suspended with 2 and a reason, and finally ends the suspension with 0
		// and an empty reason.
		asOtherUser(() -> MainActivity.trackingPolicy.suspendIndicativ(supervisor, 12, 2, "Revizie tehnică"));
		try {
			assertTrue(waitFor(() -> info() != null && info().startsWith("Indicativ suspendat")));
			// The text has to be the title, a bracketed part containing " - ", and then the
			// reason.
			assertTrue(info(), info().matches("Indicativ suspendat\\s+\\(.+ - .+\\)\\s+Revizie tehnică"));
			assertTrue(notification("Indicativ suspendat").extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("Revizie tehnică"));
		} finally {
			asOtherUser(() -> MainActivity.trackingPolicy.suspendIndicativ(supervisor, 12, 0, ""));
		}
		// The notification disappears once the suspension has ended.
		assertTrue(waitFor(() -> notification("Indicativ suspendat") == null));
	}

	/** The rows of the orders button's list dialog that opens for the given entry. */
	private List<Map<String, String>> listed(String entry) throws Exception
	{
		// The menu entry opens a list dialog. The rows are copied from its adapter as maps, and
		// the dialog is dismissed so later shown() calls do not find it.
		map.findView(R.id.myComenziButton).performClick();
		choose(entry);
		assertTrue(waitFor(() -> shown(d -> d.findViewById(R.id.listView_custom) != null) != null));
		AlertDialog dialog = shown(d -> d.findViewById(R.id.listView_custom) != null);
		ListView list = (ListView) dialog.findViewById(R.id.listView_custom);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add((Map<String, String>) list.getAdapter().getItem(i));
		dialog.dismiss();
		return rows;
	}

	@Test
	public void ordersInProgressAndCallSignsInStations() throws Exception
	{
		int id = orders("Calea București", 5)[0];
		startDriver(id);
		map.findView(R.id.myComenziButton).performClick();
		choose("Comenzi în curs de onorare");
		// While the driver has no order in progress, this entry shows only a toast and no list.
		assertTrue(waitFor(() -> "Nu sunt comenzi în curs de onorare".equals(ShadowToast.getTextOfLatestToast())));

		String token = MainActivity.trackingPolicy.getIndicativToken();
		MainActivity.trackingPolicy.takeCall(token, id, 5, 1);
		List<Map<String, String>> orders = listed("Comenzi în curs de onorare");
		assertEquals(1, orders.size());
		assertEquals("Calea București", orders.get(0).get("strada"));
		assertEquals("12", orders.get(0).get("indicativ"));

		// the car reports its place in the station Centru
		MainActivity.trackingPolicy.insertIndicativLocation(token, 44.8565, 24.8692);
		Map<String, String> centre = null;
		for (Map<String, String> station : listed("Indicative în stații"))
			if (station.get("strada").equals("Centru"))
				centre = station;
		// Padding with spaces matches 12 as a whole call sign, so "112" or "120" in the details
		// would not count.
		assertTrue(centre.get("detalii"), (" " + centre.get("detalii") + " ").contains(" 12 "));
	}
}
