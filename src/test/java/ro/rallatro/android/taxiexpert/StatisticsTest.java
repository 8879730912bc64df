/*
 * Follows one client, the seeded phone 0744100200, through the supervisor's statistics and into
 * its history. Steps.order first places and cancels an order at Bulevardul Republicii 50, so the
 * client has a recent order. The supervisor refreshes the statistics and sets a filter window that
 * starts a minute in the future, then clicks the client's row to open the history tab. row and
 * item find the client's entry by its "telefon" value, and each wait polls the fragment's loading
 * flag and adapter. tearDown closes every activity the steps started.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A supervisor's new and lost clients, and a client's history from its row. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest
{
	private static final String PHONE = "0744100200";

	@After
	public void tearDown()
	{
		Steps.close();
	}

	/** The position of the client's row in the statistics list. */
	private static int row(ListView list)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (PHONE.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("telefon")))
				return i;
		// The same AssertionError is raised whether the list is empty or the phone is simply
		// absent.
		throw new AssertionError(PHONE + " not listed");
	}

	private static Map<?, ?> item(ListView list)
	{
		return (Map<?, ?>) list.getAdapter().getItem(row(list));
	}

	@Test
	public void supervisorSeesNewAndLostClientsAndOpensAClientsHistory() throws Exception
	{
		Steps.order("Bulevardul Republicii", 50, "");
		MainActivity activity = Steps.start("supervizor").get();
		// The statistics tab sits just before the phone tab, so its index is phoneTabIndex - 1.
		final StatisticsFragment statistics = Steps.tab(activity, MainActivity.phoneTabIndex - 1);

		// the last day's new clients
		shadowOf(activity).clickMenuItem(R.id.actionbar_refresh);
		// Waits until loading is false and an adapter is set, so the list read below is complete.
		// Steps.await stops after ten seconds without failing, and item then throws if the client
		// is still missing.
		Steps.await(() -> !statistics.loading && statistics.listView.getAdapter() != null);
		// The "after" count is kept as a String, so a nonzero count shows the order placed above
		// was counted.
		String orders = (String) item(statistics.listView).get("after");
		assertNotEquals("0", orders);

		// the day after this minute, against the day before it, with no limit: the client has not ordered since
		shadowOf(activity).clickMenuItem(R.id.actionbar_cauta);
		AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
		SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
		SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
		// The window starts 60 000 ms after now and lasts 24 × 3 600 000 ms, one day, so no order
		// can fall inside it. Day and time are formatted with the English locale, so the digits do
		// not depend on the machine's locale.
		Date start = new Date(System.currentTimeMillis() + 60000L);
		Date stop = new Date(start.getTime() + 24 * 3600000L);
		((EditText) filter.findViewById(R.id.data_start)).setText(day.format(start));
		((EditText) filter.findViewById(R.id.ora_start)).setText(time.format(start));
		((EditText) filter.findViewById(R.id.data_stop)).setText(day.format(stop));
		((EditText) filter.findViewById(R.id.ora_stop)).setText(time.format(stop));
		((EditText) filter.findViewById(R.id.edit_filtru)).setText("0");
		filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Steps.await(() -> !statistics.loading && statistics.listView.getAdapter() != null);
		// The count read earlier as "after" must now come back as "before", the period preceding
		// the window, while "after" drops to "0".
		assertEquals(orders, item(statistics.listView).get("before"));
		assertEquals("0", item(statistics.listView).get("after"));

		ListView list = statistics.listView;
		// row(list) is evaluated three times on the same adapter and gives the same position each
		// time.
		list.performItemClick(list.getAdapter().getView(row(list), null, list), row(list), row(list));
		assertEquals(MainActivity.historyTabIndex, MainActivity.viewPager.getCurrentItem());
		final HistoryFragment history = Steps.tab(activity, MainActivity.historyTabIndex);
		// The history is awaited until it has rows; then every row must carry the client's phone,
		// and at least one must start with the ordered street.
		Steps.await(() -> !history.loading && history.list.getAdapter() != null && history.list.getAdapter().getCount() > 0);
		boolean listed = false;
		for (int i = 0; i < history.list.getAdapter().getCount(); i++) {
			HashMap<?, ?> shown = (HashMap<?, ?>) history.list.getAdapter().getItem(i);
			assertEquals(PHONE, shown.get("telefon"));
			listed |= ((String) shown.get("strada")).startsWith("Bulevardul Republicii");
		}
		assertTrue(listed);
	}
}
