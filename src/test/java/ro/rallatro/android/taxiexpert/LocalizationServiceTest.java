/*
 * Runs LocalizationService under Robolectric for a driver and a supervisor and checks that a
 * simulated GPS fix reaches the server. sendPosition saves the role's settings, sets up an
 * activity, turns on background data and the GPS provider, and simulates the fix. It then
 * registers a receiver that keeps only successful broadcasts in the shared event field and drives
 * the service until that field is set. Each position test uses the token from that broadcast to
 * query locations through MainActivity.trackingPolicy. A separate test fires the scheduled alarm
 * and checks that it starts the service.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The service sends a driver's and a supervisor's position to the server and broadcasts it. */
@RunWith(RobolectricTestRunner.class)
public class LocalizationServiceTest
{
	/**
	 * Written by the receiver on the main looper and polled by sendPosition; reset to null before
	 * each run so an earlier broadcast cannot end the wait.
	 */
	private Intent event;

	@Before
	public void setUp() throws Exception
	{
		AppHost.start();
	}

	/** Runs the service at a GPS fix until its broadcast tells that the position was sent. */
	private Intent sendPosition(String role, double lat, double lon) throws Exception
	{
		AppHost.saveSettings(role);
		Robolectric.buildActivity(MainActivity.class).setup();
		Context app = RuntimeEnvironment.getApplication();
		// Since Android 4.0 the background data setting is always on; Robolectric's starts off
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled and the fix simulated before the service is created.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		shadowOf(locations).simulateLocation(fix);
		event = null;
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Broadcasts without succes set to true are ignored, so only a position reported
				// as sent ends the wait.
				if (intent.getBooleanExtra("succes", false))
					event = intent;
			}
		}, new IntentFilter(LocalizationService.LOCALIZATION_EVENT));

		// startCommand(0, 1) delivers flags 0 and start id 1 to the created service.
		ServiceController<LocalizationService> service = Robolectric.buildService(LocalizationService.class).create().startCommand(0, 1);
		// At most 100 rounds, each sleeping 100 ms of real time for background threads and
		// advancing the main looper 500 ms so its delayed messages run; about 10 s of wall time in
		// all.
		for (int i = 0; i < 100 && event == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		// The service is destroyed before the asserts; the latitude check ties the broadcast to
		// this fix.
		service.destroy();
		assertNotNull(event);
		assertEquals(lat, event.getDoubleExtra("lat", 0), 1e-6);
		return event;
	}

	@Test
	public void driverPositionReachesTheServer() throws Exception
	{
		Intent sent = sendPosition("driver", 44.8565, 24.8692);

		LocalDatabase cars = MainActivity.trackingPolicy.fetchIndicativeLocationsJson(sent.getStringExtra("token"));
		Vehicle car = null;
		// The driver's car is the job whose capacity is 12.
		for (Vehicle each : (ArrayList<Vehicle>) cars.jobs)
			if (each.capacity == 12)
				car = each;
		assertEquals(44.8565, car.latitude, 1e-6);
		assertEquals("Centru", sent.getStringExtra("statie"));
	}

	@Test
	public void supervisorPositionReachesTheServer() throws Exception
	{
		Intent sent = sendPosition("supervizor", 44.8418, 24.8797);

		LocalDatabase users = MainActivity.trackingPolicy.fetchDriverLocationsJson(sent.getStringExtra("token"), "supervizor");
		Vehicle user = null;
		// The supervisor's entry is the one whose plate is Administrator, the username the
		// supervisor settings load.
		for (Vehicle each : (ArrayList<Vehicle>) users.jobs)
			if (each.plate.equals("Administrator"))
				user = each;
		assertEquals(24.8797, user.longitude, 1e-6);
	}

	@Test
	public void checkerAlarmStartsTheServiceAgain() throws Exception
	{
		AppHost.saveSettings("driver");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Clearing the services started during setup means the next started service can only come
		// from the alarm.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		// Sends the earliest scheduled alarm's PendingIntent directly rather than advancing the
		// clock.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(LocalizationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// An alarm is still scheduled after this one fired.
		assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null);
	}
}
