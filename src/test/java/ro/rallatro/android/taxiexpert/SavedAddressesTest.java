/*
 * Checks that a saved address can start an order. Steps.order places and cancels an order at
 * Strada Trivale 8. The client's app then refreshes in the background, and the test picks that
 * address's row from the dialog that appears, confirms the order dialog and checks the extras of
 * the started activity. tearDown's Steps.close destroys every activity the steps started, so the
 * next test does not begin with a map refresh still running.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My saved addresses, and an order from one of them through the map's order dialog. */
@RunWith(RobolectricTestRunner.class)
public class SavedAddressesTest
{
	@After
	public void tearDown()
	{
		Steps.close();
	}

	@Test
	public void aRowOfMyAddressesStartsAnOrderFromIt() throws Exception
	{
		Steps.order("Strada Trivale", 8, "");
		MainActivity activity = Steps.start("client").get();

		// The dialog showing before the refresh is kept, so the wait ends only once a different
		// dialog has become the latest one.
		final Dialog before = ShadowDialog.getLatestDialog();
		activity.refreshDataInBackground();
		Steps.await(() -> ShadowDialog.getLatestDialog() != before);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_custom);
		ListAdapter rows = list.getAdapter();
		// The loop has no upper bound, so the address must be listed; it matches the street and
		// number joined as "Strada Trivale, numărul 8".
		int row = 0;
		while (!((HashMap) rows.getItem(row)).get("strada").equals("Strada Trivale, numărul 8"))
			row++;

		list.performItemClick(rows.getView(row, null, list), row, row);
		// Idling the main looper runs the work the click posted, which shows the order dialog that
		// getLatestDialog returns next.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
		order.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The extras give the order type, then the street and number split back apart, then the
		// empty details passed to Steps.order.
		assertEquals("comandaTaxi", intent.getStringExtra("tip"));
		assertEquals("Strada Trivale", intent.getStringExtra("strada"));
		assertEquals(8, intent.getIntExtra("numar", 0));
		assertEquals("", intent.getStringExtra("detalii"));
	}
}
