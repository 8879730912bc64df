/*
 * Runs the supervisor's map jobs against seeded data, drawing natively on a fixed 360×640 dp xhdpi
 * screen, so the map view has a real size and pixels can be read. start destroys any previous
 * activity, saves the role's settings, builds MainActivity and keeps the map tab's MapFragment in
 * the fields that every helper reads. The helpers find markers by title and latitude, count
 * Polygon overlays as station circles, tap markers through the overlay manager, confirm dialogs by
 * their exact message, find list rows by their shown text and fill in the suspend form. Tests then
 * poll the overlays with waitFor until the background refreshes settle.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The supervisor's jobs on the map, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SupervisorMapTest
{
	/**
	 * start replaces controller, activity and map together, while tearDown resets only controller.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private MapFragment map;

	@Before
	public void setUp() throws Exception
	{
		AppHost.start();
	}

	@After
	public void tearDown()
	{
		// controller is null when no app was started and after the reset below, so start can call
		// tearDown first without a check of its own.
		if (controller != null)
			controller.pause().stop().destroy();
		controller = null;
	}

	private void start(String role) throws Exception
	{
		// The previous activity is destroyed before a new one is built, so two MainActivity
		// instances from this class never run at once.
		tearDown();
		AppHost.saveSettings(role);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Every helper below reads map.mapView from this fragment, which the pager made for the
		// map tab.
		map = Steps.tab(activity, MainActivity.mapTabIndex);
	}

	private static boolean waitFor(Callable<Boolean> condition) throws Exception
	{
		return waitFor(condition, 30);
	}

	/** Lets the main thread and the background work run until the condition holds, for at most the given seconds. */
	private static boolean waitFor(Callable<Boolean> condition, int seconds) throws Exception
	{
		// Each round sleeps 100 ms of real time and then idles 100 ms of looper time; 30 seconds
		// give 300 rounds. The condition is checked before each round, so one that already holds
		// returns true without waiting.
		for (int i = 0; i < seconds * 10; i++) {
			if (condition.call())
				return true;
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return false;
	}

	/** The map's markers whose title is the given one. */
	private List<Marker> markers(String title)
	{
		List<Marker> found = new ArrayList<Marker>();
		for (Overlay overlay : map.mapView.getOverlays())
			if (overlay instanceof Marker && title.equals(((Marker) overlay).getTitle()))
				found.add((Marker) overlay);
		return found;
	}

	private Marker marker(String title, double latitude)
	{
		for (Marker marker : markers(title))
			if (Math.abs(marker.getPosition().getLatitude() - latitude) < 1e-6)
				return marker;
		throw new AssertionError("no marker " + title + " at " + latitude);
	}

	/** How many of the markers with the title stand at the latitude. */
	private int at(String title, double latitude)
	{
		int n = 0;
		for (Marker marker : markers(title))
			if (Math.abs(marker.getPosition().getLatitude() - latitude) < 1e-6)
				n++;
		return n;
	}

	private int circles()
	{
		// Counts every Polygon overlay; the tests treat each one as a station circle and compare
		// the count with the number of station markers.
		int n = 0;
		for (Overlay overlay : map.mapView.getOverlays())
			if (overlay instanceof Polygon)
				n++;
		return n;
	}

	/**
	 * A finger's tap on the marker, as the map view hands it to its overlays, once the map has come
	 * to rest with the marker in view; the info window it opens.
	 */
	private View tap(Marker marker) throws Exception
	{
		// a search centres the map on its places 300 ms after it shows them
		Rect view = new Rect(0, 0, map.mapView.getWidth(), map.mapView.getHeight());
		assertTrue(waitFor(() -> {
			Point shown = map.mapView.getProjection().toPixels(marker.getPosition(), null);
			return !map.mapView.isAnimating() && view.contains(shown.x, shown.y);
		}));
		// The map is drawn once into an offscreen bitmap, so the overlays have been drawn at the
		// current view before they receive the tap.
		map.mapView.draw(new Canvas(Bitmap.createBitmap(map.mapView.getWidth(), map.mapView.getHeight(), Bitmap.Config.ARGB_8888)));
		Point at = map.mapView.getProjection().toPixels(marker.getPosition(), null);
		// The tap is placed 10 px above the marker's point, so it falls on the icon rather than on
		// its lower edge; down time, event time and meta state are all 0.
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y - 10, 0);
		map.mapView.getOverlayManager().onSingleTapConfirmed(event, map.mapView);
		shadowOf(Looper.getMainLooper()).idle();
		// The tap must have opened the marker's info window, and its view is what the callers
		// read.
		return marker.getInfoWindow().getView();
	}

	/** Answers "Da" in the latest dialog, whose message is the given one. */
	private static void confirm(String message)
	{
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The whole message is compared before the positive button is pressed, so a wrong dialog
		// fails the test instead of being confirmed.
		assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list's row whose views with the given ids show the text, joined by spaces. */
	private static int row(ListView list, String text, int... ids)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder shown = new StringBuilder();
			for (int id : ids)
				shown.append(shown.length() > 0 ? " " : "").append(row.findViewById(id) == null ? "" : ((TextView) row.findViewById(id)).getText());
			if (shown.toString().equals(text))
				return i;
		}
		throw new AssertionError("no row " + text);
	}

	/** Opens the suspend form from the map's menu, fills it in and presses "Suspendare". */
	private void suspend(String callSign, String hours, String reason)
	{
		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.actionbar_suspenda_indicativ, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Fields are set even when empty, so the form's own checks decide; the callers read the
		// toast that results.
		AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.edit_indicativ)).setText(callSign);
		((EditText) form.findViewById(R.id.edit_perioada_suspendare)).setText(hours);
		((EditText) form.findViewById(R.id.edit_motiv)).setText(reason);
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The suspension that the driver with call sign 12 reads at the start of a session. */
	private Reservation suspensionOf12() throws Exception
	{
		start("driver");
		// start rebuilds the app as the driver, so the suspension is read with that driver's
		// call-sign token; callers start the supervisor again before the next suspend.
		return MainActivity.trackingPolicy.fetchSuspension(MainActivity.trackingPolicy.getIndicativToken());
	}

	@Test
	public void suspendsACallSignAndLiftsIt() throws Exception
	{
		start("supervizor");
		suspend("12", "2", "Reclamație client");
		// After a 2-hour suspension the toast names the call sign and hours, and the reason comes
		// back in the reservation's contact field.
		assertTrue(waitFor(() -> "Indicativul 12 a fost suspendat 2 ore".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("Reclamație client", suspensionOf12().contact);

		start("supervizor");
		suspend("12", "0", "");
		assertTrue(waitFor(() -> "Indicativului 12 i-a fost anulată suspendarea".equals(ShadowToast.getTextOfLatestToast())));
		// Hours "0" with an empty reason lift the suspension; afterwards the suspension the driver
		// reads is not confirmed.
		assertFalse(suspensionOf12().confirmed);
	}

	@Test
	public void theSuspendFormRefusesEmptyFieldsAndASecondSuspension() throws Exception
	{
		start("supervizor");
		suspend("", "2", "Reclamație client");
		// An empty call sign or an empty reason is refused at once with a toast, so no wait is
		// needed.
		assertEquals("Completați indicativul", ShadowToast.getTextOfLatestToast());
		suspend("12", "2", "");
		assertEquals("Completați motivul", ShadowToast.getTextOfLatestToast());

		// while one suspension runs the form sends nothing
		map.suspending = true;
		// Counting toasts rather than reading the latest one shows that no new toast appeared, not
		// even one with the same text as before.
		int toasts = ShadowToast.shownToastCount();
		suspend("12", "2", "Reclamație client");
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void aStationsLocationsAWrongOneDeletedAndTheStationValidated() throws Exception
	{
		// a taxi in the station recorded two locations, one of them far from it
		start("driver");
		String token = MainActivity.trackingPolicy.getIndicativToken();
		// The id of the kept location comes back as a String; it is parsed at the end to delete
		// that location again.
		String right = MainActivity.trackingPolicy.insertLocationStation(token, "Trivale", 44.8512, 24.8522);
		assertNotNull(MainActivity.trackingPolicy.insertLocationStation(token, "Trivale", 44.8460, 24.8440));

		start("supervizor");
		// the map's first pass is done before the stations tab opens it
		assertTrue(waitFor(() -> !markers("Indicativ 27").isEmpty()));
		SupervisorFragment stations = Steps.tab(activity, MainActivity.stationsTabIndex);
		ListView list = (ListView) stations.findView(R.id.listView_statii);
		BlockedClientsTest.awaitRows(list);
		// Only the name view, R.id.statie, is matched, so the row is found whatever its validation
		// label says.
		int trivale = row(list, "Trivale", R.id.statie);
		list.performItemClick(list.getAdapter().getView(trivale, null, list), trivale, trivale);
		assertEquals(MainActivity.mapTabIndex, MainActivity.viewPager.getCurrentItem());
		// at counts the markers at each latitude, so each location must be shown exactly once and
		// a duplicate from a repeated pass fails.
		assertTrue(waitFor(() -> at("Stație Trivale", 44.8512) == 1 && at("Stație Trivale", 44.8460) == 1));
		assertEquals(markers("Stație Trivale").size(), circles());

		// a refresh lays new circles over the pins; a tap on a pin inside its circle still opens it
		final List<Overlay> before = new ArrayList<Overlay>(map.mapView.getOverlays());
		// The snapshot lets the wait end only when a Polygon that was not there before appears,
		// that is, after the next refresh has laid new circles.
		assertTrue(waitFor(() -> map.mapView.getOverlays().stream().anyMatch(o -> o instanceof Polygon && !before.contains(o))));
		// The far location at 44.8460 is tapped, the one the confirmation then deletes.
		View window = tap(marker("Stație Trivale", 44.8460));
		assertEquals("Stație - Trivale", ((TextView) window.findViewById(R.id.indicativ)).getText().toString());
		window.findViewById(R.id.relativelayout_infowindow).performClick();
		confirm("Doriți să ștergeți locația selectată din jurul stației Trivale?");
		// the marker goes at once, its circle when the station is shown again
		assertTrue(waitFor(() -> at("Stație Trivale", 44.8460) == 0 && at("Stație Trivale", 44.8512) == 1
				&& circles() == markers("Stație Trivale").size()));

		MainActivity.viewPager.setCurrentItem(MainActivity.stationsTabIndex);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(trivale, null, list), trivale, trivale);
		confirm("Locațiile din jurul stației Trivale sunt valide?");
		// An empty "validat" value in the row marks the station as validated, matching the blank
		// label of validated rows.
		assertTrue(waitFor(() -> "".equals(((HashMap<?, ?>) list.getAdapter().getItem(trivale)).get("validat"))));

		// the station as it was
		assertNotNull(MainActivity.trackingPolicy.deleteLocationStation(MainActivity.authToken, Integer.parseInt(right), "Trivale"));
	}

	@Test
	public void anAddresssLocationsAndOneAssociatedWithIt() throws Exception
	{
		start("supervizor");
		assertTrue(waitFor(() -> !markers("Indicativ 27").isEmpty()));
		// The Addresses tab's index is looked up by its title "Adrese", and the list is refreshed
		// from the menu before its rows are awaited.
		AddressFragment addresses = Steps.tab(activity, BlockedClientsTest.tabIndex("Adrese"));
		shadowOf(activity).clickMenuItem(R.id.actionbar_refresh);
		ListView list = (ListView) addresses.findViewFromLayout(R.id.listView_adrese);
		BlockedClientsTest.awaitRows(list);
		int row = row(list, "Bulevardul Republicii 50", R.id.strada, R.id.numar);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertEquals(MainActivity.mapTabIndex, MainActivity.viewPager.getCurrentItem());

		// taxis 27 and 35 honoured orders there; a supervisor set the address's own point
		String title = "Stație Bulevardul Republicii / 50";
		assertTrue(waitFor(() -> at(title, 44.8587) == 1 && at(title, 44.8579) == 1 && at(title, 44.8583) == 1));
		// The window at 44.8583 names the user who set the address's own point, and the one at
		// 44.8587 names taxi 27.
		View window = tap(marker(title, 44.8583));
		assertEquals("de utilizatorul \"ionela\"", ((TextView) window.findViewById(R.id.statie)).getText().toString());
		window = tap(marker(title, 44.8587));
		assertEquals("Adresă - Bulevardul Republicii / 50", ((TextView) window.findViewById(R.id.indicativ)).getText().toString());
		assertEquals("de taxiul cu indicativul 27", ((TextView) window.findViewById(R.id.statie)).getText().toString());
		window.findViewById(R.id.relativelayout_infowindow).performClick();
		confirm("Doriți să asociați locația selectată la adresa\nBulevardul Republicii / 50?");
		assertTrue(waitFor(() -> "Locația a fost asociată adresei\nBulevardul Republicii / 50".equals(ShadowToast.getTextOfLatestToast())));
		// getLocationByAddress must now return the taxi's latitude 44.8587, within 1e-6.
		assertEquals(44.8587, MainActivity.trackingPolicy.getLocationByAddress(MainActivity.authToken, "supervizor", "Bulevardul Republicii", (short) 50, "")
				.getLatitude(), 1e-6);
		// shown again: the address's point is the taxi's, drawn once
		assertTrue(waitFor(() -> at(title, 44.8587) == 1 && at(title, 44.8583) == 0));

		// a tapped point of the map is associated as well: the address's first point again
		ShadowToast.reset();
		// singleTapConfirmedHelper is called with the address's former point, as a tap on the
		// empty map would be. The toast was reset just before, because this toast's text is the
		// same as the previous one's.
		map.singleTapConfirmedHelper(new GeoPoint(44.8583, 24.8693));
		confirm("Doriți să asociați locația curentă la adresa Bulevardul Republicii / 50?");
		assertTrue(waitFor(() -> "Locația a fost asociată adresei\nBulevardul Republicii / 50".equals(ShadowToast.getTextOfLatestToast())));
		// Both points show again, and the address's own point reads 44.8583.
		assertTrue(waitFor(() -> at(title, 44.8587) == 1 && at(title, 44.8583) == 1));
		assertEquals(44.8583, MainActivity.trackingPolicy.getLocationByAddress(MainActivity.authToken, "supervizor", "Bulevardul Republicii", (short) 50, "")
				.getLatitude(), 1e-6);
	}

	@Test
	public void aPoiAddedFromItsIconGridAndDeleted() throws Exception
	{
		start("supervizor");
		// The map is set to zoom 16 around the test's points before the POI button is pressed.
		map.mapView.getController().setZoom(16.0);
		map.mapView.getController().setCenter(new GeoPoint(44.8570, 24.8693));
		map.findView(R.id.myPOIButton).performClick();
		AlertDialog categories = (AlertDialog) ShadowDialog.getLatestDialog();
		// every category's POIs in the area
		categories.getListView().performItemClick(null, 0, 0);
		// The wait needs both mapMode 1 and a known POI marker, so the area's POIs have been
		// loaded.
		assertTrue(waitFor(() -> map.mapMode == 1 && !markers("Farmacia Centrală").isEmpty()));

		map.longPressHelper(new GeoPoint(44.8561, 24.8702));
		AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Saving without an icon is refused with a toast, and the form stays open, so the same
		// form object is used for the rest of the test.
		assertEquals("Alegeți o imagine pentru POI", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isShowing());
		form.findViewById(R.id.tipPOI).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog icons = (AlertDialog) ShadowDialog.getLatestDialog();
		GridView grid = (GridView) icons.findViewById(R.id.poi_grid);
		ListAdapter cells = grid.getAdapter();
		List<String> headers = new ArrayList<String>();
		int firstTransport = -1;
		// Cells are visible headers (with R.id.poi_header) or icons. Header texts are gathered in
		// order, and firstTransport is the first enabled cell that is not a visible header met
		// once exactly two headers were seen, which is the first icon under "transport".
		for (int i = 0; i < cells.getCount(); i++) {
			TextView header = (TextView) cells.getView(i, null, grid).findViewById(R.id.poi_header);
			if (header != null && cells.getView(i, null, grid).getVisibility() == View.VISIBLE)
				headers.add(header.getText().toString());
			else if (firstTransport < 0 && headers.size() == 2 && cells.isEnabled(i))
				firstTransport = i;
		}
		assertEquals(Arrays.asList("sanatate", "transport", "turism"), headers);
		// Choosing the cell must fill the form's category field with the name of its header.
		grid.performItemClick(cells.getView(firstTransport, null, grid), firstTransport, cells.getItemId(firstTransport));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("transport", ((EditText) form.findViewById(R.id.categorie)).getText().toString());

		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Completați cel puțin denumirea pentru POI", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.denumire)).setText("Stația Peco Victoriei");
		((EditText) form.findViewById(R.id.descriere)).setText("Strada Victoriei, Pitești");
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(waitFor(() -> markers("Stația Peco Victoriei").size() == 1));
		// the first icon under "transport", the fuel station's
		Bitmap icon = ((BitmapDrawable) markers("Stația Peco Victoriei").get(0).getIcon()).getBitmap();
		// The pixel at the icon's centre is OR-ed with 0xff000000, which forces it opaque, so only
		// its colour is compared.
		assertEquals(Color.parseColor("#E65100"), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2) | 0xff000000);

		// the POIs of the area are loaded again as the map settles; then the new one is tapped
		waitFor(() -> false, 3);
		View window = tap(markers("Stația Peco Victoriei").get(0));
		window.findViewById(R.id.relativelayout_infowindow).performClick();
		// The deletion's message ends without a question mark, and afterwards no marker with the
		// POI's name may remain.
		confirm("Doriți să ștergeți POI-ul Stația Peco Victoriei");
		assertTrue(waitFor(() -> markers("Stația Peco Victoriei").isEmpty()));
	}
}
