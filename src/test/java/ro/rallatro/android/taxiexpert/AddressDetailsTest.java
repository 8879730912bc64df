/*
 * Drives the supervisor's address details tab against the server that AppHost.start runs. pick
 * fills an autocomplete field by choosing the first suggestion that drops down. The test first
 * checks what a chosen stored detail fills in. It then sends a new street and details, first with
 * a contact phone the tab refuses and then with the seeded one.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Typed details suggest the stored ones; a chosen one gets a new street and details, with a valid contact phone only. */
@RunWith(RobolectricTestRunner.class)
public class AddressDetailsTest
{
	private ActivityController<MainActivity> controller;

	@After
	public void tearDown()
	{
		// Needs the controller that the test assigned, and takes that activity through to its
		// destruction.
		controller.pause().stop().destroy();
	}

	@Test
	public void suggestsStoredDetailsAndRenamesThem() throws Exception
	{
		AppHost.start();
		AppHost.saveSettings("supervizor");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		AddressDetailsFragment fragment = Steps.tab(controller.get(), MainActivity.addressDetailsTabIndex);
		final AutoCompleteTextView street = (AutoCompleteTextView) fragment.findView(R.id.adresa_strada);
		// the map's start loads the streets
		Steps.await(() -> street.getAdapter() != null);

		DelayAutoCompleteTextView details = (DelayAutoCompleteTextView) fragment.findView(R.id.adresa_detalii);
		pick(details, "S2, ap");
		// The suggestion for "S2, ap" is the stored "bl. S2, ap. 14". Choosing it names its street
		// in the label and copies the detail into the editable new-details field.
		assertEquals("bl. S2, ap. 14", details.getText().toString());
		assertEquals("Stradă curentă (Strada Școlii)", ((TextView) fragment.findView(R.id.label_strada)).getText().toString());
		EditText newDetails = (EditText) fragment.findView(R.id.adresa_detalii_noi);
		assertEquals("bl. S2, ap. 14", newDetails.getText().toString());

		pick(street, "Egal");
		assertEquals("Strada Egalității", street.getText().toString());
		newDetails.setText("bl. S2, ap. 15");
		// "12345" is refused with the toast checked below, so no change is sent; the seeded phone
		// passes on the next click.
		MainActivity.appSettings.phone = "12345";
		fragment.findView(R.id.btnModificaDetalii).performClick();
		assertEquals("Introduceți în setările aplicației numărul de telefon de contact și apoi reveniți", ShadowToast.getTextOfLatestToast());

		MainActivity.appSettings.phone = "0744100200";
		fragment.findView(R.id.btnModificaDetalii).performClick();
		BlockedClientsTest.awaitToast("Au fost modificate adresele la un număr de 2 comenzi");
		// A successful change clears the details field, and the toast counts the 2 orders whose
		// address changed.
		assertEquals("", details.getText().toString());
	}

	/** Types the text and picks the first suggestion from the list that drops down. */
	private static void pick(final AutoCompleteTextView field, String text) throws Exception
	{
		field.requestFocus();
		field.setText(text);
		// Suggestions arrive only after the field's filtering, so they are awaited before the list
		// is shown.
		Steps.await(() -> field.getAdapter().getCount() > 0);
		// The list drops down where the window has the focus
		field.showDropDown();
		// Runs the main looper's pending work so the popup list exists before an item is selected.
		shadowOf(Looper.getMainLooper()).idle();
		field.setListSelection(0);
		// Puts item 0's text into the field and fires the field's item-click listener, which the
		// fragment reacts to; the idle then runs whatever that posts.
		field.performCompletion();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
