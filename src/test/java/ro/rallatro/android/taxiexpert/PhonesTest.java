/*
 * Checks the phones tab of MainActivity under Robolectric. Each test starts the app as a role
 * through Steps, selects the phones tab and waits until the fragment's loading flag clears, then
 * reads the list adapter's rows as text. Rows mix plain header strings with maps, so rows flattens
 * each map to its values and keeps headers as they are, which lets a test find a header's index
 * and click the row after it. Steps.close after each test ends what Steps.start began.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The phones tab, its rows and the change of company. */
@RunWith(RobolectricTestRunner.class)
public class PhonesTest
{
	/**
	 * Set by open; the tests read the activity, its started intents and its toolbar through it.
	 */
	private ActivityController<MainActivity> controller;

	@After
	public void tearDown()
	{
		Steps.close();
	}

	private PhonesFragment open(String role) throws Exception
	{
		controller = Steps.start(role);
		PhonesFragment fragment = Steps.tab(controller.get(), MainActivity.phoneTabIndex);
		// the first view of the tab reads the company from the server, the cache being absent
		waitWhileLoading(fragment);
		return fragment;
	}

	private static void waitWhileLoading(final PhonesFragment fragment) throws Exception
	{
		// Runs the looper's pending work first, so a load the tab posted has begun before the flag
		// is polled.
		shadowOf(Looper.getMainLooper()).idle();
		Steps.await(() -> !fragment.loading);
	}

	/** The texts of the list's rows, headers included. */
	private static List<String> rows(PhonesFragment fragment)
	{
		// The adapter is read again on each call, so the result reflects the latest load.
		ListAdapter adapter = ((ListView) fragment.findChildView(R.id.listView_dispecerat)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// A map row becomes the list of its values; a header row stays a string, so indexOf on
			// a header's text finds it.
			rows.add(item instanceof Map ? ((Map<?, ?>) item).values().toString() : item.toString());
		}
		return rows;
	}

	private static void click(PhonesFragment fragment, int position)
	{
		ListView list = (ListView) fragment.findChildView(R.id.listView_dispecerat);
		// Builds the row's view from the adapter so the click listener gets a real view, and
		// passes the position also as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void phonesTabShowsTheCompanyAndKeepsTheRefreshInTheCache() throws Exception
	{
		PhonesFragment fragment = open("driver");
		// The cache sits in the app's data directory under the same name as the bundled dispatcher
		// list.
		File cache = new File(controller.get().getApplicationInfo().dataDir, "dispecerate.xml");

		String text = rows(fragment).toString();
		// The joined row text is the failure message, so a missing piece shows what the list held.
		assertTrue(text, text.contains("COMPANIE DE TAXI") && text.contains("Taxi Valentin") && text.contains("www.taxivalentin.example"));
		assertTrue(text, text.contains("TARIFE") && text.contains("între 06:00 și 22:00") && text.contains("RON"));
		assertTrue(text, text.contains("TELEFOANE") && text.contains("0740 000 942") && text.contains("Orange"));
		String saved = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
		// The refresh from the server has been written to the cache file, currency attribute
		// included.
		assertTrue(saved, saved.contains("0720 000 942") && saved.contains("moneda=\"RON\""));
	}

	@Test
	public void webSiteRowOpensTheBrowserAndPhoneRowCalls() throws Exception
	{
		PhonesFragment fragment = open("client");

		// Row 1 follows the company header and is the web site row; clicking it starts a view
		// intent for the http address.
		click(fragment, 1);
		Intent web = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.taxivalentin.example", web.getDataString());

		// The first row after the TELEFOANE header is a phone; clicking it starts a call intent
		// with a tel URI.
		click(fragment, rows(fragment).indexOf("TELEFOANE") + 1);
		Intent call = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0248 000 942", call.getData().toString());
	}

	@Test
	public void clientChangesCompanyFromTheMenu() throws Exception
	{
		PhonesFragment fragment = open("client");
		Toolbar toolbar = (Toolbar) controller.get().findViewById(R.id.toolbar);

		// Picking a company id in the toolbar menu starts a new MainActivity intent, which is
		// handed back through newIntent so the activity applies the change.
		toolbar.getMenu().performIdentifierAction(R.id.RO_CJ_CLUJ_NAPOCA_PRO_RAPID_TAXI, 0);
		controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
		waitWhileLoading(fragment);

		assertEquals("Pro Rapid", toolbar.getSubtitle());
		assertTrue(rows(fragment).toString().contains("Strada Observatorului nr. 34, Cluj-Napoca"));
		// The choice is kept in the default shared preferences under pref_dispecerat.
		assertEquals("RO_CJ_CLUJ_NAPOCA_PRO_RAPID_TAXI",
				PreferenceManager.getDefaultSharedPreferences(controller.get()).getString("pref_dispecerat", null));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("au fost actualizate"));
	}
}
