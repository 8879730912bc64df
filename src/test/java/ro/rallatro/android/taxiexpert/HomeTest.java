/*
 * Drives the home tab of MainActivity under Robolectric. Each test gets an activity from Steps,
 * takes its first tab's fragment, then clicks or long-presses that tab's buttons. It checks the
 * pager's current tab, the dialogs, the toasts and the order intent the activity starts. start
 * sets the shared activity and home fields, which press and the tests then read, and tearDown
 * calls Steps.close after every test. A click is followed by idling the main looper so posted work
 * runs before the asserts, and slower work is waited for with Steps.await.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home's buttons switch tabs; a long press on quick order re-orders from a previous address. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
	/**
	 * Reassigned by start in each test; press and the asserts read them, so start must run first.
	 */
	private MainActivity activity;
	private HomeFragment home;

	@After
	public void tearDown()
	{
		Steps.close();
	}

	/**
	 * The controller's activity is already created; Steps.tab with index 0 gives the home fragment
	 * the presses act on.
	 */
	private void start(ActivityController<MainActivity> controller) throws Exception
	{
		activity = controller.get();
		home = Steps.tab(activity, 0);
	}

	/**
	 * Draining the main looper after the click lets tab switches and dialogs posted by the click
	 * handler land before the caller asserts.
	 */
	private void press(int button)
	{
		home.findView(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void buttonsSwitchToTheirTabs() throws Exception
	{
		start(Steps.start("client"));

		press(R.id.btnHistory);
		assertEquals(MainActivity.historyTabIndex, MainActivity.viewPager.getCurrentItem());
		// the button also loads the history
		final HistoryFragment history = (HistoryFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(MainActivity.tabManager.makeFragmentTag(MainActivity.historyTabIndex));
		// History loads outside the click, so the test waits for both the loading flag to clear
		// and an adapter to be set before checking it.
		Steps.await(() -> !history.loading && history.list.getAdapter() != null);
		assertNotNull(history.list.getAdapter());
		press(R.id.btnComandaManuala);
		assertEquals(MainActivity.manualOrderTabIndex, MainActivity.viewPager.getCurrentItem());
		press(R.id.btnMap);
		assertEquals(MainActivity.mapTabIndex, MainActivity.viewPager.getCurrentItem());
		press(R.id.btnCallDispecer);
		assertEquals(MainActivity.phoneTabIndex, MainActivity.viewPager.getCurrentItem());
	}

	@Test
	public void quickOrderPutsMyPositionOnTheMap() throws Exception
	{
		start(Steps.start("client"));
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		// Without any fix the quick order shows an info dialog and stays on tab 0; dismissing it
		// lets the later presses show fresh dialogs.
		press(R.id.btnComandaRapida);
		assertEquals("Locația nu a putut fi încă determinată de dispozitivul dumneavoastră",
				text(MainActivity.infoDialog));
		assertEquals(0, MainActivity.viewPager.getCurrentItem());
		MainActivity.dismissInfoDialog(activity);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(44.8583);
		fix.setLongitude(24.8693);
		// The fix carries the current time. After simulateLocation the same button moves to the
		// map tab and puts the person marker at these coordinates, checked to 1e-6 degrees.
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		press(R.id.btnComandaRapida);
		assertEquals(MainActivity.mapTabIndex, MainActivity.viewPager.getCurrentItem());
		assertEquals(44.8583, MapFragment.personMarker.getPosition().getLatitude(), 1e-6);
		assertEquals(24.8693, MapFragment.personMarker.getPosition().getLongitude(), 1e-6);

		// With location off the map asks to turn it on
		MainActivity.viewPager.setCurrentItem(0);
		// With location disabled the press stays on tab 0 and a new dialog asks to turn it on; its
		// message is found through the dialog's decor view.
		shadowOf(locations).setLocationEnabled(false);
		press(R.id.btnComandaRapida);
		assertEquals(0, MainActivity.viewPager.getCurrentItem());
		assertEquals("Funcția de localizare a dispozitivului dumneavoastră este dezactivată.\nActivați funcția de localizare a dispozitivului "
				+ "(minimum localizarea prin intermediul rețelei de telefonie)?",
				text(ShadowDialog.getLatestDialog()));
	}

	/** The text a shown dialog displays (its first text view with text). */
	private static String text(Dialog dialog)
	{
		return text(dialog.getWindow().getDecorView());
	}

	private static String text(View view)
	{
		// Depth-first in child order: a TextView with non-empty text ends the search, while an
		// empty one is not a ViewGroup and yields null, so the parent moves on to its next child.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			return ((TextView) view).getText().toString();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String found = text(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		// Reached by leaves without text and by groups where no child had any.
		return null;
	}

	@Test
	public void aLongPressListsMyPreviousAddressesAndARowSendsTheOrder() throws Exception
	{
		// The order is placed before the activity starts, so the long press can list this address
		// among the client's earlier ones.
		Steps.order("Bulevardul Republicii", 50, "");
		start(Steps.start("client"));
		// Remembering the latest dialog before the long press makes the wait below end only on a
		// dialog opened by that press.
		final Dialog before = ShadowDialog.getLatestDialog();
		home.findView(R.id.btnComandaRapida).performLongClick();
		Steps.await(() -> ShadowDialog.getLatestDialog() != before);

		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_custom);
		ListAdapter rows = list.getAdapter();
		int row = 0;
		// Row maps hold street and number joined by " / " under strada; the loop stops at the row
		// for the address ordered above.
		while (!((HashMap) rows.getItem(row)).get("strada").equals("Bulevardul Republicii / 50"))
			row++;
		// Clicking the row starts an activity whose extras split the address back into street and
		// number, with the empty details passed through.
		list.performItemClick(rows.getView(row, null, list), row, row);
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals("comandaTaxi", order.getStringExtra("tip"));
		assertEquals("Bulevardul Republicii", order.getStringExtra("strada"));
		assertEquals(50, order.getIntExtra("numar", 0));
		assertEquals("", order.getStringExtra("detalii"));
	}

	@Test
	public void withoutOrdersALongPressShowsTheToast() throws Exception
	{
		// a client who has made no orders
		AppHost.start();
		// Saves client settings, then overwrites phone and password before Steps.startAgain, so
		// the activity logs in as that client.
		AppHost.saveSettings("client");
		AppSettings settings = new AppSettings();
		settings.loadPrefs(RuntimeEnvironment.getApplication());
		settings.phone = "0722600500";
		settings.password = "client5";
		settings.savePrefs(RuntimeEnvironment.getApplication());
		start(Steps.startAgain());
		home.findView(R.id.btnComandaRapida).performLongClick();
		// Waits until some toast has been shown, then checks it is the one for a phone with no
		// orders.
		Steps.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Nu aveți efectuat comenzi de pe acest număr de telefon", ShadowToast.getTextOfLatestToast());
		// the client logged in and has no orders
		assertNotNull(MainActivity.authToken);
	}
}
