package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J53: typed details suggest the stored ones; a chosen one gets new details, with a valid contact phone only. */
@RunWith(RobolectricTestRunner.class)
public class AddressDetailsTest
{
	@Test
	public void suggestsStoredDetailsAndRenamesThem() throws Exception
	{
		AppHost.start();
		AppHost.saveSettings("supervizor");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.viewPager.setCurrentItem(MainActivity.addressDetailsTabIndex);
		shadowOf(Looper.getMainLooper()).idle();
		AddressDetailsFragment fragment = (AddressDetailsFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(MainActivity.tabManager.makeFragmentTag(MainActivity.addressDetailsTabIndex));

		DelayAutoCompleteTextView details = (DelayAutoCompleteTextView) fragment.findView(R.id.adresa_detalii);
		details.requestFocus();
		details.setText("S2, ap");
		for (int i = 0; i < 100 && details.getAdapter().getCount() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals("bl. S2, ap. 14", ((ContactInfo) details.getAdapter().getItem(0)).label);
		// The list drops down where the window has the focus
		details.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		details.setListSelection(0);
		details.performCompletion();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Stradă curentă (Strada Școlii)", ((TextView) fragment.findView(R.id.label_strada)).getText().toString());
		EditText newDetails = (EditText) fragment.findView(R.id.adresa_detalii_noi);
		assertEquals("bl. S2, ap. 14", newDetails.getText().toString());

		newDetails.setText("bl. S2, ap. 15");
		MainActivity.appSettings.phone = "12345";
		fragment.findView(R.id.btnModificaDetalii).performClick();
		assertEquals("Introduceți în setările aplicației numărul de telefon de contact și apoi reveniți", ShadowToast.getTextOfLatestToast());

		MainActivity.appSettings.phone = "0744100200";
		fragment.findView(R.id.btnModificaDetalii).performClick();
		String changed = "Au fost modificate adresele la un număr de 2 comenzi";
		for (int i = 0; i < 100 && !changed.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(changed, ShadowToast.getTextOfLatestToast());
		assertEquals("", details.getText().toString());
	}
}
