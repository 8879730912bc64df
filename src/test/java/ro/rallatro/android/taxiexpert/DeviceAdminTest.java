/*
 * Checks DeviceAdmin from the manifest side and from the broadcast side. The receiver's metadata
 * has to name the device_admin policy XML. Each of the enable and disable actions, sent explicitly
 * to its component, has to show its own toast. The main looper is idled after each broadcast so
 * the receiver has run, and the latest toast is read after each one, so the second check sees only
 * the disable message.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** DeviceAdmin is the app's device admin receiver; enabling and disabling it show its toasts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest
{
	@Test
	public void enablingAndDisablingShowTheirToasts() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		ComponentName admin = new ComponentName(app, DeviceAdmin.class);
		// Without GET_META_DATA, receiver.metaData would be null and the first assertion would
		// throw.
		ActivityInfo receiver = app.getPackageManager().getReceiverInfo(admin, PackageManager.GET_META_DATA);
		assertEquals(R.xml.device_admin, receiver.metaData.getInt(DeviceAdminReceiver.DEVICE_ADMIN_META_DATA));

		// setComponent makes the broadcast explicit, so it reaches DeviceAdmin by its component
		// name.
		app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Acum aplicația Taxi România are dreptul de a bloca ecranul", ShadowToast.getTextOfLatestToast());

		app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Aplicației Taxi România i s-a retras dreptul de a bloca ecranul", ShadowToast.getTextOfLatestToast());
	}
}
