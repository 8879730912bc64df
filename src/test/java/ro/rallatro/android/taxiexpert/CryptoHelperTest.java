/*
 * Round-trips a string through CryptoHelper's device-key encryption under Robolectric. setUp
 * installs the crypto provider and only then initialises the device key on the application
 * context. The test checks that the stored form is non-empty, differs from the input and decrypts
 * back to it.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CryptoProvider;

/** The password and the phone are kept encrypted with the device key. */
@RunWith(RobolectricTestRunner.class)
public class CryptoHelperTest
{
	@Before
	public void setUp()
	{
		CryptoProvider.install();
		CryptoHelper.initDeviceKey(RuntimeEnvironment.getApplication());
	}

	@Test
	public void deviceKeyEncryptsAndDecryptsBack()
	{
		String stored = CryptoHelper.encryptForDevice("parola123");

		assertFalse(stored.isEmpty());
		assertNotEquals("parola123", stored);
		assertEquals("parola123", CryptoHelper.decryptForDevice(stored));
	}

}
