/*
 * Runs one background refresh pass for the map. It first snapshots the fragment's route overlays
 * under the read lock. When the network is available, it then reloads locations, alerts, calls,
 * stations, guards, panic state, orders and an unread-message count through
 * MainActivity.trackingPolicy, writing the results into fragment fields. For drivers with a
 * reported position it builds or refreshes OSRM road routes inside the two snapshot copies. Where
 * a fetch returns null, the code typically requests a fresh token for the user type and repeats
 * the fetch once. The pass ends by posting a MapRefreshTask to fragment.uiHandler with the network
 * flag and both copies.
 */
package ro.rallatro.android.taxiexpert;

import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;

import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;

/**
 * Runnable that performs one refresh pass. It keeps no per-run state of its own and works only
 * through the fragment and MainActivity's static fields, so the same instance can be run again and
 * again.
 */
class RouteRefreshTask implements Runnable {

    /**
     * Target of every read and write in the pass; it is also given to each RouteOverlay built here
     * and reached from the MapRefreshTask through this task.
     */
    final MapFragment fragment;

    RouteRefreshTask(MapFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Results leave this method only through fragment fields and the two local overlay copies
     * handed to the UI task.
     */
    @Override
    public void run() {
        try {
            // A detached fragment has no activity, so the whole pass, including the UI post, is
            // skipped.
            if (fragment.getActivity() != null) {
                // The network check comes first because its result decides whether any remote
                // fetch runs and what flag the UI task receives.
                final boolean netOk = DispatchClient.isNetworkAvailable(fragment.getActivity().getApplicationContext(), false);
                // Both locks come from fragment.stateWriteLock: the read lock guards snapshots of
                // shared fields, and the write lock guards the flag captures and field writes that
                // must not interleave with other holders of that lock.
                Lock readLock = fragment.stateWriteLock.readLock();
                Lock writeLock = fragment.stateWriteLock.writeLock();
                readLock.lock();
                // The copy is shallow: the SparseArray is new, but its RouteOverlay values are the
                // same objects the fragment holds. A null fragment map yields an empty copy,
                // because the loop condition checks for null before reading the size.
                SparseArray<RouteOverlay> routeOverlaysCopy = new SparseArray<>();
                for (int index = 0; (fragment.orderRouteOverlays != null) && (index < fragment.orderRouteOverlays.size()); index++) {
                    int hash = fragment.orderRouteOverlays.keyAt(index);
                    routeOverlaysCopy.put(hash, fragment.orderRouteOverlays.get(hash, null));
                }
                // The stale overlays are copied the same shallow way into a TreeMap, so keys stay
                // sorted by address and removals made later affect only this copy.
                TreeMap<String, RouteOverlay> staleRouteOverlaysCopy = new TreeMap<>();
                for (Map.Entry<String, RouteOverlay> entry : fragment.staleRouteOverlays.entrySet())
                    staleRouteOverlaysCopy.put(entry.getKey(), entry.getValue());
                // The read lock is released before any network work, so the slow calls below never
                // hold it.
                readLock.unlock();
                // When the network is down no fetch runs, and the untouched snapshots go straight
                // to the UI post at the end.
                if (netOk) {
                    // This call comes before the busy check, so it runs even on passes that bail
                    // out immediately afterwards.
                    MainActivity.trackingPolicy.clearSession();
                    writeLock.lock();
                    // A pass that finds refreshBusy set releases the write lock and returns
                    // without posting anything to the UI.
                    if (fragment.refreshBusy) {
                        writeLock.unlock();
                        return;
                    }
                    // The pending search, pending lookup, the three reload flags and the destroyed
                    // flag are captured together under the write lock, so the rest of the pass
                    // works from one consistent set even if those fields change meanwhile.
                    String currentStation = MapFragment.pendingSearch;
                    ContactInfo currentPoint = MapFragment.pendingLookup;
                    boolean reloadStations = fragment.driverFlag;
                    boolean reloadGuards = fragment.startedFlag;
                    boolean reloadOrder = fragment.clientFlag;
                    boolean shouldStop = MapFragment.destroyed;
                    // Routing is recomputed on every pass as showIndicative AND the fragment's
                    // networkMode.
                    fragment.routingEnabled = MainActivity.appSettings.showIndicative && fragment.networkMode;
                    fragment.supervisorMode = MainActivity.appSettings.showMyLocation;
                    // Clearing both results forces this pass to refill them. The null checks below
                    // treat a value that is still null as a failed fetch and retry it.
                    fragment.driverStateCopy = null;
                    fragment.driverStateOld = null;
                    writeLock.unlock();
                    // On shutdown the scheduled refresh is cancelled. The looper is quit only when
                    // neither a search nor a lookup is pending, and in both cases the pass returns
                    // without posting to the UI.
                    if (shouldStop) {
                        fragment.refreshHandler.removeCallbacks(fragment.refreshRunnable);
                        if (TextUtils.isEmpty(currentStation) && (currentPoint == null))
                            fragment.refreshHandler.getLooper().quit();
                        return;
                    }
                    LocalDatabase sessionCopy;
                    Location lastReportedLocation;
                    // With no pending search or lookup the general refresh runs; otherwise only
                    // the supervisor branch further down does location work.
                    if (TextUtils.isEmpty(currentStation) && (currentPoint == null)) {
                        // Driver location overlays are fetched only while routing is enabled; the
                        // driver-specific block after this one runs regardless.
                        if (fragment.routingEnabled) {
                            if (MainActivity.authToken != null) {
                                // Two sources are merged: indicative locations first, then the
                                // jobs from driver locations appended to them. If only one call
                                // succeeds, its result is used alone; for example, null plus a
                                // database with 3 jobs gives that database with its 3 jobs.
                                fragment.driverStateCopy = MainActivity.trackingPolicy.fetchIndicativeLocationsJson(MainActivity.authToken);
                                sessionCopy = MainActivity.trackingPolicy.fetchDriverLocationsJson(MainActivity.authToken, MainActivity.appSettings.userType);
                                if (sessionCopy != null) {
                                    if (fragment.driverStateCopy == null)
                                        fragment.driverStateCopy = sessionCopy;
                                    else
                                        fragment.driverStateCopy.jobs.addAll(sessionCopy.jobs);
                                }
                            } else
                                fragment.driverStateCopy = null;
                            // If both sources came back null, or there was no token, one retry
                            // runs: a token is requested according to userType and the same two
                            // fetches are repeated. A userType other than the three known names
                            // keeps the current token.
                            if (fragment.driverStateCopy == null) {
                                if (MainActivity.appSettings.userType.equals("client"))
                                    MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                                else if (MainActivity.appSettings.userType.equals("driver"))
                                    MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                                else if (MainActivity.appSettings.userType.equals("supervizor"))
                                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                                fragment.driverStateCopy = MainActivity.trackingPolicy.fetchIndicativeLocationsJson(MainActivity.authToken);
                                sessionCopy = MainActivity.trackingPolicy.fetchDriverLocationsJson(MainActivity.authToken, MainActivity.appSettings.userType);
                                if (sessionCopy != null) {
                                    if (fragment.driverStateCopy == null)
                                        fragment.driverStateCopy = sessionCopy;
                                    else
                                        fragment.driverStateCopy.jobs.addAll(sessionCopy.jobs);
                                }
                            }

                        }
                        // Driver-only work: alerts, suspension, new calls, and the road routes
                        // drawn for bookings and validated alerts.
                        if (MainActivity.appSettings.userType.equals("driver")) {
                            if (MainActivity.authToken != null) {
                                // The validated flags of the previous alerts are saved by address,
                                // so a fresh fetch does not reset what was already validated. With
                                // duplicate addresses, the last station's flag wins.
                                Map<String, Boolean> validatedStations = null;
                                if (fragment.driverState != null) {
                                    validatedStations = new TreeMap<>();
                                    for (Station station : (Iterable<Station>) fragment.driverState.trips.values()) {
                                        validatedStations.put(station.address, station.validated);
                                    }
                                }
                                // The fetched alerts replace driverState outright. If the fetch
                                // returns null, the saved flags are dropped and no vehicles are
                                // added from alerts.
                                fragment.driverState = MainActivity.trackingPolicy.fetchAlerts(MainActivity.authToken, MainActivity.appSettings.userType);
                                if (fragment.driverState != null) {
                                    // A single Vehicle instance is refilled for each qualifying
                                    // station and passed to restoreJob each time; its status is
                                    // fixed at 0.
                                    Vehicle vehicle = new Vehicle(new LocalDatabase());
                                    vehicle.status = 0;
                                    for (Station station : (Iterable<Station>) fragment.driverState.trips.values()) {
                                        if (validatedStations != null) {
                                            Boolean validated = validatedStations.get(station.address);
                                            // A station with no saved flag keeps the value that
                                            // came with the fetch.
                                            if (validated != null)
                                                station.validated = validated;
                                        }
                                        // When the merged location data is missing, every alert
                                        // becomes a vehicle; otherwise only stations named client
                                        // are added on top of that data.
                                        if ((fragment.driverStateCopy == null) || (station.name.equals("client"))) {
                                            // For an indicativ station, the address is parsed as
                                            // the vehicle's capacity. A non-numeric address throws
                                            // NumberFormatException, which reaches the outer catch
                                            // and ends the pass with no UI post.
                                            if (station.name.equals("indicativ")) {
                                                vehicle.capacity = Integer.parseInt(station.address);
                                                vehicle.plate = null;
                                                vehicle.online = false;
                                            } else {
                                                vehicle.capacity = null;
                                                vehicle.plate = station.address;
                                                // Only client stations are marked online.
                                                if (station.name.equals("client"))
                                                    vehicle.online = true;
                                                else
                                                    vehicle.online = false;
                                            }
                                            // Model and color hold the end and start times
                                            // formatted as day, abbreviated month, year and a
                                            // clock whose hours run 1 to 24. lastSeen, updated and
                                            // created keep the raw times.
                                            vehicle.model = DateFormat.format("dd MMM yyyy kk:mm:ss", station.endTime).toString();
                                            vehicle.lastSeen = station.endTime;
                                            vehicle.color = DateFormat.format("dd MMM yyyy kk:mm:ss", station.startTime).toString();
                                            vehicle.updated = station.startTime;
                                            vehicle.created = station.startTime;
                                            vehicle.latitude = station.latitude;
                                            vehicle.longitude = station.longitude;
                                            // Heading, speed, driver name and battery carry the
                                            // station's index, zone, note and status unchanged.
                                            vehicle.heading = station.index;
                                            vehicle.speed = station.zone;
                                            vehicle.driverName = station.note;
                                            vehicle.battery = station.status;
                                            // The database is created on first use, so alerts
                                            // alone can supply the vehicles when both location
                                            // fetches failed.
                                            if (fragment.driverStateCopy == null)
                                                fragment.driverStateCopy = new LocalDatabase();
                                            fragment.driverStateCopy.restoreJob(vehicle);
                                        }
                                    }
                                }
                                // Suspension state and new calls use the current token. Only a
                                // null call list triggers the retry below, which always uses the
                                // indicativ token.
                                fragment.currentIndicativ = MainActivity.trackingPolicy.fetchSuspension(MainActivity.authToken);
                                fragment.driverStateOld = MainActivity.trackingPolicy.fetchNewCalls(MainActivity.authToken);
                            }
                            if (fragment.driverStateOld == null) {
                                MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                                fragment.currentIndicativ = MainActivity.trackingPolicy.fetchSuspension(MainActivity.authToken);
                                fragment.driverStateOld = MainActivity.trackingPolicy.fetchNewCalls(MainActivity.authToken);
                            }
                            // One scratch Location is reused for every polyline point in the
                            // distance loops below, instead of allocating one per point.
                            Location tempLocation = new Location("");
                            Location currentLocation = null;
                            // The last reported position is read under the read lock like the
                            // other shared fields. Without a position, no route is built or
                            // refreshed.
                            readLock.lock();
                            lastReportedLocation = fragment.lastReportedLocation;
                            readLock.unlock();
                            if (lastReportedLocation != null) {
                                // An empty copy means no booking routes exist yet, so they are
                                // built; otherwise the existing routes are checked against the
                                // driver's position.
                                if ((routeOverlaysCopy == null) || (routeOverlaysCopy.size() == 0)) {
                                    if (fragment.driverStateOld != null) {
                                        // Only bookings whose rating equals 1 get a route. Each is
                                        // geocoded from its origin, zone and note and keyed by its
                                        // sequence, so two bookings with the same sequence leave
                                        // only the later route.
                                        for (AddressEntry route : (ArrayList<AddressEntry>) fragment.driverStateOld.bookings)
                                            if (route.rating.shortValue() == 1) {
                                                currentLocation = null;
                                                if (MainActivity.authToken != null)
                                                    currentLocation = MainActivity.trackingPolicy.getLocationByAddress(MainActivity.authToken, MainActivity.appSettings.userType, route.origin, Short.valueOf(route.zone.shortValue()), route.note);
                                                // A latitude of exactly 0 at either end is treated
                                                // as a missing fix, and no routing request is sent.
                                                if ((currentLocation != null) && (lastReportedLocation != null) &&
                                                        ((lastReportedLocation.getLatitude() != 0) && (currentLocation.getLatitude() != 0)))
                                                    try {
                                                        // A new OSRM manager is created per request; a
                                                        // non-empty routingUrl replaces the library's
                                                        // default service.
                                                        OSRMRoadManager osrmRM = new OSRMRoadManager(fragment.getActivity().getApplicationContext());
                                                        if (!MainActivity.appSettings.routingUrl.isEmpty())
                                                            osrmRM.setService(MainActivity.appSettings.routingUrl);
                                                        ArrayList<GeoPoint> waypoints = new ArrayList<>();
                                                        waypoints.add(new GeoPoint(lastReportedLocation.getLatitude(), lastReportedLocation.getLongitude()));
                                                        waypoints.add(new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude()));
                                                        // getRoad performs the routing request synchronously
                                                        // on this thread.
                                                        org.osmdroid.bonuspack.routing.Road pathRoad = osrmRM.getRoad(waypoints);
                                                        Polyline pathOverlay = RoadManager.buildRoadOverlay(pathRoad);
                                                        // A road with no nodes is discarded, and the copy
                                                        // stays unchanged for this booking.
                                                        if (pathRoad.mNodes.size() > 0) {
                                                            pathOverlay.setColor(Color.BLUE);
                                                            pathOverlay.setWidth(7);
                                                            // Duration is truncated to whole seconds and length
                                                            // converted from kilometres to metres; for example,
                                                            // 412.8 s and 2.3456 km give 412 and 2345.
                                                            int routeInfoD = (int) pathRoad.mDuration;
                                                            int routeInfoL = (int) (pathRoad.mLength * 1e3);
                                                            // The first and last node instructions become the
                                                            // route's start and end text.
                                                            String routeInfoS = (pathRoad.mNodes.get(0)).mInstructions;
                                                            String routeInfoE = (pathRoad.mNodes.get(pathRoad.mNodes.size() - 1)).mInstructions;
                                                            RouteOverlay routeOverlay = new RouteOverlay(fragment, routeInfoD, routeInfoL,
                                                                    routeInfoS, routeInfoE, currentLocation, pathOverlay);
                                                            routeOverlaysCopy.put(route.sequence, routeOverlay);
                                                        }
                                                    } catch (Exception ex) {
                                                        // A failed request is printed, only this booking is
                                                        // left without a route, and the loop continues.
                                                        System.out.println(ex.toString());
                                                    }
                                            }
                                    }
                                } else
                                    for (int index = routeOverlaysCopy.size() - 1; index >= 0; index--) {
                                        int hash = routeOverlaysCopy.keyAt(index);
                                        // An empty booking list clears every route. A null
                                        // driverStateOld keeps the routes and checks them instead.
                                        if ((fragment.driverStateOld != null) && (fragment.driverStateOld.bookings.size() == 0))
                                            routeOverlaysCopy.remove(hash);
                                        else {
                                            RouteOverlay routeOverlay = routeOverlaysCopy.get(hash, null);
                                            if ((routeOverlay != null) && (routeOverlay.polyline != null)) {
                                                // the route is recomputed only once the driver is more than 100 m away from it
                                                double distanceBetweenPointsMin = 1000000000.0;
                                                boolean distanceIsClose = false;
                                                // The scan stops at the first point within 100 m.
                                                // For example, points at 350, 180 and 90 m set the
                                                // minimum to 350, then 180, then 90, and break with
                                                // distanceIsClose true.
                                                for (GeoPoint point : routeOverlay.polyline.getPoints()) {
                                                    tempLocation.setLatitude(point.getLatitude());
                                                    tempLocation.setLongitude(point.getLongitude());
                                                    double distanceBetweenPoints = lastReportedLocation.distanceTo(tempLocation);
                                                    if (distanceBetweenPoints < distanceBetweenPointsMin)
                                                        distanceBetweenPointsMin = distanceBetweenPoints;
                                                    if (distanceBetweenPointsMin <= (double) 100) {
                                                        distanceIsClose = true;
                                                        break;
                                                    }
                                                }
                                                // A reroute from the driver to the overlay's stored
                                                // destination runs only when no point was within 100
                                                // m and both latitudes are non-zero. The else branch
                                                // removes the entry when the driver is within 100 m
                                                // or the destination is unusable. A failed or empty
                                                // reroute keeps the old overlay.
                                                if ((!distanceIsClose && (distanceBetweenPointsMin > (double) 100)) && (routeOverlay.location != null)
                                                        && (lastReportedLocation != null) && ((lastReportedLocation.getLatitude() != 0) && (routeOverlay.location.getLatitude() != 0)))
                                                    try {
                                                        OSRMRoadManager osrmRM = new OSRMRoadManager(fragment.getActivity().getApplicationContext());
                                                        if (!MainActivity.appSettings.routingUrl.isEmpty())
                                                            osrmRM.setService(MainActivity.appSettings.routingUrl);
                                                        ArrayList<GeoPoint> waypoints = new ArrayList<>();
                                                        waypoints.add(new GeoPoint(lastReportedLocation.getLatitude(), lastReportedLocation.getLongitude()));
                                                        waypoints.add(new GeoPoint(routeOverlay.location.getLatitude(), routeOverlay.location.getLongitude()));
                                                        org.osmdroid.bonuspack.routing.Road pathRoad = osrmRM.getRoad(waypoints);
                                                        Polyline pathOverlay = RoadManager.buildRoadOverlay(pathRoad);
                                                        if (pathRoad.mNodes.size() > 0) {
                                                            pathOverlay.setColor(Color.BLUE);
                                                            pathOverlay.setWidth(7);
                                                            int routeInfoD = (int) pathRoad.mDuration;
                                                            int routeInfoL = (int) (pathRoad.mLength * 1e3);
                                                            String routeInfoS = (pathRoad.mNodes.get(0)).mInstructions;
                                                            String routeInfoE = (pathRoad.mNodes.get(pathRoad.mNodes.size() - 1)).mInstructions;
                                                            RouteOverlay routeOverlay2 = new RouteOverlay(fragment, routeInfoD, routeInfoL,
                                                                    routeInfoS, routeInfoE, routeOverlay.location, pathOverlay);
                                                            // The new overlay reuses the old destination
                                                            // Location and replaces the old overlay under the
                                                            // same key.
                                                            routeOverlaysCopy.remove(hash);
                                                            routeOverlaysCopy.put(hash, routeOverlay2);
                                                        }
                                                    } catch (Exception ex) {
                                                        System.out.println(ex.toString());
                                                    }
                                                else
                                                    routeOverlaysCopy.remove(hash);
                                            }
                                        }
                                    }
                                // With no alert routes yet, one route is built for each validated
                                // alert with non-null, non-zero coordinates, keyed by the
                                // station's address.
                                if ((staleRouteOverlaysCopy == null) || (staleRouteOverlaysCopy.size() == 0)) {
                                    if (fragment.driverState != null) {
                                        for (Station station : (Iterable<Station>) fragment.driverState.trips.values())
                                            if (station.validated && (station.latitude != null) && (station.latitude != 0)
                                                    && (station.longitude != null) && (station.longitude != 0)) {
                                                // A new Location is made for each alert, so every
                                                // overlay keeps its own destination object.
                                                currentLocation = new Location("alertă");
                                                currentLocation.setLatitude(station.latitude);
                                                currentLocation.setLongitude(station.longitude);
                                                if ((currentLocation != null) && (lastReportedLocation != null) &&
                                                        ((lastReportedLocation.getLatitude() != 0) && (currentLocation.getLatitude() != 0)))
                                                    try {
                                                        OSRMRoadManager osrmRM = new OSRMRoadManager(fragment.getActivity().getApplicationContext());
                                                        if (!MainActivity.appSettings.routingUrl.isEmpty())
                                                            osrmRM.setService(MainActivity.appSettings.routingUrl);
                                                        ArrayList<GeoPoint> waypoints = new ArrayList<>();
                                                        waypoints.add(new GeoPoint(lastReportedLocation.getLatitude(), lastReportedLocation.getLongitude()));
                                                        waypoints.add(new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude()));
                                                        org.osmdroid.bonuspack.routing.Road pathRoad = osrmRM.getRoad(waypoints);
                                                        Polyline pathOverlay = RoadManager.buildRoadOverlay(pathRoad);
                                                        if (pathRoad.mNodes.size() > 0) {
                                                            pathOverlay.setColor(Color.BLUE);
                                                            pathOverlay.setWidth(7);
                                                            int routeInfoD = (int) pathRoad.mDuration;
                                                            int routeInfoL = (int) (pathRoad.mLength * 1e3);
                                                            String routeInfoS = (pathRoad.mNodes.get(0)).mInstructions;
                                                            String routeInfoE = (pathRoad.mNodes.get(pathRoad.mNodes.size() - 1)).mInstructions;
                                                            RouteOverlay routeOverlay = new RouteOverlay(fragment, routeInfoD, routeInfoL, routeInfoS,
                                                                    routeInfoE, currentLocation, pathOverlay);
                                                            // Keyed by address; the refresh branch below looks
                                                            // up driverState.trips with that same key.
                                                            staleRouteOverlaysCopy.put(station.address, routeOverlay);
                                                        }
                                                    } catch (Exception ex) {
                                                        // A failed request leaves only this alert without a
                                                        // route.
                                                        System.out.println(ex.toString());
                                                    }
                                            }
                                    }
                                } else
                                    for (Iterator<String> iterator = staleRouteOverlaysCopy.keySet().iterator(); iterator.hasNext(); ) {
                                        String current = iterator.next();
                                        // With no alerts, every alert route is dropped; an address
                                        // not found among the trips drops just that route.
                                        if ((fragment.driverState == null) || (fragment.driverState.trips.size() == 0))
                                            iterator.remove();
                                        else {
                                            Station station = (Station) fragment.driverState.trips.get(current);
                                            if (station == null)
                                                iterator.remove();
                                            else {
                                                // Routes of alerts that are not validated are left
                                                // as they are.
                                                if (station.validated) {
                                                    RouteOverlay routeOverlay = staleRouteOverlaysCopy.get(current);
                                                    if ((routeOverlay != null) && (routeOverlay.polyline != null)) {
                                                        // both ends of the route must still lie within 100 m of the driver and the alert
                                                        double distanceBetweenPointsMin = 1000000000.0;
                                                        boolean distanceIsClose = false;
                                                        // The polyline's points are read once and scanned
                                                        // twice: forward from the driver's end, backward
                                                        // from the alert's end.
                                                        List<GeoPoint> geoPoints = routeOverlay.polyline.getPoints();
                                                        for (GeoPoint point : geoPoints) {
                                                            tempLocation.setLatitude(point.getLatitude());
                                                            tempLocation.setLongitude(point.getLongitude());
                                                            double distanceBetweenPoints = lastReportedLocation.distanceTo(tempLocation);
                                                            if (distanceBetweenPoints < distanceBetweenPointsMin)
                                                                distanceBetweenPointsMin = distanceBetweenPoints;
                                                            if (distanceBetweenPointsMin <= (double) 100) {
                                                                distanceIsClose = true;
                                                                break;
                                                            }
                                                        }
                                                        // Through the shallow copy, this overlay is the same
                                                        // object the fragment holds, so its destination is
                                                        // moved to the station's current coordinates only
                                                        // under the write lock.
                                                        writeLock.lock();
                                                        try {
                                                            routeOverlay.location.setLatitude(station.latitude);
                                                            routeOverlay.location.setLongitude(station.longitude);
                                                        } finally {
                                                            writeLock.unlock();
                                                        }
                                                        // Scanning from the last point reaches the route's
                                                        // end first. The minimum is measured to the alert's
                                                        // updated location, with the same sentinel and 100 m
                                                        // cutoff.
                                                        double distanceBetweenPointsEnd = 1000000000.0;
                                                        boolean distanceIsCloseEnd = false;
                                                        for (int index = geoPoints.size() - 1; index >= 0; index--) {
                                                            GeoPoint point = geoPoints.get(index);
                                                            tempLocation.setLatitude(point.getLatitude());
                                                            tempLocation.setLongitude(point.getLongitude());
                                                            double distanceBetweenPoints = routeOverlay.location.distanceTo(tempLocation);
                                                            if (distanceBetweenPoints < distanceBetweenPointsEnd)
                                                                distanceBetweenPointsEnd = distanceBetweenPoints;
                                                            if (distanceBetweenPointsEnd <= (double) 100) {
                                                                distanceIsCloseEnd = true;
                                                                break;
                                                            }
                                                        }
                                                        // If the driver and the alert both lie within 100 m
                                                        // of the route, the entry is removed from the copy.
                                                        // Otherwise, with non-zero latitudes, the route is
                                                        // recomputed from the driver to the alert; with a
                                                        // zero latitude it is removed. For example, the
                                                        // driver at 40 m and the alert at 300 m from the
                                                        // route leads to a reroute.
                                                        if ((distanceIsClose || (distanceBetweenPointsMin <= (double) 100)) && (distanceIsCloseEnd || (distanceBetweenPointsEnd <= (double) 100)))
                                                            iterator.remove();
                                                        else if ((lastReportedLocation != null) && ((lastReportedLocation.getLatitude() != 0) && (routeOverlay.location.getLatitude() != 0)))
                                                            try {
                                                                OSRMRoadManager osrmRM = new OSRMRoadManager(fragment.getActivity().getApplicationContext());
                                                                if (!MainActivity.appSettings.routingUrl.isEmpty())
                                                                    osrmRM.setService(MainActivity.appSettings.routingUrl);
                                                                ArrayList<GeoPoint> waypoints = new ArrayList<>();
                                                                waypoints.add(new GeoPoint(lastReportedLocation.getLatitude(), lastReportedLocation.getLongitude()));
                                                                waypoints.add(new GeoPoint(routeOverlay.location.getLatitude(), routeOverlay.location.getLongitude()));
                                                                org.osmdroid.bonuspack.routing.Road pathRoad = osrmRM.getRoad(waypoints);
                                                                Polyline pathOverlay = RoadManager.buildRoadOverlay(pathRoad);
                                                                if (pathRoad.mNodes.size() > 0) {
                                                                    pathOverlay.setColor(Color.BLUE);
                                                                    pathOverlay.setWidth(7);
                                                                    int routeInfoD = (int) pathRoad.mDuration;
                                                                    int routeInfoL = (int) (pathRoad.mLength * 1e3);
                                                                    String routeInfoS = (pathRoad.mNodes.get(0)).mInstructions;
                                                                    String routeInfoE = (pathRoad.mNodes.get(pathRoad.mNodes.size() - 1)).mInstructions;
                                                                    RouteOverlay routeOverlay2 = new RouteOverlay(fragment, routeInfoD, routeInfoL,
                                                                            routeInfoS, routeInfoE, routeOverlay.location, pathOverlay);
                                                                    // replacing the value in place keeps the key iterator valid
                                                                    staleRouteOverlaysCopy.put(current, routeOverlay2);
                                                                }
                                                            } catch (Exception ex) {
                                                                // A failed reroute keeps the existing overlay under
                                                                // its key.
                                                                System.out.println(ex.toString());
                                                            }
                                                        else
                                                            iterator.remove();
                                                    }
                                                }
                                            }
                                        }
                                    }
                            }
                        }
                        // The station list is refetched only if the flag captured at the start was
                        // set. It is cleared first, so it stays null only when the retry fails
                        // too.
                        if (reloadStations) {
                            fragment.driverStations = null;
                            // The first attempt runs only for drivers with a token; the retry
                            // always uses the indicativ token, whatever the user type.
                            if ((MainActivity.authToken != null) && MainActivity.appSettings.userType.equals("driver"))
                                fragment.driverStations = MainActivity.trackingPolicy.fetchStationsJson(MainActivity.authToken);
                            if (fragment.driverStations == null) {
                                MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                                fragment.driverStations = MainActivity.trackingPolicy.fetchStationsJson(MainActivity.authToken);
                            }
                        }
                        // Guards follow the same clear, fetch and retry pattern, with the retry
                        // token chosen by userType.
                        if (reloadGuards) {
                            fragment.guards = null;
                            if (MainActivity.authToken != null)
                                fragment.guards = MainActivity.trackingPolicy.fetchGuards(MainActivity.authToken);
                            if (fragment.guards == null) {
                                if (MainActivity.appSettings.userType.equals("client"))
                                    MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                                else if (MainActivity.appSettings.userType.equals("driver"))
                                    MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                                else if (MainActivity.appSettings.userType.equals("supervizor"))
                                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                                fragment.guards = MainActivity.trackingPolicy.fetchGuards(MainActivity.authToken);
                            }
                        }
                    } else if (MainActivity.appSettings.userType.equals("supervizor")) {
                        // The station search uses the current token and retries once with a
                        // supervisor token if the result is null.
                        if (!TextUtils.isEmpty(currentStation)) {
                            if (MainActivity.authToken != null)
                                fragment.driverStateCopy = MainActivity.trackingPolicy.fetchStationLocationsJson(MainActivity.authToken, currentStation);
                            if (fragment.driverStateCopy == null) {
                                MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                                fragment.driverStateCopy = MainActivity.trackingPolicy.fetchStationLocationsJson(MainActivity.authToken, currentStation);
                            }
                        }
                        // The address lookup sets both the single location and the list of
                        // matching locations, and its result can overwrite a search result from
                        // just above. The retry depends only on driverStateCopy, so a null
                        // lastLocation on its own does not trigger it.
                        if (currentPoint != null) {
                            if (MainActivity.authToken != null) {
                                fragment.lastLocation = MainActivity.trackingPolicy.getLocationByAddress(MainActivity.authToken, MainActivity.appSettings.userType, currentPoint.name, currentPoint.kind, currentPoint.label);
                                fragment.driverStateCopy = MainActivity.trackingPolicy.fetchAddressLocations(MainActivity.authToken, currentPoint.name, currentPoint.kind, currentPoint.label);
                            }
                            if (fragment.driverStateCopy == null) {
                                MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                                fragment.lastLocation = MainActivity.trackingPolicy.getLocationByAddress(MainActivity.authToken, MainActivity.appSettings.userType, currentPoint.name, currentPoint.kind, currentPoint.label);
                                fragment.driverStateCopy = MainActivity.trackingPolicy.fetchAddressLocations(MainActivity.authToken, currentPoint.name, currentPoint.kind, currentPoint.label);
                            }
                        }
                    }
                    // Panic state is fetched for clients on every pass, even with a null token; a
                    // null answer leads to one retry with a session token.
                    if (MainActivity.appSettings.userType.equals("client")) {
                        fragment.panelEnabled = MainActivity.trackingPolicy.isPanicActive(MainActivity.authToken);
                        if (fragment.panelEnabled == null) {
                            if (MainActivity.appSettings.userType.equals("client"))
                                MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                            fragment.panelEnabled = MainActivity.trackingPolicy.isPanicActive(MainActivity.authToken);
                        }
                    }
                    // Orders are fetched for clients and supervisors only when the captured
                    // clientFlag was set; the retry uses the token for that user type.
                    if ((MainActivity.appSettings.userType.equals("client") || MainActivity.appSettings.userType.equals("supervizor")) &&
                            reloadOrder) {
                        fragment.clientOrder = MainActivity.trackingPolicy.fetchClientOrder(MainActivity.authToken, MainActivity.appSettings.userType);
                        if (fragment.clientOrder == null) {
                            if (MainActivity.appSettings.userType.equals("client"))
                                MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                            else if (MainActivity.appSettings.userType.equals("supervizor"))
                                MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                            fragment.clientOrder = MainActivity.trackingPolicy.fetchClientOrder(MainActivity.authToken, MainActivity.appSettings.userType);
                        }
                    }
                    // the count is queried only on every third pass
                    Integer unreadMessages = null;
                    // refreshCounter cycles through 0, 1, 2. At 0 the count is fetched, with a
                    // retry; at 1 and 2 the value is -1. Starting from 0, three passes give count,
                    // -1, -1, and then the cycle repeats.
                    if (fragment.refreshCounter == 0) {
                        if (MainActivity.authToken != null)
                            unreadMessages = MainActivity.trackingPolicy.countUnreadMessages(MainActivity.authToken, MainActivity.appSettings.userType);
                        if (unreadMessages == null) {
                            if (MainActivity.appSettings.userType.equals("client"))
                                MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                            else if (MainActivity.appSettings.userType.equals("driver"))
                                MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                            else if (MainActivity.appSettings.userType.equals("supervizor"))
                                MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                            unreadMessages = MainActivity.trackingPolicy.countUnreadMessages(MainActivity.authToken, MainActivity.appSettings.userType);
                        }
                    } else
                        unreadMessages = -1;
                    // The modulo keeps the counter within 0 to 2, so it never grows.
                    fragment.refreshCounter = (fragment.refreshCounter + 1) % 3;
                    // The marker state is written under the write lock: a null count (both
                    // attempts failed) becomes 0, and a count or -1 is stored as it is.
                    writeLock.lock();
                    if (unreadMessages == null)
                        fragment.lastLocationMarkerState = 0;
                    else
                        fragment.lastLocationMarkerState = unreadMessages;
                    writeLock.unlock();
                }
                // The UI task is posted whether or not the network was available, carrying the
                // copies as they now stand. Nothing is posted if the fragment has lost its handler
                // or activity.
                if ((fragment.uiHandler != null) && (fragment.getActivity() != null) && (fragment.getActivity().getApplicationContext() != null)) {
                    // The copies are passed to MapRefreshTask as final references; this pass does
                    // not replace the fragment's own maps.
                    final SparseArray<RouteOverlay> finalRouteOverlaysCopy = routeOverlaysCopy;
                    final TreeMap<String, RouteOverlay> finalStaleRouteOverlaysCopy = staleRouteOverlaysCopy;
                    fragment.uiHandler.post(new MapRefreshTask(this, netOk, finalRouteOverlaysCopy, finalStaleRouteOverlaysCopy));
                }
            }
        } catch (Exception ex) {
            // Any exception that escapes the body is printed here, and the pass ends with no UI
            // post.
            System.out.println(ex.toString());
        }
    }
}
