/*
 * Checks the order history tab for the client, driver and supervisor roles, and the options dialog
 * that tapping a row opens. Orders are created through Steps before the activity starts.
 * refreshedHistory() then clicks the refresh item and waits, through awaitList(), until loading
 * has stopped and an adapter is set. Rows are HashMaps matched by their "apel" key. options() and
 * choose() tap a row and then an option label, idling the main looper after each click. Each
 * option is checked by what follows it: a started intent, a tab switch, a toast or a change in the
 * list.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order history of each role, the supervisor's filters and the options of a row. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest
{
	@After
	public void tearDown()
	{
		Steps.close();
	}

	private static ActivityController<MainActivity> start(String role) throws Exception
	{
		return Steps.start(role);
	}

	/** The history tab of the started activity, loaded by its refresh item. */
	private static HistoryFragment refreshedHistory(MainActivity activity) throws Exception
	{
		final HistoryFragment history = Steps.tab(activity, MainActivity.historyTabIndex);
		shadowOf(activity).clickMenuItem(R.id.actionbar_refresh);
		// The adapter is null until the first load completes, so the test waits for it as well as
		// for loading to end.
		awaitList(history);
		return history;
	}

	private static void awaitList(final HistoryFragment history) throws Exception
	{
		Steps.await(() -> !history.loading && history.list.getAdapter() != null);
	}

	/**
	 * Copies the adapter's rows into a list, so later lookups do not depend on the adapter's type.
	 */
	private static List<HashMap> rows(HistoryFragment history)
	{
		List<HashMap> rows = new ArrayList<HashMap>();
		for (int i = 0; i < history.list.getAdapter().getCount(); i++)
			rows.add((HashMap) history.list.getAdapter().getItem(i));
		return rows;
	}

	private static int position(HistoryFragment history, int orderId)
	{
		List<HashMap> rows = rows(history);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).get("apel").equals(String.valueOf(orderId)))
				return i;
		return -1;
	}

	private static HashMap row(HistoryFragment history, int orderId)
	{
		int i = position(history, orderId);
		// Fails with the order id in the message instead of returning -1.
		assertTrue("order " + orderId + " listed", i >= 0);
		return rows(history).get(i);
	}

	private static void click(ListView list, int position)
	{
		ListAdapter adapter = list.getAdapter();
		// Passes the adapter's own item id, so listeners that read the id get the real value.
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the order's row; the options dialog it opens. */
	private static AlertDialog options(HistoryFragment history, int orderId)
	{
		click(history.list, position(history, orderId));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static List<String> labels(AlertDialog dialog)
	{
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
			labels.add((String) dialog.getListView().getAdapter().getItem(i));
		return labels;
	}

	/** Picks the option of the row's options dialog. */
	private static void choose(HistoryFragment history, int orderId, String option)
	{
		// Opens the row's options and clicks the option at the index of its label. The labels
		// shown depend on the role.
		AlertDialog dialog = options(history, orderId);
		click(dialog.getListView(), labels(dialog).indexOf(option));
	}

	private static void press(Dialog dialog, int button)
	{
		((AlertDialog) dialog).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Searches depth first and returns the first view of the requested type, or null if the tree
	 * has none.
	 */
	private static <T extends View> T find(View view, Class<T> type)
	{
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static boolean markerAt(MapFragment map, double latitude, double longitude)
	{
		for (Overlay overlay : map.mapView.getOverlays())
			if (overlay instanceof Marker && Math.abs(((Marker) overlay).getPosition().getLatitude() - latitude) < 1e-6
					&& Math.abs(((Marker) overlay).getPosition().getLongitude() - longitude) < 1e-6)
				return true;
		return false;
	}

	@Test
	public void clientSeesTheOrdersTheyMade() throws Exception
	{
		int id = Steps.order("Strada Școlii", 3, "bl. S2, ap. 14");
		HistoryFragment history = refreshedHistory(start("client").get());

		HashMap row = row(history, id);
		assertEquals("Strada Școlii, Nr. 3", row.get("strada"));
		assertEquals("bl. S2, ap. 14", row.get("detalii"));
		assertEquals("0744100200", row.get("telefon"));
		// The order that Steps.order creates is listed as "anulată".
		assertEquals("anulată", row.get("stare"));
	}

	@Test
	public void driverSeesTheOrdersTheyHonoured() throws Exception
	{
		int id = Steps.honouredOrder("Strada Trivale", 8, "");
		HistoryFragment history = refreshedHistory(start("driver").get());

		HashMap row = row(history, id);
		assertEquals("Strada Trivale, Nr. 8", row.get("strada"));
		// Steps.honouredOrder's order lists driver call sign 12.
		assertEquals("12", row.get("indicativ"));
		assertEquals("onorată", row.get("stare"));
	}

	@Test
	public void supervisorFiltersByDatesAndTextAndFindsAPhonesHistory() throws Exception
	{
		int id = Steps.order("Strada Trivale", 8, "");
		int other = Steps.order("Strada Școlii", 3, "bl. S2, ap. 14");
		// The filter's stop is the second the history opened, so the orders come a second before
		Thread.sleep(1100);
		MainActivity activity = start("supervizor").get();
		HistoryFragment history = refreshedHistory(activity);
		// Without a filter, the supervisor's refreshed list holds both new orders.
		assertEquals("Strada Trivale, Nr. 8", row(history, id).get("strada"));
		assertEquals("Strada Școlii, Nr. 3", row(history, other).get("strada"));

		shadowOf(activity).clickMenuItem(R.id.actionbar_cauta);
		Dialog filter = ShadowDialog.getLatestDialog();
		((EditText) filter.findViewById(R.id.edit_filtru)).setText("Trivale");
		press(filter, DialogInterface.BUTTON_POSITIVE);
		awaitList(history);
		assertEquals("Strada Trivale, Nr. 8", row(history, id).get("strada"));
		assertEquals(-1, position(history, other));

		// Searching by phone must return only rows with that phone, including both orders made
		// above.
		history.searchOrders("0744100200");
		awaitList(history);
		List<String> streets = new ArrayList<String>();
		for (HashMap row : rows(history)) {
			assertEquals("0744100200", row.get("telefon"));
			streets.add((String) row.get("strada"));
		}
		assertTrue(streets.containsAll(Arrays.asList("Strada Trivale, Nr. 8", "Strada Școlii, Nr. 3")));
		history.searchOrders("0755300400");
		awaitList(history);
		// A second phone must also give a non-empty list in which every row has that phone.
		assertFalse(rows(history).isEmpty());
		for (HashMap row : rows(history))
			assertEquals("0755300400", row.get("telefon"));
	}

	@Test
	public void clientOptionsReorderRateAndHide() throws Exception
	{
		int id = Steps.honouredOrder("Strada Școlii", 3, "bl. S2, ap. 14");
		MainActivity activity = start("client").get();
		HistoryFragment history = refreshedHistory(activity);
		// A client sees exactly these five options, in this order, for an honoured order.
		assertEquals(Arrays.asList("Comandă taxi de la aceeași adresă", "Caracterizează mașina de taxi", "Caracterizează șoferul",
				"Trimite un mesaj șoferului", "Ascunde comandă taxi"), labels(options(history, id)));
		// Closes the dialog that labels() read, so the next tap starts from a clean state.
		ShadowDialog.getLatestDialog().dismiss();

		choose(history, id, "Comandă taxi de la aceeași adresă");
		assertEquals(MainActivity.manualOrderTabIndex, MainActivity.viewPager.getCurrentItem());
		ManualOrderFragment form = Steps.tab(activity, MainActivity.manualOrderTabIndex);
		// The reorder option switches to the manual order tab and fills in the street without its
		// number, then the number and the details.
		assertEquals("Strada Școlii", form.selectedStreet);
		assertEquals("3", form.getFieldText(R.id.manual_numar));
		assertEquals("bl. S2, ap. 14", form.getFieldText(R.id.manual_detalii));

		// Goes back to the history tab so the next choice taps a visible row.
		MainActivity.viewPager.setCurrentItem(MainActivity.historyTabIndex);
		choose(history, id, "Caracterizează mașina de taxi");
		Intent rating = shadowOf(activity).getNextStartedActivity();
		assertEquals("feedbackComanda", rating.getStringExtra("tip"));
		// The car rating uses tipFavorit 1, with favorit set to the car's call sign, 12.
		assertEquals(1, rating.getIntExtra("tipFavorit", 0));
		assertEquals(12, rating.getIntExtra("favorit", 0));
		choose(history, id, "Caracterizează șoferul");
		rating = shadowOf(activity).getNextStartedActivity();
		// The driver rating uses tipFavorit 2, with favorit set to the driver's id, 1.
		assertEquals(2, rating.getIntExtra("tipFavorit", 0));
		assertEquals(1, rating.getIntExtra("favorit", 0));

		choose(history, id, "Ascunde comandă taxi");
		// Confirms hiding the order. After the toast, the reloaded list must no longer contain it.
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		Steps.await(() -> "Comanda taxi a fost ascunsă".equals(ShadowToast.getTextOfLatestToast()));
		awaitList(history);
		assertEquals(-1, position(history, id));
	}

	@Test
	public void supervisorOptionsShowTheCallHistoryCallMapReorderMessageAndBlock() throws Exception
	{
		int id = Steps.honouredOrder("Bulevardul Republicii", 50, "");
		ActivityController<MainActivity> controller = start("supervizor");
		MainActivity activity = controller.get();
		HistoryFragment history = refreshedHistory(activity);

		choose(history, id, "Afișează istoric preluare apel");
		Intent callHistory = shadowOf(activity).getNextStartedActivity();
		assertEquals("istoricPreluareApel", callHistory.getStringExtra("tip"));
		final Dialog before = ShadowDialog.getLatestDialog();
		// Feeds the call-history intent back through newIntent, which opens a dialog of the
		// order's events in time order.
		controller.newIntent(callHistory);
		Steps.await(() -> ShadowDialog.getLatestDialog() != before);
		ListView events = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_custom);
		List<Object> types = new ArrayList<Object>();
		for (int i = 0; i < events.getAdapter().getCount(); i++)
			types.add(((HashMap) events.getAdapter().getItem(i)).get("tip"));
		assertEquals(Arrays.asList("în așteptare", "preluată", "onorată"), types);
		ShadowDialog.getLatestDialog().dismiss();

		choose(history, id, "Apelează telefonic clientul");
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call option dials the client's phone directly with ACTION_CALL.
		assertEquals("tel:0744100200", call.getDataString());

		// Switches to the map tab and places a marker for the order's address.
		choose(history, id, "Afișează locații adresă");
		assertEquals(MainActivity.mapTabIndex, MainActivity.viewPager.getCurrentItem());
		final MapFragment map = Steps.tab(activity, MainActivity.mapTabIndex);
		// The place where the driver honoured the order
		Steps.await(() -> markerAt(map, 44.856, 24.873));
		assertTrue(markerAt(map, 44.856, 24.873));
		MainActivity.viewPager.setCurrentItem(MainActivity.historyTabIndex);

		choose(history, id, "Comandă taxi de la aceeași adresă");
		assertEquals(MainActivity.manualOrderTabIndex, MainActivity.viewPager.getCurrentItem());
		ManualOrderFragment form = Steps.tab(activity, MainActivity.manualOrderTabIndex);
		assertEquals("Bulevardul Republicii", form.selectedStreet);
		assertEquals("50", form.getFieldText(R.id.manual_numar));
		// Sets the phone the manual order is sent for before the order button is tapped.
		MainActivity.appSettings.phone = "0744100200";
		form.findView(R.id.btnComandaManuala).performClick();
		// The order button starts an activity, and its intent is fed back through newIntent so the
		// order task begins.
		controller.newIntent(shadowOf(activity).getNextStartedActivity());
		assertTrue(Steps.waitFor(() -> MainActivity.orderTask != null && MainActivity.orderTask.orderId != null));
		final TaxiOrderTask order = MainActivity.orderTask;
		// Dismisses the task's progress dialog, then waits for the task to finish so it does not
		// overlap the next steps.
		order.progressDialog.dismiss();
		Steps.await(() -> order.getStatus() == AsyncTask.Status.FINISHED);
		MainActivity.viewPager.setCurrentItem(MainActivity.historyTabIndex);

		choose(history, id, "Trimite un mesaj clientului");
		Dialog message = ShadowDialog.getLatestDialog();
		((EditText) message.findViewById(R.id.input)).setText("Taxiul vă așteaptă");
		press(message, DialogInterface.BUTTON_POSITIVE);
		Steps.await(() -> "Mesajul a fost trimis cu succes".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Mesajul a fost trimis cu succes", ShadowToast.getTextOfLatestToast());

		choose(history, id, "Blochează client");
		Dialog block = ShadowDialog.getLatestDialog();
		// The block dialog's reason field is found by type inside the window's view tree.
		EditText reason = find(block.getWindow().getDecorView(), EditText.class);
		assertNotNull(reason);
		reason.setText("comenzi false");
		press(block, DialogInterface.BUTTON_POSITIVE);
		// Blocking runs as a load on the history fragment, so the toast is checked only once
		// loading has ended.
		Steps.await(() -> !history.loading);
		assertEquals("Clientul cu numărul de telefon 0744100200 a fost blocat cu succes", ShadowToast.getTextOfLatestToast());
		// The other tests order as this client
		assertEquals(Integer.valueOf(1), MainActivity.trackingPolicy.setClientBlocked(MainActivity.authToken, "0744100200", (short) 0, null));
	}
}
