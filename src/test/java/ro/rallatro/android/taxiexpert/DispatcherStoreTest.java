/*
 * Exercises DispatcherStore's load and save cycle on the shipped XML asset. A fresh store reads
 * the asset. saveToFile writes a cache, and a new store's loadDispatchers lays that cache over the
 * asset. setSelectedKey picks a dispatcher by key, and getSelectedDispatcher returns the object
 * the store holds, so edits to its fields are what saveToFile writes. The last test saves and
 * reloads under a Romanian locale, whose decimal separator is a comma, and restores the previous
 * default in finally.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dispatcher list that ships with the app, and the cache the phones screen refreshes. */
@RunWith(RobolectricTestRunner.class)
public class DispatcherStoreTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void readsTheShippedDispatcherList()
	{
		DispatcherStore store = new DispatcherStore(context);
		assertTrue(store.loadDispatchers(context, "xml/dispecerate.xml"));
		assertEquals(2, store.size());

		store.setSelectedKey("RO_AG_PITESTI_VALENTIN");
		Dispatcher selected = store.getSelectedDispatcher();
		assertEquals("Taxi Valentin", selected.name);
		assertEquals("Pitești", selected.city);
		assertEquals("http", selected.connectionType);
		assertEquals(18080, selected.port);
		assertEquals("06:00", selected.tariffs.get(0).start);
		// The tariff amount is compared with a 0.001 tolerance because it is a double read from
		// text.
		assertEquals(2.49, selected.tariffs.get(0).amount, 0.001);
		assertEquals("0248 000 942", selected.phones.get(0).number);
	}

	@Test
	public void savedCacheOverlaysTheShippedListOnTheNextLoad()
	{
		DispatcherStore store = new DispatcherStore(context);
		store.loadDispatchers(context, "xml/dispecerate.xml");
		store.setSelectedKey("RO_AG_PITESTI_VALENTIN");
		store.getSelectedDispatcher().name = "Taxi Valentin Nou";
		store.getSelectedDispatcher().addPhone("Telekom", "0766 000 942");
		// The cache is written to the application's storage, so the second store below reads it
		// through the same context.
		assertTrue(store.saveToFile(context));

		DispatcherStore reloaded = new DispatcherStore(context);
		assertTrue(reloaded.loadDispatchers(context, "xml/dispecerate.xml"));
		reloaded.setSelectedKey("RO_AG_PITESTI_VALENTIN");
		Dispatcher selected = reloaded.getSelectedDispatcher();
		assertEquals("Taxi Valentin Nou", selected.name);
		// The reloaded count of 4 includes the phone added above together with the shipped
		// numbers.
		assertEquals(4, selected.phones.size());
		// The server is not edited before saving, yet after the overlay it still reads localhost.
		assertEquals("localhost", selected.server);
	}

	@Test
	public void cacheSavedUnderADecimalCommaLocaleKeepsItsTariffs()
	{
		Locale before = Locale.getDefault();
		// Under ro_RO, 2.49 formats as "2,49", so this checks that a cache written in that locale
		// still reloads both tariffs with their amounts.
		Locale.setDefault(new Locale("ro", "RO"));
		try {
			DispatcherStore store = new DispatcherStore(context);
			store.loadDispatchers(context, "xml/dispecerate.xml");
			assertTrue(store.saveToFile(context));

			DispatcherStore reloaded = new DispatcherStore(context);
			assertTrue(reloaded.loadDispatchers(context, "xml/dispecerate.xml"));
			reloaded.setSelectedKey("RO_AG_PITESTI_VALENTIN");
			assertEquals(2, reloaded.getSelectedDispatcher().tariffs.size());
			assertEquals(2.49, reloaded.getSelectedDispatcher().tariffs.get(0).amount, 0.001);
		} finally {
			// Locale.setDefault is JVM-wide, so restoring it keeps later tests from running under
			// the comma locale.
			Locale.setDefault(before);
		}
	}
}
