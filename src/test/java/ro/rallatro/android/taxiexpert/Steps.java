package ro.rallatro.android.taxiexpert;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Steps the tests share: orders on the stand-in, made through the app's own web client as the
 * client and the driver with call sign 12 would make and honour them, and waiting for the screen.
 */
final class Steps
{
	private Steps()
	{
	}

	/** The client's order at the address; its id. Needs the client's activity started. */
	static int place(String street, int number, String details)
	{
		MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
		Integer id = MainActivity.trackingPolicy.createOrder(MainActivity.authToken, MainActivity.appSettings.phone, street, number,
				details, MainActivity.appSettings.fullName, 44.856, 24.873, 0, (short) 0, "");
		if (id == null) throw new AssertionError(MainActivity.trackingPolicy.getLastError() + " token " + MainActivity.authToken);
		return id;
	}

	/** The driver with call sign 12 takes the order and honours it; the driver's activity is left started. */
	static void honour(int id) throws Exception
	{
		AppHost.saveSettings("driver");
		Robolectric.buildActivity(MainActivity.class).setup();
		String token = MainActivity.trackingPolicy.getIndicativToken();
		MainActivity.trackingPolicy.takeCall(token, id, 5, 1);
		MainActivity.trackingPolicy.honorCall(token, id, 1, 44.856, 24.873, 1);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void await(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Shows the tab and returns its fragment once the pager has made it. */
	static <T> T tab(final MainActivity activity, int index) throws Exception
	{
		MainActivity.viewPager.setCurrentItem(index);
		final String tag = MainActivity.tabManager.makeFragmentTag(index);
		await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}
}
