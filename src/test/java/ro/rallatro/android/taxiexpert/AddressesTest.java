/*
 * Checks the supervisor's addresses tab. open starts the server, saves supervisor settings, shows
 * the tab by its title and loads its lists from the refresh item. rows flattens each adapter row
 * into one string so whole lists compare at once. The tests read the counters and addresses,
 * filter through the toolbar search and tap rows, both through performItemClick and through real
 * touch events, and each tap ends on the map tab.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.PropertyInfo;
import org.kxml2.kdom.Element;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The clients' addresses with the validated and not validated counters, filtered by search; a row shows the address on the map. */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest
{
	private ActivityController<MainActivity> controller;

	@After
	public void tearDown()
	{
		controller.pause().stop().destroy();
	}

	@Test
	public void listsCountsFiltersAndShowsTheAddresses() throws Exception
	{
		AddressFragment fragment = open();
		ListView counters = (ListView) fragment.findViewFromLayout(R.id.listView_validate);
		final ListView addresses = (ListView) fragment.findViewFromLayout(R.id.listView_adrese);
		// The counters list is a header, one row with 1 validated and 2 not validated addresses,
		// then the header above the addresses.
		assertEquals(Arrays.asList("Validate / Nevalidate", "1 2", "Adrese"), rows(counters, R.id.validate, R.id.nevalidate));
		// The empty validated text still adds its separator, so "Bulevardul Republicii", "50" and
		// "" join to a string with a trailing space; only the first two rows are fixed.
		assertEquals(Arrays.asList("Bulevardul Republicii 50 ", "Strada Trivale 8 nevalidată"), rows(addresses, R.id.strada, R.id.numar, R.id.validat)
				.subList(0, 2));

		// The lower-case query still matches "Bulevardul Republicii", so the filter ignores case.
		BlockedClientsTest.search(controller.get(), "republicii");
		assertEquals(Arrays.asList("Bulevardul Republicii 50 "), rows(addresses, R.id.strada, R.id.numar, R.id.validat));

		addresses.performItemClick(addresses.getAdapter().getView(0, null, addresses), 0, 0);
		assertEquals(MainActivity.mapTabIndex, MainActivity.viewPager.getCurrentItem());
		// the map looks the address's locations up on its next pass
		assertEquals("Bulevardul Republicii", MapFragment.pendingLookup.name);
		// The house number 50 travels as a Short in the lookup's kind, next to an empty label.
		assertEquals(Short.valueOf((short) 50), MapFragment.pendingLookup.kind);
		assertEquals("", MapFragment.pendingLookup.label);
	}

	@Test
	public void loadsTheAddressesAgainAfterTheSessionExpired() throws Exception
	{
		// The token is spoiled before open; the first row still arriving shows that the load
		// succeeds after the expired session.
		MainActivity.authToken = "expirat";
		AddressFragment fragment = open();
		ListView addresses = (ListView) fragment.findViewFromLayout(R.id.listView_adrese);
		assertEquals("Bulevardul Republicii 50 ", rows(addresses, R.id.strada, R.id.numar, R.id.validat).get(0));
	}

	@Test
	public void aTapOnAnAddressWithoutANumberShowsTheMap() throws Exception
	{
		AddressFragment fragment = open();
		// an order taken for a street without a house number: its row has no Numar
		DispatchClient client = MainActivity.trackingPolicy;
		// Builds the ConnectionHeader with the session token by hand and sends only telefon and
		// strada, so the inserted order has no house number.
		Element header = new Element().createElement("Dispecerat", "ConnectionHeader");
		Element token = header.createElement("Dispecerat", "Token");
		token.addChild(Element.TEXT, MainActivity.authToken);
		header.addChild(Element.ELEMENT, token);
		client.callServiceRaw("InsereazaComanda", header, new PropertyInfo[] { client.buildProperty("telefon", "0755300400"),
				client.buildProperty("strada", "Strada Victoriei") }, false);
		// The refresh reloads the list so that the new order's address appears.
		shadowOf(controller.get()).clickMenuItem(R.id.actionbar_refresh);
		ListView addresses = (ListView) fragment.findViewFromLayout(R.id.listView_adrese);
		BlockedClientsTest.awaitRows(addresses);
		BlockedClientsTest.search(controller.get(), "victoriei");
		// The empty number leaves "Strada Victoriei" followed by its separating space.
		assertEquals(Arrays.asList("Strada Victoriei "), rows(addresses, R.id.strada, R.id.numar));

		// a tap on the row, through the list's touch handling
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The 100 ms idle above lets the list lay out its children, so child 0 has bounds to
		// touch.
		View row = addresses.getChildAt(0);
		long now = SystemClock.uptimeMillis();
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// A down and an up 50 ms apart at the row's centre make a tap that the ListView handles
		// through its own touch path, which performItemClick skips.
		addresses.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		addresses.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// A second of looper time runs the click that the list posts after the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainActivity.mapTabIndex, MainActivity.viewPager.getCurrentItem());
	}

	/** The supervisor's addresses tab, its lists loaded from the menu. */
	private AddressFragment open() throws Exception
	{
		AppHost.start();
		AppHost.saveSettings("supervizor");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		AddressFragment fragment = Steps.tab(controller.get(), BlockedClientsTest.tabIndex("Adrese"));
		shadowOf(controller.get()).clickMenuItem(R.id.actionbar_refresh);
		BlockedClientsTest.awaitRows((ListView) fragment.findViewFromLayout(R.id.listView_adrese));
		return fragment;
	}

	/** Each row's texts in the given views, joined by spaces; a section header is its own text. */
	private static List<String> rows(ListView list, int... ids)
	{
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// A row without the first id is a section header, itself a TextView, so its whole text
			// is taken.
			if (row.findViewById(ids[0]) == null) {
				rows.add(((TextView) row).getText().toString());
				continue;
			}
			StringBuilder text = new StringBuilder();
			// The separator goes before every value but the first, so an empty last value still
			// leaves a trailing space.
			for (int id : ids)
				text.append(text.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
			rows.add(text.toString());
		}
		return rows;
	}
}
