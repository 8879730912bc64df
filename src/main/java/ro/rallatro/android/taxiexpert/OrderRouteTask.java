/*
 * Sends a driver's action on an order to the dispatch service and reports the outcome. The address
 * constructor takes the order, looks up the client's location and routes from the driver's last
 * reported position to it. It stores the route and a client marker in the fragment's
 * orderRouteOverlays under the order id. The coordinate constructor reports a status for the
 * order; onPostExecute then removes any stored route for that order. byAddress picks the path in
 * both doInBackground and onPostExecute. A null first answer is retried once with a fresh token.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.locks.Lock;

import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;

class OrderRouteTask extends AsyncTask<Void, Void, Void> implements
		DialogInterface.OnDismissListener {

	final MapFragment fragment;
	Polyline routeLine;
	OSRMRoadManager roadManager;
	/**
	 * Non-null means the server answered the call; it gates every message and map change in
	 * onPostExecute.
	 */
	String response;
	RouteOverlay routeInfo;
	boolean connected;
	/**
	 * Set by the constructor: true for the address form, false for the coordinate form.
	 */
	boolean byAddress;

	/**
	 * orderId is used by both forms; status, latitude and longitude are used only by the
	 * coordinate form.
	 */
	int orderId;
	int status;
	double latitude;
	double longitude;

	/**
	 * Used only by the address form, to take the order and look up the client location.
	 */
	String street;
	Short number;
	String details;
	int clientId;

	public OrderRouteTask(MapFragment fragment, int orderId, int status,
			double latitude, double longitude) {
		this.fragment = fragment;
		roadManager = new OSRMRoadManager(fragment.getActivity()
				.getApplicationContext());
		routeLine = null;
		routeInfo = null;
		response = null;
		connected = false;
		byAddress = false;

		this.orderId = orderId;
		this.status = status;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public OrderRouteTask(MapFragment fragment, int orderId, String street,
			Short number, String details, int clientId) {
		this.fragment = fragment;

		roadManager = new OSRMRoadManager(fragment.getActivity()
				.getApplicationContext());
		routeLine = null;
		routeInfo = null;
		response = null;
		connected = false;
		byAddress = true;

		this.orderId = orderId;
		this.street = street;
		this.number = number;
		this.details = details;
		this.clientId = clientId;
	}

	@Override
	protected void onPreExecute() {
		connected = DispatchClient.isNetworkAvailable(fragment.getActivity()
				.getApplicationContext(), true);
		// An empty routingUrl setting keeps the road manager's default service.
		if (!MainActivity.appSettings.routingUrl.isEmpty())
			roadManager.setService(MainActivity.appSettings.routingUrl);
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		// Stays null in the coordinate form, so a route is only ever computed for the address
		// form.
		Location clientLocation = null;

		if (connected) {
			// Without a token the first attempt is skipped and response stays null, which triggers
			// the retry below.
			if (MainActivity.authToken != null) {
				if (byAddress) {
					response = MainActivity.trackingPolicy.takeCall(
							MainActivity.authToken, orderId, clientId,
							MainActivity.appSettings.driverId);
					// The client location is looked up only after the server answered the take
					// call.
					if (response != null)
						clientLocation = MainActivity.trackingPolicy
								.getLocationByAddress(MainActivity.authToken,
										MainActivity.appSettings.userType,
										street, number, details);
				} else {
					response = MainActivity.trackingPolicy.honorCall(
							MainActivity.authToken, orderId, status, latitude,
							longitude, MainActivity.appSettings.driverId);
				}
			}

			// One retry after a new token from getIndicativToken, which also replaces the shared
			// MainActivity.authToken. The location lookup is repeated only if the first attempt
			// did not get one.
			if (response == null) {
				// Retry with a fresh token
				MainActivity.authToken = MainActivity.trackingPolicy
						.getIndicativToken();
				if (byAddress) {
					response = MainActivity.trackingPolicy.takeCall(
							MainActivity.authToken, orderId, clientId,
							MainActivity.appSettings.driverId);

					if (response != null && clientLocation == null) {

						clientLocation = MainActivity.trackingPolicy
								.getLocationByAddress(MainActivity.authToken,
										MainActivity.appSettings.userType,
										street, number, details);
					}
				} else
					response = MainActivity.trackingPolicy.honorCall(
							MainActivity.authToken, orderId, status, latitude,
							longitude, MainActivity.appSettings.driverId);
			}

			// lastReportedLocation is read once under stateWriteLock, and the local copy is used
			// from here on.
			Lock locker = fragment.stateWriteLock.writeLock();
			locker.lock();
			Location currentLocation = fragment.lastReportedLocation;
			locker.unlock();

			// A zero latitude on either side is treated as no position, and no route is built.
			if (clientLocation != null && currentLocation != null
					&& currentLocation.getLatitude() != 0
					&& clientLocation.getLatitude() != 0) {
				try {
					ArrayList<GeoPoint> waypoints = new ArrayList<GeoPoint>();
					waypoints.add(new GeoPoint(currentLocation.getLatitude(),
							currentLocation.getLongitude()));
					waypoints.add(new GeoPoint(clientLocation.getLatitude(),
							clientLocation.getLongitude()));
					// Compute route
					Road road = roadManager.getRoad(waypoints);
					routeLine = RoadManager.buildRoadOverlay(road);

					// Only a road with nodes becomes a RouteOverlay; distance is converted from
					// kilometres to whole metres, e.g. 2.5 km gives 2500.
					if (road.mNodes.size() > 0) {
						// Style route
						routeLine.setColor(Color.BLUE);
						routeLine.setWidth(10f);

						int duration = (int) road.mDuration;
						int distance = (int) (road.mLength * 1000.0);
						String fNode = road.mNodes.get(0).mInstructions;
						String lNode = road.mNodes
								.get(road.mNodes.size() - 1).mInstructions;

						routeInfo = new RouteOverlay(fragment, duration, distance,
								fNode, lNode, clientLocation, routeLine);
					}
				} catch (Exception ex) {
					// A routing failure is only printed. response stays set, so the order is still
					// reported as taken, without route details.
					System.out.println(ex.toString());
				}
			}
		}
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(Void res) {
		try {
			if (response != null) {
				try {

					if (byAddress) {
						String message = "Comanda a fost preluat\u0103";
						// Without a route, the toast only says the order was taken.
						if (fragment.mapView != null && routeInfo != null) {
							fragment.mapView.getOverlays().add(
									routeInfo.polyline);
							routeInfo.marker = fragment.addMarker(
									R.drawable.pin_client,
									routeInfo.location.getLatitude(),
									routeInfo.location.getLongitude(),
									"Loca\u021bie client");
							// The new overlay is stored under orderId while holding
							// stateWriteLock, the same lock used when clearing routes below.
							Lock locker = fragment.stateWriteLock.writeLock();
							locker.lock();
							if (fragment.orderRouteOverlays.indexOfKey(orderId) > 0)
								fragment.orderRouteOverlays.remove(orderId);
							fragment.orderRouteOverlays.put(orderId, routeInfo);
							locker.unlock();
							// Travel time in seconds is distance times 36/500. For example, 2500 m
							// gives 180 s, shown as "3 min.", and the message ends "Distanță
							// 2.50km (3 min.)". At 1 s or less the time text stays empty.
							Double travelTimeSeconds = routeInfo.distance * 36.0 / 500.0;
							String travelTime = "";
							if (travelTimeSeconds > 1) {
								if (travelTimeSeconds.intValue() < 60)
									travelTime = String
											.format(Locale.ENGLISH,
													"%.0f sec.",
													travelTimeSeconds);
								else if (travelTimeSeconds.intValue() % 60 == 0)
									travelTime = String.format(Locale.ENGLISH,
											"%.0f min.",
											travelTimeSeconds / 60.0);
								else
									travelTime = String.format(Locale.ENGLISH,
											"%.0f min. \u0219i %.0f sec.",
											Math.floor(travelTimeSeconds / 60.0),
											travelTimeSeconds % 60.0);
							}
							message += String.format(Locale.ENGLISH,
									"\r\nCalculare traseu ...\r\nDistan\u021b\u0103 %.02fkm (%s)",
									routeInfo.distance / 1000.0, travelTime);
						}

						Toast.makeText(
								fragment.getActivity().getApplicationContext(),
								message, Toast.LENGTH_LONG).show();

					} else {
						// Status values 1, 4, 5, 2 and 0 each get their own toast; any other
						// status shows none but still clears the route below.
						switch (status) {
						case 1:
							Toast.makeText(
									fragment.getActivity()
											.getApplicationContext(),
									"Comanda a fost onorat\u0103", Toast.LENGTH_SHORT)
									.show();
							break;
						case 4:
							Toast.makeText(
									fragment.getActivity()
											.getApplicationContext(),
									"Comanda a fost refuzat\u0103",
									Toast.LENGTH_SHORT).show();
							break;
						case 5:
							Toast.makeText(
									fragment.getActivity()
											.getApplicationContext(),
									"S-a renun\u021bat la comand\u0103",
									Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(
									fragment.getActivity()
											.getApplicationContext(),
									"Comanda a fost anulat\u0103", Toast.LENGTH_SHORT)
									.show();
							break;
						case 0:
							Toast.makeText(
									fragment.getActivity()
											.getApplicationContext(),
									"Comanda a fost neonorat\u0103",
									Toast.LENGTH_SHORT).show();
							break;
						}

						Lock locker = fragment.stateWriteLock.writeLock();
						locker.lock();

						// Clear order route for the given orderId
						for (int i = fragment.orderRouteOverlays.size() - 1; i >= 0; i--) {
							Integer key = fragment.orderRouteOverlays.keyAt(i);
							if (key != null && key.equals(orderId)) {
								RouteOverlay info = ((RouteOverlay) fragment.orderRouteOverlays
										.get(key, null));

								if (fragment.mapView != null && info != null) {
									if (info.polyline != null) {
										fragment.mapView.getOverlays().remove(
												info.polyline);
										info.polyline = null;
									}

									if (info.marker != null) {
										// An open info window is closed before its marker is taken
										// off the map.
										if (info.marker.isInfoWindowShown())
											info.marker.closeInfoWindow();
										fragment.mapView.getOverlays().remove(
												info.marker);
										info.marker = null;
									}
								}
								fragment.orderRouteOverlays.remove(key);
							}
						}
						locker.unlock();
					}
				} catch (Exception ex) {
					System.out.println(ex.toString());
				}
			}
			// Runs whether or not the server answered, as long as onPostExecute is reached.
			fragment.enableKeyguard();
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}

	}

	/**
	 * Cancels the task when the dialog it listens to is dismissed.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		cancel(true);
	}
}
