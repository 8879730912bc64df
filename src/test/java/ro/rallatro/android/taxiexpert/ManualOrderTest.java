/*
 * Fills in the manual order tab's form and checks that a street typed but not picked and a phone
 * the form refuses each stop the order with a toast. A complete form starts an activity carrying
 * the entered fields. pick types a name, lets the suggestion filter run, and calls the field's
 * item click listener with the position of the matching suggestion.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The manual order form sends what the user entered, with a street chosen from the suggestions. */
@RunWith(RobolectricTestRunner.class)
public class ManualOrderTest
{
	@After
	public void tearDown()
	{
		Steps.close();
	}

	@Test
	public void theFormSendsTheOrderAndRefusesAStreetNotChosenOrAnInvalidPhone() throws Exception
	{
		MainActivity activity = Steps.start("client").get();
		final ManualOrderFragment form = Steps.tab(activity, MainActivity.manualOrderTabIndex);
		// The map's refresh fetches the streets and gives them to the form
		Steps.await(() -> form.streetAdapter != null);
		AutoCompleteTextView street = (AutoCompleteTextView) form.findView(R.id.manual_strada);

		pick(street, "Strada Victoriei");
		// Editing the text after a pick leaves a street that is not one of the suggestions, which
		// the button refuses with a toast.
		street.setText("Strada Victoriei 2");
		form.findView(R.id.btnComandaManuala).performClick();
		assertEquals("Introduceți în câmpul corespunzător strada sau localitatea și apoi alegeți din listă una dintre valorile afișate",
				ShadowToast.getTextOfLatestToast());

		pick(street, "Strada Victoriei");
		((TextView) form.findView(R.id.manual_numar)).setText("10");
		((TextView) form.findView(R.id.manual_detalii)).setText("scara B");
		// Each click toggles a checkbox; the two checked options come back in optiuni, each
		// followed by a space.
		form.findView(R.id.checkBox_bagaje).performClick();
		form.findView(R.id.checkBox_pet).performClick();

		// A five-digit phone is refused with a toast and no activity is started.
		MainActivity.appSettings.phone = "12345";
		form.findView(R.id.btnComandaManuala).performClick();
		assertEquals("Introduceți în setările aplicației numărul de telefon de contact și apoi reveniți", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		MainActivity.appSettings.phone = "0744100200";
		form.findView(R.id.btnComandaManuala).performClick();
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals("comandaTaxi", order.getStringExtra("tip"));
		assertEquals("Strada Victoriei", order.getStringExtra("strada"));
		assertEquals(10, order.getIntExtra("numar", 0));
		assertEquals("scara B", order.getStringExtra("detalii"));
		assertEquals("Ion Popescu", order.getStringExtra("nume"));
		assertEquals("bagaje pet ", order.getStringExtra("optiuni"));
	}

	/** Typing a street filters the suggestions; a pick sets the text, then tells the listener. */
	private static void pick(AutoCompleteTextView street, String name)
	{
		street.setText(name);
		// Idling runs the posted filtering, so the adapter's count matches the typed text.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < street.getAdapter().getCount(); i++)
			if (street.getAdapter().getItem(i).equals(name)) {
				// Calls the listener directly with null parent and view; position and id are both
				// the matching index.
				street.getOnItemClickListener().onItemClick(null, null, i, i);
				return;
			}
		// Without a matching suggestion the test fails with the name as message.
		throw new AssertionError(name);
	}
}
