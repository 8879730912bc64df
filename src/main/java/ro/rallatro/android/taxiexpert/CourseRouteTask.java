/*
 * Computes a driving route between two points on a background thread and draws it as the
 * fragment's course route. It also fills in the distance, an estimated time and a tariff-based
 * price. onPreExecute marks the fragment busy and checks the network. doInBackground asks the
 * routing service for a road and wraps it in a RouteOverlay. onPostExecute clears the busy flag,
 * replaces any earlier course overlay and updates the three text views. The fragment's refreshBusy
 * flag is written only under its stateWriteLock.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.locks.Lock;

import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;

class CourseRouteTask extends AsyncTask<Void, Void, Void> implements
		DialogInterface.OnDismissListener {

	final MapFragment fragment;
	OSRMRoadManager roadManager;
	GeoPoint start;
	GeoPoint end;
	boolean connected;
	/**
	 * Stays null unless the routing call returns at least one node; onPostExecute then only
	 * removes the old route and leaves the labels unchanged.
	 */
	RouteOverlay routeInfo = null;
	/**
	 * Set only when the route request throws, so that onPostExecute shows a connection-error
	 * toast.
	 */
	boolean failed = false;

	public CourseRouteTask(MapFragment fragment, GeoPoint start, GeoPoint end) {
		this.fragment = fragment;
		roadManager = new OSRMRoadManager(fragment.getActivity()
				.getApplicationContext());
		this.start = start;
		this.end = end;
		connected = false;
	}

	/**
	 * Converts "HH:MM" to fractional hours, e.g. "08:30" gives 8 + 30/60 = 8.5. Returns null when
	 * a part is not numeric. A string with fewer than two colon-separated tokens makes nextToken
	 * throw, which ends up in onPostExecute's catch.
	 */
	Double parseTime(String timeString) {
		StringTokenizer tokens = new StringTokenizer(timeString, ":");
		String hoursString = tokens.nextToken();
		String minutesString = tokens.nextToken();
		Double result = null;

		if (!TextUtils.isEmpty(hoursString)
				&& !TextUtils.isEmpty(minutesString))
			try {
				result = Double.parseDouble(hoursString.trim())
						+ Double.parseDouble(minutesString.trim()) / 60;
			} catch (Exception ex) {
			}

		return result;
	}

	@Override
	protected void onPreExecute() {
		// With no attached activity there is no context for the network check; cancelling here
		// keeps doInBackground and onPostExecute from running.
		if (fragment.getActivity() == null) {
			cancel(true);
			return;
		}
		Lock locker = fragment.stateWriteLock.writeLock();
		locker.lock();
		fragment.refreshBusy = true;
		locker.unlock();
		// Checked on the UI thread before the background work; when false, doInBackground does
		// nothing and routeInfo stays null.
		connected = DispatchClient.isNetworkAvailable(fragment.getActivity()
				.getApplicationContext(), true);
		// An empty routingUrl setting keeps the road manager's default service.
		if (!MainActivity.appSettings.routingUrl.isEmpty())
			roadManager.setService(MainActivity.appSettings.routingUrl);
	}

	@Override
	protected Void doInBackground(Void... args) {
		// A zero start latitude or a zero end longitude is treated as no position, and no route is
		// requested.
		if (connected && start != null && end != null
				&& start.getLatitude() != 0 && end.getLongitude() != 0) {
			try {
				ArrayList<GeoPoint> waypoints = new ArrayList<GeoPoint>();
				waypoints.add(new GeoPoint(start.getLatitude(), start
						.getLongitude()));
				waypoints.add(new GeoPoint(end.getLatitude(), end
						.getLongitude()));
				// Compute route
				Road road = roadManager.getRoad(waypoints);
				Polyline routeLine = RoadManager.buildRoadOverlay(road);

				// A road with no nodes gives no overlay, so routeInfo stays null.
				if (road.mNodes.size() > 0) {
					// Style route
					routeLine.setColor(0xff0000ff);
					routeLine.setWidth(7f);

					// mDuration is in seconds and mLength in kilometres, so distance becomes whole
					// metres, e.g. 4.25 km gives 4250.
					int duration = (int) road.mDuration;
					int distance = (int) (road.mLength * 1000.0);
					// The first and last node instructions are handed to RouteOverlay together
					// with the end point as a Location.
					String fNode = road.mNodes.get(0).mInstructions;
					String lNode = road.mNodes
							.get(road.mNodes.size() - 1).mInstructions;
					Location endLocation = new Location("curs\u0103");
					endLocation.setLatitude(end.getLatitude());
					endLocation.setLongitude(end.getLongitude());

					routeInfo = new RouteOverlay(fragment, duration, distance,
							fNode, lNode, endLocation, routeLine);
				}
			} catch (Exception ex) {
				System.out.println(ex.toString());
				failed = true;
			}
		}
		return null;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onPostExecute(Void res) {
		// The fragment may have been detached while the route was computed; nothing is touched
		// then, including refreshBusy.
		if (fragment.getActivity() == null)
			return;
		Lock locker = fragment.stateWriteLock.writeLock();
		locker.lock();
		fragment.refreshBusy = false;
		locker.unlock();
		if (failed)
			Toast.makeText(fragment.getActivity().getApplicationContext(),
					"Eroare de conectare", Toast.LENGTH_LONG).show();
		// Map and view updates share one try, so any failure here shows the same connection-error
		// toast.
		try {
			// Replace the previous route overlay
			if (fragment.courseRoute != null) {
				fragment.mapView.getOverlays().remove(
						fragment.courseRoute.polyline);
				fragment.courseRoute = null;
			}

			// tripMode is read after the background work, so a route is shown only if trip mode is
			// still on.
			if (fragment.mapView != null && routeInfo != null
					&& MapFragment.tripMode) {
				fragment.courseRoute = routeInfo;
				fragment.mapView.getOverlays().add(fragment.courseRoute.polyline);
				fragment.mapView.invalidate();

				// Estimated time in seconds is distance in metres times 36/500. For example, 4000
				// m gives 288 s, shown as "4 min. și 48 sec." A value under 1 leaves the text
				// empty, 45 s is shown in seconds, and 300 s shows "5 min.".
				Double timpTotalCursa = fragment.courseRoute.distance * 36 / 500.0;
				String timpTotalCursaStr = "";
				if (timpTotalCursa >= 1)
					if (timpTotalCursa.intValue() < 60)
						timpTotalCursaStr = String.format(Locale.ENGLISH,
								"<strong>%.0f</strong> sec.", timpTotalCursa);
					else if (timpTotalCursa.intValue() % 60 == 0)
						timpTotalCursaStr = String.format(Locale.ENGLISH,
								"<strong>%.0f</strong> min.",
								timpTotalCursa / 60.0);
					else
						timpTotalCursaStr = String
								.format(Locale.ENGLISH,
										"<small><strong>%.0f</strong> min.<br />\u0219i <strong>%.0f</strong> sec.</small>",
										Math.floor(timpTotalCursa / 60.0),
										timpTotalCursa % 60.0);

				((TextView) fragment.findView(R.id.cursaDistanta))
						.setText(Html.fromHtml(String.format(Locale.ENGLISH,
								"<strong>%.1f</strong> km", fragment.courseRoute.distance / 1000.0)));
				((TextView) fragment.findView(R.id.cursaTimp)).setText(Html
						.fromHtml(timpTotalCursaStr));

				// Compute price
				Dispatcher dispatcher = MainActivity.dispatcherList
						.getSelectedDispatcher();
				// Without a selected dispatcher, or with no tariff periods, the cost shows "-".
				if (dispatcher == null || dispatcher.tariffs == null
						|| dispatcher.tariffs.size() <= 0) {
					((TextView) fragment.findView(R.id.cursaCost))
							.setText("-");

				} else {
					// Compute the current period price rate
					Double rate = null;

					// Current local time as fractional hours, e.g. 14:45 gives 14.75, compared
					// against each period below.
					Calendar currentTime = Calendar.getInstance();
					double time = (double) currentTime
							.get(Calendar.HOUR_OF_DAY)
							+ (double) currentTime.get(Calendar.MINUTE) / 60.0;
					// The first matching period wins. With start < end the period matches that
					// range inclusively. With start > end it wraps past midnight, e.g. 22:00–06:00
					// matches both 23.5 and 3.0. Periods with equal or unparsable bounds are
					// skipped.
					for (TariffPeriod item : dispatcher.tariffs) {

						Double start = parseTime(item.start);
						Double end = parseTime(item.stop);

						if (start != null && end != null) {
							if (start < end) {
								if (start <= time && time <= end) {
									rate = item.amount;
									break;
								}
							} else if (start > end) {
								if (start <= time && time <= 24.0) {
									rate = item.amount;
									break;
								} else if (0.0 <= time && time <= end) {
									rate = item.amount;
									break;
								}
							}
						}
					}

					TextView cursaCostView = (TextView) fragment
							.findView(R.id.cursaCost);

					// The price is the rate once plus the rate per kilometre, e.g. rate 2.5 over
					// 4000 m gives 2.5 + 10 = 12.50 RON.
					if (rate != null) {
						cursaCostView.setText(Html.fromHtml(String.format(
								"<strong>%.02f</strong> RON", rate + rate
										* fragment.courseRoute.distance / 1000.0)));
					} else
						cursaCostView.setText("-");
				}
			}
		} catch (Exception ex) {
			Toast.makeText(fragment.getActivity().getApplicationContext(),
					"Eroare de conectare", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Cancels the route computation when the dialog this listener is attached to is dismissed.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		cancel(true);
	}
}
