package ro.rallatro.android.taxiexpert;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Steps the tests share: orders on the stand-in, made through the app's own web client as the
 * client and the driver with call sign 12 would make and honour them, and waiting for the screen.
 */
final class Steps
{
	private static final List<ActivityController<MainActivity>> started = new ArrayList<ActivityController<MainActivity>>();

	private Steps()
	{
	}

	/**
	 * An order the client made at the address and then cancelled, so that no driver's map is
	 * offered it; its id. The client's activity is left started.
	 */
	static int order(String street, int number, String details) throws Exception
	{
		int id = place(street, number, details);
		MainActivity.trackingPolicy.updateOrderTake(MainActivity.authToken, "client", id, (short) 6);
		return id;
	}

	/**
	 * An order the client made at the address, taken and honoured by the driver with call sign 12;
	 * its id. The driver's activity is left started.
	 */
	static int honouredOrder(String street, int number, String details) throws Exception
	{
		int id = place(street, number, details);
		start("driver");
		String token = MainActivity.trackingPolicy.getIndicativToken();
		MainActivity.trackingPolicy.takeCall(token, id, 5, 1);
		MainActivity.trackingPolicy.honorCall(token, id, 1, 44.856, 24.873, 1);
		return id;
	}

	private static int place(String street, int number, String details) throws Exception
	{
		start("client");
		MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
		Integer id = MainActivity.trackingPolicy.createOrder(MainActivity.authToken, MainActivity.appSettings.phone, street, number,
				details, MainActivity.appSettings.fullName, 44.856, 24.873, 0, (short) 0, "");
		if (id == null)
			throw new AssertionError(MainActivity.trackingPolicy.getLastError());
		return id;
	}

	/** Starts the app as the seeded user of the role ("client", "driver", "supervizor"). */
	static ActivityController<MainActivity> start(String role) throws Exception
	{
		AppHost.start();
		AppHost.saveSettings(role);
		return startAgain();
	}

	/**
	 * Starts the app with the settings saved. The activities started before are closed, which
	 * stops their map's refresh.
	 */
	static ActivityController<MainActivity> startAgain()
	{
		close();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		started.add(controller);
		return controller;
	}

	/** Closes the activities the steps started. */
	static void close()
	{
		for (ActivityController<MainActivity> controller : started)
			controller.pause().stop().destroy();
		started.clear();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void await(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Runs the main looper until the condition holds, for at most thirty seconds; whether it did. */
	static boolean waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 300; i++) {
			if (condition.call())
				return true;
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return false;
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
