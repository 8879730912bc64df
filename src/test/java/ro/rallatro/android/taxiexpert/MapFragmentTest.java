/*
 * Tests the map tab of MainActivity with native graphics at a fixed screen size, so markers and
 * pins can be drawn, projected and sampled. start tears down any running activity, saves the
 * role's settings and sets up a new MainActivity. It then finds the map fragment by its tab tag,
 * switches the pager to it and lets five seconds pass. controller, activity and map are the state
 * every helper reads. The helpers simulate fixes, find markers by title, press toolbar items,
 * choose list dialog rows, tap markers through the overlay manager and sample pin colours, while
 * run and waitFor give background refreshes time before asserts.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.rallatro.android.taxiexpert.Steps.waitFor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The map tab, as MainActivity opens it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapFragmentTest
{
	/**
	 * Non-null only while an activity runs; tearDown pauses, stops and destroys it, then clears
	 * it, so start can switch roles within one test.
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
		if (controller != null)
			controller.pause().stop().destroy();
		controller = null;
	}

	private void start(String role) throws Exception
	{
		tearDown();
		AppHost.saveSettings(role);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The tag comes from tabManager for the map index, so this is the fragment instance the
		// pager created.
		map = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.tabManager.makeFragmentTag(MainActivity.mapTabIndex));
		MainActivity.viewPager.setCurrentItem(MainActivity.mapTabIndex);
		// Five seconds lets the first refresh finish before the test acts.
		run(5);
	}

	/** Lets the main thread and the refresh thread work for the given seconds. */
	private static void run(int seconds) throws InterruptedException
	{
		// seconds * 10 rounds, each sleeping 100 ms of real time for the refresh thread and
		// advancing the main looper 100 ms; run(5) is 50 rounds.
		for (int i = 0; i < seconds * 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}


	/** A fix from the device's GPS, as the location manager hands it to the map. */
	private void moveTo(double latitude, double longitude)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		// The fix carries an accuracy and current wall and elapsed-realtime stamps; one second of
		// idling lets the listeners handle it.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private List<Marker> markers(String titlePrefix)
	{
		List<Marker> found = new ArrayList<Marker>();
		// Only Marker overlays with a non-null title starting with the prefix count, so Indicativ
		// matches every call sign.
		for (Overlay overlay : map.mapView.getOverlays())
			if (overlay instanceof Marker && ((Marker) overlay).getTitle() != null && ((Marker) overlay).getTitle().startsWith(titlePrefix))
				found.add((Marker) overlay);
		return found;
	}

	private Marker marker(String title)
	{
		// Filters by prefix, then demands the exact title, so Indicativ 2 does not return
		// Indicativ 27; null when no marker has that title.
		for (Marker marker : markers(title))
			if (marker.getTitle().equals(title))
				return marker;
		return null;
	}

	private MenuItem menuItem(int id)
	{
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
	}

	private void selectMenuItem(int id)
	{
		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the row of the latest list dialog whose text is the given one. */
	private static void choose(String text)
	{
		// The latest dialog must be an AlertDialog with a list; rows are compared by their
		// toString.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
			if (dialog.getListView().getAdapter().getItem(i).toString().equals(text)) {
				dialog.getListView().performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no row " + text);
	}

	/** A finger's tap on the marker, as the map view hands it to its overlays. */
	private void tap(Marker marker)
	{
		// Draws the map into an offscreen bitmap of the view's size first, so the projection and
		// the marker positions match the current view.
		map.mapView.draw(new Canvas(Bitmap.createBitmap(map.mapView.getWidth(), map.mapView.getHeight(), Bitmap.Config.ARGB_8888)));
		Point at = map.mapView.getProjection().toPixels(marker.getPosition(), null);
		// An ACTION_UP event 10 pixels above the marker's projected point, handed straight to the
		// overlay manager as a confirmed single tap.
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y - 10, 0);
		map.mapView.getOverlayManager().onSingleTapConfirmed(event, map.mapView);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The colour in the middle of a pin's round head, under the call sign's digits' baseline. */
	private static int pinColour(Marker marker)
	{
		Bitmap pin = ((BitmapDrawable) marker.getIcon()).getBitmap();
		// Samples the horizontal centre at 5/8 of the height; for a 48x64 bitmap that is pixel
		// (24, 40). Setting the alpha bits to 0xff lets it equal an opaque Color.parseColor value.
		return pin.getPixel(pin.getWidth() / 2, pin.getHeight() * 5 / 8) | 0xff000000;
	}

	private double zoom()
	{
		return map.mapView.getZoomLevelDouble();
	}

	@Test
	public void mapShowsMyPositionAndItsButtonsWork() throws Exception
	{
		start("client");
		moveTo(44.8565, 24.8692);
		assertTrue(waitFor(() -> MapFragment.personMarker != null && map.mapView.getOverlays().contains(MapFragment.personMarker)));
		assertEquals(44.8565, MapFragment.personMarker.getPosition().getLatitude(), 1e-6);

		double zoom = zoom();
		map.findView(R.id.zoomIn).performClick();
		run(1);
		// Each zoom button changes the level by exactly 1; run(1) lets the change settle.
		assertEquals(zoom + 1, zoom(), 1e-6);
		map.findView(R.id.zoomOut).performClick();
		run(1);
		assertEquals(zoom, zoom(), 1e-6);

		// A long press turns following off; after the centre moves away, a click recentres on the
		// fix at zoom 17.
		map.findView(R.id.myLocationButton).performLongClick();
		assertFalse(map.followPerson);
		map.mapView.getController().setCenter(new org.osmdroid.util.GeoPoint(44.80, 24.80));
		map.findView(R.id.myLocationButton).performClick();
		run(1);
		assertEquals(17, zoom(), 1e-6);
		assertEquals(44.8565, map.mapView.getMapCenter().getLatitude(), 1e-4);

		map.findView(R.id.tipHarta).performClick();
		// tipHarta inverts the tiles and turns the station text white, and its long press resets
		// the orientation to 0.
		assertTrue(map.tileInverted);
		assertEquals(Color.WHITE, ((TextView) map.findView(R.id.textStatie)).getCurrentTextColor());
		map.mapView.setMapOrientation(40);
		map.findView(R.id.tipHarta).performLongClick();
		assertEquals(0, map.mapView.getMapOrientation(), 1e-6);

		// Starting again as driver tears down the client's activity; the driver's fix goes to
		// directionOverlay.
		start("driver");
		moveTo(44.8560, 24.8731);
		assertTrue(waitFor(() -> map.directionOverlay.isEnabled()));
		assertEquals(24.8731, map.directionOverlay.getLocation().getLongitude(), 1e-6);
	}

	@Test
	public void warningsRefreshAndTheUnreadBadge() throws Exception
	{
		start("client");
		// A message is inserted with the client's session token before restarting as supervisor;
		// the Mesaje title's count checked at the end expects one or more.
		MainActivity.trackingPolicy.insertMessage(MainActivity.trackingPolicy.getSessionToken(), "client", "Bună ziua", "Administrator", "supervizor", 0);
		start("supervizor");
		// An offline report shows the warning with its connection and location entries; an online
		// report with coordinates hides it.
		Intent report = new Intent(LocalizationService.LOCALIZATION_EVENT);
		report.putExtra("isOnline", false);
		activity.sendBroadcast(report);
		shadowOf(Looper.getMainLooper()).idle();
		MenuItem warning = menuItem(R.id.actionbar_warning);
		assertTrue(warning.isVisible());
		assertTrue(warning.getSubMenu().findItem(R.id.fragment_warning_connection).isVisible());
		assertTrue(warning.getSubMenu().findItem(R.id.fragment_warning_location).isVisible());
		report.putExtra("isOnline", true);
		report.putExtra("lat", 44.8565);
		report.putExtra("lon", 24.8692);
		activity.sendBroadcast(report);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(warning.isVisible());
		// with GPS off, its entry says so
		LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off the server entry's title reports it; the provider is then enabled and
		// reported again before the station search.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		activity.sendBroadcast(report);
		shadowOf(Looper.getMainLooper()).idle();
		MenuItem gps = warning.getSubMenu().findItem(R.id.fragment_warning_server);
		assertTrue(gps.isVisible());
		assertEquals("Senzorul GPS nu este activat", gps.getTitle().toString());
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		activity.sendBroadcast(report);
		shadowOf(Looper.getMainLooper()).idle();

		// the Stations tab shows a station's locations; the refresh button brings the live map back
		map.startSearch("Centru");
		// The station search replaces the taxi markers with station markers and shows the refresh
		// button, which the click hides again together with the station marker.
		assertTrue(waitFor(() -> markers("Indicativ").isEmpty() && marker("Stație Centru") != null));
		assertEquals(View.VISIBLE, map.findView(R.id.myRefreshButton).getVisibility());
		map.findView(R.id.myRefreshButton).performClick();
		assertEquals(View.GONE, map.findView(R.id.myRefreshButton).getVisibility());
		assertNull(marker("Stație Centru"));
		// the search zoomed in on the station; back out to the town
		map.mapView.getController().setZoom(13.0);
		assertTrue(waitFor(() -> marker("Indicativ 27") != null));
		// The regex needs a positive count in parentheses after Mesaje.
		assertTrue(waitFor(() -> menuItem(R.id.actionbar_mesaje).getTitle().toString().matches("Mesaje \\([1-9][0-9]*\\)")));
	}

	@Test
	public void taxisAndSupervisorsInTheirColoursToggledFromTheMenu() throws Exception
	{
		start("supervizor");
		assertTrue(waitFor(() -> marker("Indicativ 27") != null && marker("Indicativ 35") != null && marker("Supervizor ionela") != null));
		// Colours come from pinColour: 27 green, 35 red, the other supervisor amber, while the
		// logged-in supervisor has no marker of its own.
		assertEquals(Color.parseColor("#388E3C"), pinColour(marker("Indicativ 27")));
		assertEquals(Color.parseColor("#D32F2F"), pinColour(marker("Indicativ 35")));
		assertEquals(Color.parseColor("#F9A825"), pinColour(marker("Supervizor ionela")));
		assertTrue(markers("Supervizor Administrator").isEmpty());

		// The item toggles both taxi and supervisor markers: one press and five seconds remove
		// them, a second press brings the taxis back.
		selectMenuItem(R.id.actionbar_locatii_indicative);
		run(5);
		assertTrue(markers("Indicativ").isEmpty());
		assertTrue(markers("Supervizor").isEmpty());

		selectMenuItem(R.id.actionbar_locatii_indicative);
		assertTrue(waitFor(() -> marker("Indicativ 27") != null));
	}

	@Test
	public void searchingACallSignCentresOnThatTaxi() throws Exception
	{
		start("driver");
		// For a driver this press makes the taxi markers appear.
		selectMenuItem(R.id.actionbar_locatii_indicative);
		assertTrue(waitFor(() -> marker("Indicativ 35") != null));
		EditText field = (EditText) map.findView(R.id.editIndicativ);

		// As used here, clicks alternate between showing the field and searching its text; a found
		// call sign centres on that car at zoom 17.
		map.findView(R.id.mySearchButton).performClick();
		assertEquals(View.VISIBLE, field.getVisibility());
		field.setText("35");
		map.findView(R.id.mySearchButton).performClick();
		run(1);
		assertEquals(17, zoom(), 1e-6);
		assertEquals(44.8520, map.mapView.getMapCenter().getLatitude(), 1e-4);
		assertEquals(24.8640, map.mapView.getMapCenter().getLongitude(), 1e-4);

		map.findView(R.id.mySearchButton).performClick();
		field.setText("99");
		map.findView(R.id.mySearchButton).performClick();
		// An unknown call sign only shows a toast naming it.
		assertEquals("Nu a fost găsită mașina cu indicativul 99", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTaxisDriverCardWithCallAndMessage() throws Exception
	{
		start("client");
		assertTrue(waitFor(() -> marker("Indicativ 27") != null));
		tap(marker("Indicativ 27"));
		assertTrue(waitFor(() -> map.findView(R.id.sofer_layout).getVisibility() == View.VISIBLE));
		assertEquals("Andrei Stan", ((TextView) map.findView(R.id.sofer_nume)).getText().toString());
		assertTrue(((TextView) map.findView(R.id.sofer_varsta)).getText().toString().contains("ani"));
		// The rating is compared within 0.5.
		assertEquals(4.9f, ((RatingBar) map.findView(R.id.sofer_rating)).getRating(), 0.5f);

		map.findView(R.id.sofer_call).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call button starts ACTION_CALL with a tel: URI of the driver's number.
		assertEquals("tel:0722000127", call.getDataString());

		map.findView(R.id.sofer_mesaj).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Mesaj pentru indicativul 27", ((TextView) dialog.findViewById(R.id.mesaj)).getText().toString());
		((EditText) dialog.findViewById(R.id.input)).setText("Vă aștept la intrare");
		// The positive button sends the message; waitFor allows the send to finish before the
		// success toast is checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> "Mesajul a fost trimis cu succes".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aTaxiThatNeverSaidFreeOrBusyShowsItsDriverCard() throws Exception
	{
		// the car 12 reports its place before its driver ever pressed Liber or Ocupat: its row has no Liber
		start("driver");
		// Inserted with the driver session's token, so when the client starts, car 12 is shown as
		// a marker.
		MainActivity.trackingPolicy.insertIndicativLocation(MainActivity.trackingPolicy.getIndicativToken(), 44.8575, 24.8705);
		start("client");
		assertTrue(waitFor(() -> marker("Indicativ 12") != null));
		tap(marker("Indicativ 12"));
		assertTrue(waitFor(() -> map.findView(R.id.sofer_layout).getVisibility() == View.VISIBLE));
		assertEquals("Gheorghe Dumitrescu", ((TextView) map.findView(R.id.sofer_nume)).getText().toString());
	}

	@Test
	public void poisOfACategoryInTheVisibleArea() throws Exception
	{
		start("client");
		map.mapView.getController().setZoom(15.0);
		// Zoom 15 and this centre fix the visible area: the two places inside it get markers, and
		// a place outside it does not.
		map.mapView.getController().setCenter(new org.osmdroid.util.GeoPoint(44.8570, 24.8693));
		map.findView(R.id.myPOIButton).performClick();
		// the first row, every category
		choose("T O A T E");
		assertTrue(waitFor(() -> marker("Farmacia Centrală") != null && marker("Hotel Central") != null));
		assertNull(marker("Gara Pitești Sud"));
		Bitmap icon = ((BitmapDrawable) marker("Farmacia Centrală").getIcon()).getBitmap();
		// The icon's centre is sampled with full alpha forced, as in pinColour.
		assertEquals(Color.parseColor("#2E7D32"), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2) | 0xff000000);
		// mapMode is 1 after a category search and 2 after a tag search near the fix.
		assertEquals(1, map.mapMode);
	}

	@Test
	public void poisNearMeByAnOsmTag() throws Exception
	{
		start("driver");
		moveTo(44.8565, 24.8692);
		// The long press lists tags; choosing pharmacy searches near the driver's fix.
		map.findView(R.id.myPOIButton).performLongClick();
		choose("pharmacy");
		assertTrue(waitFor(() -> marker("Farmacia Centrală") != null));
		// a place without an icon of its own shows pin_poi
		assertTrue(marker("Farmacia Centrală").getIcon().getIntrinsicWidth() > 0);
		assertNull(marker("Spitalul Județean de Urgență"));
		assertEquals(2, map.mapMode);
	}

	@Test
	public void theNearestDispatcherIsPickedOnTheFirstFix() throws Exception
	{
		start("client");
		moveTo(46.7712, 23.6236);
		// A first fix in another city switches to the nearest dispatcher and starts a reload
		// intent; passing it back through newIntent updates the action bar subtitle.
		assertEquals("RO_CJ_CLUJ_NAPOCA_PRO_RAPID_TAXI", MainActivity.dispatcherList.getSelectedDispatcher().dispatcherId);
		Intent reload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("incarcaDispecerat", reload.getStringExtra("tip"));
		controller.newIntent(reload);
		assertEquals("Pro Rapid", activity.getSupportActionBar().getSubtitle().toString());
	}
}
