/*
 * Drives MainActivity's first-start chooser dialog under Robolectric. Settings are cleared, the
 * activity is set up, and the latest shown AlertDialog is taken as the chooser. Each press of its
 * positive button is followed by idling the main looper, so the validation toast and any save have
 * run before the assertions. The presses go in a fixed order: no company, no phone, a short phone,
 * then a valid phone. Only the last press stores the dispatcher key, selects it in MainActivity's
 * static list and starts LocalizationService.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A client's first start asks for the company and a valid phone, then saves them. */
@RunWith(RobolectricTestRunner.class)
public class CompanyChooserTest
{
	@Test
	public void firstStartSavesTheCompanyOnlyWithAValidPhone() throws Exception
	{
		AppHost.start();
		// Null settings make this a first start, so setup() shows the chooser dialog that the next
		// lines pick up.
		AppHost.saveSettings(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dialog is read right after setup(), so the chooser has to be the last dialog the
		// activity shows while starting.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		Spinner company = (Spinner) dialog.findViewById(R.id.dispecerat);
		TextView phone = (TextView) dialog.findViewById(R.id.telefon);

		press(dialog);
		assertEquals("Vă rugăm să alegeți compania de taxi", ShadowToast.getTextOfLatestToast());
		// A refused press leaves the dialog open, so the same spinner and phone views are reused
		// by the later steps.
		assertTrue(dialog.isShowing());

		company.setSelection(position(company, "Taxi Valentin"));
		press(dialog);
		assertEquals("Vă rugăm să introduceți numărul de telefon personal", ShadowToast.getTextOfLatestToast());

		phone.setText("12345");
		press(dialog);
		assertEquals("Vă rugăm să introduceți un număr de telefon valid", ShadowToast.getTextOfLatestToast());

		phone.setText("0744100200");
		press(dialog);
		assertEquals("RO_AG_PITESTI_VALENTIN", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_dispecerat", null));
		assertEquals("RO_AG_PITESTI_VALENTIN", MainActivity.dispatcherList.getSelectedDispatcher().dispatcherId);
		// getNextStartedService takes the earliest started service not yet read, so
		// LocalizationService must be the first service the application started in this test.
		assertEquals(LocalizationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	private static void press(AlertDialog dialog)
	{
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click posted to the main looper, so the toast or the save is
		// visible to the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the adapter index whose item's toString equals the name; an absent name fails the
	 * test with the name as its message instead of returning -1.
	 */
	private static int position(Spinner spinner, String name)
	{
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			if (spinner.getAdapter().getItem(i).toString().equals(name))
				return i;
		throw new AssertionError(name);
	}
}
