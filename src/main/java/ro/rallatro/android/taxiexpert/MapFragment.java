/*
 * Runs the osmdroid map screen for the driver, supervisor and client roles, chosen by
 * MainActivity.appSettings.userType, and turns fetched state into vehicle markers, an order list,
 * status buttons, warnings and alerts. refreshData, startSearch and lookupAddress reset shared
 * state under stateWriteLock and post refreshRunnable to a background HandlerThread, while
 * setOrderResult, showOrderList, updateDriverInfo and updateNavigationState take results and
 * rebuild markers and views. One-off server requests (driver lookup, POIs, geocoding, routes,
 * panic, order removal) each start an AsyncTask only after a busy flag is read false under one of
 * several read-write locks. onPause and onStop remove overlays, and onResume rebuilds the map
 * through initMap and replays any pending search or address lookup. Location callbacks from
 * LocationManager move the person marker, the direction overlay, map following and the
 * trip-estimate flags.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.osmdroid.api.IMapController;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.CopyrightOverlay;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.osmdroid.views.overlay.mylocation.DirectedLocationOverlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Implementing LocationListener lets the fragment register itself for location updates, and
 * implementing MapEventsReceiver lets the MapEventsOverlay added in initMap pass single taps and
 * long presses to singleTapConfirmedHelper and longPressHelper.
 */
public class MapFragment extends Fragment implements LocationListener, MapEventsReceiver {

    // constants
    private static final float MIN_DISTANCE_M = 10.0F;
    /**
     * One second in milliseconds. It is the minimum interval for location updates, requested
     * together with the 10 m minimum move above, and the unit for the marker age steps in
     * refreshOrderMarkers.
     */
    private static final long ONE_SECOND_MS = 1000L;
    /**
     * 24 × 60 × 60 × 1000 ms; it bounds the last two transparency steps, under one day and under
     * two days.
     */
    private static final long ONE_DAY_MS = 86400000L;

    /**
     * Values of Vehicle.status. refreshOrderMarkers centers on an idle vehicle whose call sign
     * matches MainActivity.pendingCount and picks the plain or client pin for suspended ones.
     * onInfoWindowSelected compares status with the literals 1 and 2.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_ACTIVE = 1;
    static final int STATE_SUSPENDED = 2;

    private static final long tapDebounceMs = 2500L;
    /**
     * Keys of the row maps built in showOrderList. The key array and the view id array handed to
     * OrderListAdapter are listed in matching order, so a new column needs an entry in both at the
     * same position.
     */
    static final String KEY_ID = "id";
    static final String KEY_PRELUARE = "preluare";
    static final String KEY_INTARZIERE = "intarziere";
    static final String KEY_LINIE = "linie";
    static final String KEY_STRADA = "strada";
    static final String KEY_DETALII = "detalii";
    static final String KEY_DETALIU = "detaliu";
    static final String KEY_INDICATIV = "indicativ";
    static final String KEY_STARE = "stare";
    static final String KEY_STATIE = "statie";
    static final String KEY_OPTIUNI = "optiuni";

    // maximul zoom-ului pe harta
    static final double MAX_ZOOM = 19.5;

    Integer orderCount;
    /**
     * Handler on refreshThread's looper. refreshData, startSearch and lookupAddress build a new
     * thread and handler when the looper is gone, then post refreshRunnable here; onDestroy quits
     * the looper.
     */
    Handler refreshHandler;
    /**
     * Inflated in onCreateView. findView and the view helpers built on it resolve ids against this
     * view, so none of them may run before onCreateView.
     */
    View rootView;
    ListView listViewOrders;
    /**
     * Assigned in onCreateOptionsMenu and null until the menu exists, which is why each use checks
     * it. Searches and lookups show it with a progress action view; refreshData hides it.
     */
    MenuItem refreshMenuItem;
    /**
     * Shown by updateNavigationState when GPS, network, a location fix or the driver id is
     * missing; its submenu items say which one.
     */
    private MenuItem warningMenuItem;
    /**
     * Manager the fragment is registered with. Each re-registration first calls
     * removeUpdates(this), so only one registration is active at a time.
     */
    LocationManager locationManager;
    LocationManager spareLocationManager;
    MapEventsOverlay mapEventsOverlay;

    // marker-ul care arata pozitia clientului
    public static Marker personMarker = null;

    // daca o locatie este plasata pe harta
    public static boolean personPlaced = false;

    // marker-e pentru inceput / final cursa
    public static Marker startFlagMarker = null;
    /**
     * Start and end flags of a trip estimate. They are static, so they outlive this instance and
     * can point at markers already removed by onPause; callers use isMarkerOnMap before reusing
     * them.
     */
    public static Marker endFlagMarker = null;

    // in modul de estimare a unei curse
    public static boolean tripMode = false;
    /**
     * 0 while the user picks the trip start and 1 while picking the destination.
     * onMapCenterChanged moves the start flag at step 0, and at step 1 moves the end flag and asks
     * for a new route on each map move.
     */
    public static short tripStep = 0;

    // indica faptul ca fragmentul a fost distrus
    static Boolean destroyed = false;

    /**
     * Static handle to the running panic request; hidePanic cancels it while its status is not
     * FINISHED.
     */
    public static PanicTask panicTask = null;

    /**
     * POIs to draw; updatePoiButton walks its values. poiMarkersById maps each drawn POI's marker
     * id back to its Place so taps and info-window selections can find it.
     */
    static HashMap<String, Place> poiMarkers;
    /**
     * The last search text and address lookup. startSearch and lookupAddress each clear the other,
     * so at most one is set, and onResume replays whichever one is present.
     */
    static String pendingSearch;
    static ContactInfo pendingLookup;
    static HashMap<String, Place> poiMarkersById = new HashMap<String, Place>();
    /**
     * Icon bitmaps keyed by Place.getIcon(); a POI whose key is missing gets the pin_poi drawable.
     */
    static HashMap<String, Bitmap> poiIcons = new HashMap<String, Bitmap>();
    /**
     * Built on first use in showPoiDialog and kept for later dialogs.
     */
    private PoiGridAdapter poiAdapter;
    /**
     * Tallest status-button height seen so far; onResume raises it to a sixth of the screen height
     * when the buttons are small.
     */
    protected int buttonHeight;

    CountDownTimer touchTimer = null;
    PointF screenPoint = new PointF(-100.0F, -100.0F);
    boolean firstCenter = true;
    /**
     * Last GPS bearing in degrees. The map is rotated by its negative so the direction of travel
     * points up.
     */
    float bearing = 0.0F;
    protected boolean mapRotationEnabled = true;
    Integer lastLocationMarkerState = null;
    /**
     * Set to this in onCreateView and passed to requestLocationUpdates, while removal uses this
     * directly; both name the same object once onCreateView has run.
     */
    private MapFragment locationListener = null;
    private AlphaAnimation blinkAnimation = null;
    /**
     * Last center handled by onMapCenterChanged; an equal center is ignored so repeated scroll
     * events do no work.
     */
    GeoPoint lastMapCenter = null;
    /**
     * Shared by playSound and playRingtone. When it is stopped mid-play it is released and
     * replaced, because a released MediaPlayer cannot be used again.
     */
    private MediaPlayer alertPlayer = new MediaPlayer();
    /**
     * Route polyline of the current trip estimate; updatePersonLocation removes it when the
     * estimate ends.
     */
    RouteOverlay courseRoute = null;
    /**
     * Null before the first initMap and again after onStop or onDestroy, so most map code checks
     * it first.
     */
    public MapView mapView = null;
    /**
     * Whether tiles are drawn with INVERT_COLORS. It is saved as the pref_tip_harta preference and
     * read or written under stateWriteLock.
     */
    public Boolean tileInverted = false;
    /**
     * While true, requests such as removeOrder, locateAddress, submitPoi and associateAddress are
     * dropped without starting a task or telling the user.
     */
    Boolean refreshBusy = false;
    /**
     * Read and written only under panicWriteLock; startPanic refuses a second activation while it
     * is true.
     */
    Boolean panicActive = false;
    /**
     * Reset in onCreateView; the first client fix that reaches the follow branch of
     * onLocationChanged picks the nearest dispatcher and clears it.
     */
    private Boolean firstLocationFix = true;
    MyLocationNewOverlay myLocationOverlay;
    RotationGestureOverlay rotationOverlay;
    CopyrightOverlay copyrightOverlay;
    DirectedLocationOverlay directionOverlay;

    /**
     * stateWriteLock guards the marker and overlay collections, the selection, the pending search
     * state, tileInverted and the menu items. panicWriteLock guards panicActive. geocodeLock and
     * searchLock only wrap the busy-flag checks before geocoding, route and POI tasks.
     */
    ReadWriteLock panicWriteLock = new ReentrantReadWriteLock();
    ReadWriteLock stateWriteLock = new ReentrantReadWriteLock();
    ReadWriteLock mapLock = new ReentrantReadWriteLock();
    ReadWriteLock geocodeLock = new ReentrantReadWriteLock();
    ReadWriteLock searchLock = new ReentrantReadWriteLock();
    /**
     * Checked under searchLock's read lock; while true, loadPoisNear and loadPoisInBox return
     * without a request.
     */
    boolean searchInProgress = false;
    ReadWriteLock suspendLock = new ReentrantReadWriteLock();
    boolean suspending = false;
    /**
     * Marker whose info window refreshOrderMarkers reopens after each rebuild, except for clients.
     * Taps on the empty map, info-window selections, new searches and refreshData clear it.
     */
    private Marker selectedMarker = null;
    /**
     * Created once in disableKeyguard and kept, so that enableKeyguard re-enables the same lock
     * that was disabled.
     */
    private KeyguardManager.KeyguardLock keyguardLock = null;
    /**
     * When true, the next setOrderResult fits the map to all results and then clears it.
     * startSearch sets it, lookupAddress copies its saveMode into it, and the first client
     * location marker clears it.
     */
    private boolean autoZoomPending = true;

    /**
     * Compared exactly with vehicle coordinates; a suspended entry lying precisely on this point
     * is drawn with the client pin.
     */
    Location lastLocation = null;
    LocalDatabase driverStateCopy = null;
    LocalDatabase driverStateOld = null;
    /**
     * Reservation handled by the previous checkSuspendedIndicativ call, so the notice for a
     * confirmed reservation is raised only when it differs from this one.
     */
    private Reservation lastSuspendedIndicativ = null;
    Reservation currentIndicativ = null;
    /**
     * Its trips values are Station alerts; hideAlertButton marks them read and hasUnreadAlerts
     * looks for the first unread one.
     */
    LocalDatabase driverState = new LocalDatabase();
    /**
     * Must be true for showPanicLayout to show the panic screen.
     */
    Boolean panelEnabled = true;
    boolean driverFlag = false;
    LocalDatabase driverStations = null;
    public boolean startedFlag = false;
    LocalDatabase guards = null;
    boolean clientFlag = false;
    LocalDatabase clientOrder = null;
    int refreshCounter = 0;
    long lastRefreshTime = 0L;
    /**
     * Last result passed to setOrderResult; its jobs list drives the vehicle markers and the
     * auto-zoom.
     */
    public LocalDatabase currentState = null;
    /**
     * Vehicle markers keyed by marker id, a random UUID. Incoming vehicles are matched to entries
     * by plate, call sign or vehicle id, never by this key.
     */
    HashMap<String, Vehicle> orderMarkers = new HashMap<String, Vehicle>();
    /**
     * Parameters of the last POI query. onMapCenterChanged repeats the query around the new center
     * when lastQueryFromLocation is true, otherwise inside the new visible box.
     */
    public Location lastRequestLocation = null;
    public BoundingBox lastBoundingBox = null;
    public String lastQueryText = "";
    public boolean lastQueryFromLocation = false;
    boolean poiDialogOpen = false;
    /**
     * Name and address passed to PoiMarkerTask by submitPoi; both POI dialogs reset them to null
     * when they open.
     */
    String poiName = null;
    String poiAddress = null;
    /**
     * 0 means no POI layer, and clearPoiMarkers sets it back to 0. Any other value makes map moves
     * reload POIs; 1 also lets supervisors add POIs by long press and keeps the panic screen
     * hidden for them.
     */
    short mapMode = 0;
    /**
     * Countdown that keeps the destination hint on screen; it is cancelled before a new one starts
     * so only one runs.
     */
    CountDownTimer estimateTimer = null;
    /**
     * Route overlays keyed by order sequence number; showOrderList removes the entry when its
     * order leaves the list, and onStop clears them all.
     */
    SparseArray<RouteOverlay> orderRouteOverlays = new SparseArray<RouteOverlay>();
    TreeMap<String, RouteOverlay> staleRouteOverlays = new TreeMap<String, RouteOverlay>();
    /**
     * Accuracy circles keyed by insertion index 0..n-1. refreshOrderMarkers removes them all and
     * builds them again on each pass.
     */
    private SparseArray polygonOverlays = new SparseArray();
    LocalDatabase dialogData = null;
    /**
     * While followPerson is true, each location fix recenters the map; trip estimates turn it off
     * and updatePersonLocation turns it back on.
     */
    public boolean followPerson = true, followEnabled = true;
    /**
     * Copied from appSettings.showMyLocation. When true, refreshOrderMarkers also draws the user's
     * own supervisor or driver marker.
     */
    public boolean supervisorMode = false;
    public boolean routingEnabled = true;
    public boolean networkMode = true;

    HandlerThread refreshThread = null;
    Handler uiHandler = null;
    boolean busyFlag = false;
    /**
     * Starts at latitude and longitude 0, so the first non-GPS check in updateNavigationState sees
     * a large distance and treats the position as not valid.
     */
    Location lastReportedLocation = new Location("");
    protected boolean firstResume = false;

    /**
     * Posted to refreshHandler with a 100 ms delay instead of being run directly; removeCallbacks
     * before each post means bursts of requests leave only one run queued.
     */
    Runnable refreshRunnable = new RouteRefreshTask(this);

    /**
     * Shows a suspended-call-sign notice once for each confirmed reservation. An unconfirmed one
     * cancels notification 0 instead. With no current reservation nothing happens, and
     * lastSuspendedIndicativ keeps its value.
     */
    final void checkSuspendedIndicativ() {
        if (currentIndicativ != null) {

            // verifica daca indicativul este confirmat
            if (!currentIndicativ.confirmed) {
                // Notification id 0 is the one this method cancels while the reservation is
                // unconfirmed.
                cancelNotification(Integer.valueOf(0));
            } else if (currentIndicativ.confirmed && !currentIndicativ.isSameAs(lastSuspendedIndicativ)) {

                // trimite notificarea indicativului suspendat
                MainActivity.showSuspendedIndicativNotification(getActivity().getApplicationContext(), currentIndicativ.comment, currentIndicativ.address, currentIndicativ.contact);

                // afiseaza dialogul informativ
                String str;
                if (!TextUtils.isEmpty(currentIndicativ.contact)) {
                    // With comment "12", address "Str. A" and contact "0700" this renders
                    // "Indicativ suspendat", then "(12 - Str. A)" and "0700" on the following
                    // lines in smaller text.
                    str = String.format("Indicativ suspendat<br /><small>(<small>%s - %s</small>)<br />%s</small>", currentIndicativ.comment, currentIndicativ.address, currentIndicativ.contact);
                } else {
                    str = String.format("Indicativ suspendat<br /><small>(<small>%s - %s</small>)</small>", currentIndicativ.comment, currentIndicativ.address);
                }
                // Shown after the notification, so the user sees the dialog even when the
                // notification shade is closed.
                MainActivity.showInfoDialog(getActivity(), str, null);
            }
            // Stored whether or not a notice was shown, so the next call compares against the
            // latest reservation.
            lastSuspendedIndicativ = currentIndicativ;
        }
    }

    /**
     * Rebuilds vehicle, supervisor and station markers from currentState.jobs. Every old circle is
     * removed and every known vehicle is marked hidden; each job inside the visible box either
     * adopts its existing marker or gets a new one with a freshly drawn icon; markers of vehicles
     * still hidden are then taken off the map.
     */
    @SuppressLint("NewApi")
    private void refreshOrderMarkers() {
        // Nothing to draw into before initMap or after onStop has released the map.
        if (mapView == null) return;

        // sterge toate cercurile de pe harta
        Lock writeLock = stateWriteLock.writeLock();
        // First pass under the lock: drop all accuracy circles and mark every tracked vehicle
        // hidden. Vehicles matched below are marked visible again, and the final pass removes
        // markers that stay hidden.
        writeLock.lock();
        // Walks the indices downwards so removing entry j never shifts an index the loop has still
        // to visit.
        for (int j = polygonOverlays.size() - 1; j >= 0; j--) {
            Polygon cachedPolygon = (Polygon) polygonOverlays.get(j);
            if (cachedPolygon != null)
                mapView.getOverlays().remove(cachedPolygon);
            polygonOverlays.remove(j);
        }
        for (Vehicle stored : orderMarkers.values())
            stored.visible = false;
        writeLock.unlock();

        // Without current state no vehicle is matched, so the final pass removes every vehicle
        // marker.
        if (currentState != null && currentState.jobs != null) {

            // bounding box-ul hartii
            BoundingBox box = mapView.getBoundingBox();

            // indica afisarea pin-ului de pe pozitia locatiei personale
            boolean singleStation = false;

            // GeoPoint-ul pentru centrarea hartii
            GeoPoint center = null;

            // jobs holds Vehicle objects; the cast is unchecked, so any other element type fails
            // when it is read.
            for (Vehicle vehicle : (ArrayList<Vehicle>) currentState.jobs) {

                // ignora vehiculele null sau fara coordonate
                if (vehicle == null ||
                        vehicle.latitude == 0.0 || vehicle.longitude == 0.0) continue;

                // singleStation turns true only after a suspended entry at the user's exact
                // location has been drawn earlier in this loop, so only later suspended entries
                // with call sign 0 are skipped.
                if (vehicle.status == STATE_SUSPENDED && vehicle.capacity == 0 && singleStation)
                    continue;

                // locatia indicativului urmarit
                if (MainActivity.pendingCount != null && vehicle.status == STATE_IDLE && vehicle.capacity.equals(MainActivity.pendingCount))
                    center = new GeoPoint(vehicle.latitude, vehicle.longitude);

                // verifica daca markerul se afla in zona vizibila a hartii
                if (box.contains(new GeoPoint(vehicle.latitude, vehicle.longitude))) {
                    // A failure while building one marker is printed and the loop goes on with the
                    // next vehicle.
                    try {
                        // Mutable decoding (Honeycomb and later) lets the call sign be painted
                        // onto the decoded pin; copy(ARGB_8888, true) below gives a mutable bitmap
                        // on older versions too.
                        BitmapFactory.Options coptions = new BitmapFactory.Options();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            coptions.inMutable = true;
                        coptions.inPurgeable = true;
                        Marker existingMarker = null;

                        // titlul si descrierea markerului
                        String title;
                        String desc;
                        Bitmap bitmap;

                        // Three kinds of entries: no vehicleId with a plate is a supervisor
                        // matched by plate, no vehicleId and no plate is a vehicle matched by call
                        // sign (capacity), and a vehicleId is a station matched by that id.
                        if (vehicle.vehicleId == null) {
                            if (!TextUtils.isEmpty(vehicle.plate)) {
                                try {
                                    // nu include markerul propriu de supervizor
                                    if (!supervisorMode && MainActivity.appSettings.userType.equals("supervizor") && MainActivity.appSettings.username.equals(vehicle.plate)) {
                                        // Skips the user's own supervisor entry unless
                                        // supervisorMode asks to show it; a settings field that is
                                        // null throws, which is printed, and the entry is then
                                        // drawn.
                                        continue;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // cauta markerul existent dupa numele supervizorului
                                writeLock.lock();
                                // Looks for the marker that was last drawn for this supervisor so
                                // it is moved instead of recreated.
                                for (Iterator iterator = orderMarkers.entrySet().iterator(); iterator.hasNext(); ) {
                                    Map.Entry entry = (Map.Entry) iterator.next();
                                    String id = (String) entry.getKey();
                                    Vehicle currentVehicle = (Vehicle) entry.getValue();
                                    if (!vehicle.plate.equals(currentVehicle.plate))
                                        continue;
                                    // The incoming object takes over: it is marked visible and, if
                                    // the old entry had a marker, it replaces the old entry under
                                    // the same key.
                                    vehicle.visible = true;
                                    existingMarker = currentVehicle.marker;
                                    if (existingMarker == null) {
                                        // An entry without a marker is dropped; existingMarker
                                        // stays null, so a new marker is created and stored under
                                        // a new id below.
                                        orderMarkers.remove(id);
                                    } else {
                                        vehicle.marker = existingMarker;
                                        orderMarkers.put(id, vehicle);
                                    }
                                    // The loop stops right after the put or remove, so the
                                    // iterator is never advanced after the map has changed.
                                    break;
                                }
                                writeLock.unlock();

                                Paint paint = new Paint();
                                paint.setAntiAlias(true);
                                // battery == 1 selects the alert pin, but only when the viewing
                                // user is a driver.
                                if ((vehicle.battery == 1) && (MainActivity.appSettings.userType.equals("driver"))) {
                                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin_alerta, coptions).copy(Bitmap.Config.ARGB_8888, true);
                                } else {
                                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin_taxi, coptions).copy(Bitmap.Config.ARGB_8888, true);
                                }
                                bitmap = new BitmapDrawable(getResources(), bitmap).getBitmap();

                                // The title names the supervisor by plate.
                                title = "Supervizor " + vehicle.plate;
                                // With model "10:15" and heading 1 and driverName "Gara" the
                                // snippet reads "Locație la data de 10:15", then "Staționează în
                                // stația Gara"; heading 1 with an empty driverName gives
                                // "Staționează pe traseu".
                                desc = "Locație la data de " + vehicle.model + ((vehicle.heading != null && vehicle.heading == 1) ? "\r\nStaționează " + (TextUtils.isEmpty(vehicle.driverName) ? "pe traseu" : ("în stația " + vehicle.driverName)) : "");
                            } else {
                                try {
                                    // nu include vehiculul propriu al soferului
                                    if (!supervisorMode && MainActivity.appSettings.userType.equals("driver") && MainActivity.appSettings.callSign.equals(vehicle.capacity))
                                        continue;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // cauta markerul existent dupa indicativ
                                writeLock.lock();
                                // Same adoption as for supervisors, keyed on the call sign instead
                                // of the plate.
                                for (Iterator iterator = orderMarkers.entrySet().iterator(); iterator.hasNext(); ) {
                                    Map.Entry entry = (Map.Entry) iterator.next();
                                    String id = (String) entry.getKey();
                                    Vehicle currentVehicle = (Vehicle) entry.getValue();
                                    if (!vehicle.capacity.equals(currentVehicle.capacity))
                                        continue;
                                    vehicle.visible = true;
                                    existingMarker = currentVehicle.marker;
                                    if (existingMarker == null) {
                                        orderMarkers.remove(id);
                                    } else {
                                        vehicle.marker = existingMarker;
                                        orderMarkers.put(id, vehicle);
                                    }
                                    break;
                                }
                                writeLock.unlock();

                                Paint paint = new Paint();
                                paint.setAntiAlias(true);

                                // Pin choice: suspended entries get the client or plain pin, alert
                                // entries (drivers viewing only) get the alert pin, speed 1 gets
                                // green and the rest get red. heading then picks the text color.
                                if (vehicle.status == STATE_SUSPENDED) {

                                    // vehiculul de pe pozitia locatiei personale
                                    if (lastLocation != null && vehicle.longitude == lastLocation.getLongitude() && vehicle.latitude == lastLocation.getLatitude()) {
                                        // A positive call sign uses the transparent client pin so
                                        // the number painted on it stays readable.
                                        if (vehicle.capacity.intValue() > 0) {
                                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin_client_transparent, coptions).copy(Bitmap.Config.ARGB_8888, true);
                                        } else {
                                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin_client, coptions).copy(Bitmap.Config.ARGB_8888, true);
                                        }
                                        paint.setColor(getResources().getColor(R.color.yellow_dark));
                                        // Later suspended entries with call sign 0 are skipped,
                                        // see the check at the top of the loop.
                                        singleStation = true;
                                    } else {
                                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin, coptions).copy(Bitmap.Config.ARGB_8888, true);
                                        paint.setColor(getResources().getColor(R.color.white));
                                    }
                                } else if ((vehicle.battery == 1) && (MainActivity.appSettings.userType.equals("driver"))) {
                                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin_alerta, coptions).copy(Bitmap.Config.ARGB_8888, true);
                                    // heading null or 0 paints the number in light yellow, any
                                    // other heading in white.
                                    if (vehicle.heading == null || vehicle.heading == 0) {
                                        paint.setColor(getResources().getColor(R.color.yellow_light));
                                    } else {
                                        paint.setColor(Color.WHITE);
                                    }
                                } else if (vehicle.speed != null && vehicle.speed == 1) {
                                    // speed == 1 marks the vehicle with the green pin; the number
                                    // turns red when heading is non-zero.
                                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin_green, coptions).copy(Bitmap.Config.ARGB_8888, true);
                                    if (vehicle.heading == null || vehicle.heading == 0) {
                                        paint.setColor(getResources().getColor(R.color.yellow_dark));
                                    } else {
                                        paint.setColor(Color.RED);
                                    }
                                } else {
                                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin_red, coptions).copy(Bitmap.Config.ARGB_8888, true);
                                    if (vehicle.heading == null || vehicle.heading == 0) {
                                        paint.setColor(getResources().getColor(R.color.yellow_light));
                                    } else {
                                        paint.setColor(Color.WHITE);
                                    }
                                }

                                // scrie indicativul pe bitmap
                                Canvas canvas = new Canvas(bitmap);
                                // Font size comes from a dimension resource, so the number scales
                                // with screen density.
                                paint.setTextSize((float) getResources().getDimensionPixelSize(R.dimen.pin_font_size));
                                paint.setTextAlign(Paint.Align.CENTER);
                                paint.setTypeface(Typeface.DEFAULT_BOLD);

                                // Call sign 0 leaves the pin blank. The number is drawn centered
                                // horizontally, with its baseline at half the pin height.
                                if (vehicle.capacity.intValue() > 0)
                                    canvas.drawText(String.valueOf(vehicle.capacity), bitmap.getWidth() / 2, bitmap.getHeight() / 2, paint);

                                // Wrapping and unwrapping returns the same bitmap; the icon is set
                                // later from the faded copy.
                                bitmap = new BitmapDrawable(getResources(), bitmap).getBitmap();

                                title = "Indicativ " + vehicle.capacity;
                                desc = "Locație la data de " + vehicle.model + ((vehicle.heading != null && vehicle.heading == 1) ? "\r\nStaționează " + (TextUtils.isEmpty(vehicle.driverName) ? "pe traseu" : ("în stația " + vehicle.driverName)) : "");
                            }
                        } else {
                            // cauta markerul existent dupa id
                            writeLock.lock();
                            // Stations are matched by vehicleId, which is non-null on this branch.
                            for (Iterator iterator = orderMarkers.entrySet().iterator(); iterator.hasNext(); ) {
                                Map.Entry entry = (Map.Entry) iterator.next();
                                String id = (String) entry.getKey();
                                Vehicle currentVehicle = (Vehicle) entry.getValue();
                                if (!vehicle.vehicleId.equals(currentVehicle.vehicleId))
                                    continue;
                                vehicle.visible = true;
                                existingMarker = currentVehicle.marker;
                                if (existingMarker == null) {
                                    orderMarkers.remove(id);
                                } else {
                                    vehicle.marker = existingMarker;
                                    orderMarkers.put(id, vehicle);
                                }
                                break;
                            }
                            writeLock.unlock();

                            Paint paint = new Paint();
                            paint.setAntiAlias(true);

                            // Suspended stations get the same client or plain pin as suspended
                            // vehicles; all other stations get an accuracy circle and a
                            // white-numbered plain pin.
                            if (vehicle.status == STATE_SUSPENDED) {

                                // vehiculul de pe pozitia locatiei personale
                                if (lastLocation != null && vehicle.longitude == lastLocation.getLongitude() && vehicle.latitude == lastLocation.getLatitude()) {
                                    if (vehicle.capacity.intValue() > 0) {
                                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin_client_transparent, coptions).copy(Bitmap.Config.ARGB_8888, true);
                                    } else {
                                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin_client, coptions).copy(Bitmap.Config.ARGB_8888, true);
                                    }
                                    paint.setColor(getResources().getColor(R.color.yellow_dark));
                                    singleStation = true;
                                } else {
                                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin, coptions).copy(Bitmap.Config.ARGB_8888, true);
                                    paint.setColor(getResources().getColor(R.color.white));
                                }
                            } else {

                                // cercul de precizie in jurul locatiei
                                Polygon circle = addPolygon(vehicle.latitude, vehicle.longitude, vehicle.accuracy,
                                        getResources().getColor(R.color.yellow_light), 1, getResources().getColor(R.color.yellow_light_transparecy));
                                // addPolygon has already put the circle on the map; recording it
                                // here lets the next refresh remove it.
                                writeLock.lock();
                                // Using the current size as key keeps the keys contiguous from 0,
                                // which the descending removal loop relies on.
                                polygonOverlays.put(polygonOverlays.size(), circle);
                                writeLock.unlock();

                                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin, coptions).copy(Bitmap.Config.ARGB_8888, true);
                                paint.setColor(Color.WHITE);
                            }

                            // scrie indicativul pe bitmap
                            Canvas canvas = new Canvas(bitmap);
                            paint.setTextSize((float) getResources().getDimensionPixelSize(R.dimen.pin_font_size));
                            paint.setTextAlign(Paint.Align.CENTER);
                            paint.setTypeface(Typeface.DEFAULT_BOLD);

                            if (vehicle.capacity.intValue() > 0)
                                canvas.drawText(String.valueOf(vehicle.capacity), bitmap.getWidth() / 2, bitmap.getHeight() / 2, paint);

                            bitmap = new BitmapDrawable(getResources(), bitmap).getBitmap();

                            // Stations are titled by driverName, which the snippet also uses as
                            // the station name when heading is 1.
                            title = "Stație " + vehicle.driverName;
                            desc = "Locație la data de " + vehicle.model + ((vehicle.heading != null && vehicle.heading == 1) ? "\r\nStaționează " + (TextUtils.isEmpty(vehicle.driverName) ? "pe traseu" : ("în stația " + vehicle.driverName)) : "");
                        }

                        // creaza noul marker sau actualizeaza informatiile celui existent
                        Marker marker;
                        // A new marker is built but not yet on the map; it is added at the end of
                        // this iteration, after the icon is set.
                        if (existingMarker == null) {
                            marker = addMarker(vehicle.latitude, vehicle.longitude, title, desc);
                        } else {
                            // Reused markers move and get the fresh title and snippet; their info
                            // window keeps its current state.
                            marker = existingMarker;
                            marker.setPosition(new GeoPoint(vehicle.latitude, vehicle.longitude));
                            marker.setTitle(title);
                            marker.setSnippet(desc);
                        }

                        // Fades the pin by the gap between the updated and created timestamps, so
                        // older positions look paler.
                        if (bitmap != null) {

                            // valoarea alpha implicita
                            int alpha = 255;

                            // transparenta in functie de vechimea locatiei
                            if (vehicle.updated != null && vehicle.created != null) {
                                // Gap in ms between the two timestamps, sign ignored. A 45 s gap
                                // falls into the under-60 s step (alpha 235), a 2 h gap into the
                                // under-6 h step (175), and three days into the last step (75).
                                long timediff = Math.abs(vehicle.updated.getTime() - vehicle.created.getTime());

                                // Without both timestamps the pin keeps full opacity, 255.
                                if (timediff < 10 * ONE_SECOND_MS) {
                                    alpha = 255;
                                } else if (timediff < 30 * ONE_SECOND_MS) {
                                    alpha = 245;
                                } else if (timediff < 60 * ONE_SECOND_MS) {
                                    alpha = 235;
                                } else if (timediff < 5 * 60 * ONE_SECOND_MS) {
                                    alpha = 220;
                                } else if (timediff < 30 * 60 * ONE_SECOND_MS) {
                                    alpha = 205;
                                } else if (timediff < 60 * 60 * ONE_SECOND_MS) {
                                    alpha = 195;
                                } else if (timediff < 6 * 60 * 60 * ONE_SECOND_MS) {
                                    alpha = 175;
                                } else if (timediff < 12 * 60 * 60 * ONE_SECOND_MS) {
                                    alpha = 150;
                                } else if (timediff < ONE_DAY_MS) {
                                    alpha = 125;
                                } else if (timediff < 2 * ONE_DAY_MS) {
                                    alpha = 95;
                                } else {
                                    alpha = 75;
                                }
                            }

                            // aplica transparenta pe bitmap
                            Bitmap transBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            // Draws the pin into a blank ARGB bitmap through a paint with the
                            // chosen alpha, which scales every pixel's alpha by alpha / 255.
                            Canvas canvas = new Canvas(transBitmap);
                            Paint paint = new Paint();
                            paint.setAlpha(alpha);
                            canvas.drawBitmap(bitmap, 0, 0, paint);
                            bitmap = new BitmapDrawable(getResources(), transBitmap).getBitmap();

                            if (existingMarker == null) {
                                marker.setIcon(new BitmapDrawable(getResources(), bitmap));
                            } else {
                                existingMarker.setIcon(new BitmapDrawable(getResources(), bitmap));
                            }
                        }

                        // adauga markerul nou pe harta si in mapa
                        if (existingMarker == null) {
                            // Only new markers are added here; reused ones are already on the map.
                            mapView.getOverlays().add(marker);
                            vehicle.visible = true;
                            vehicle.marker = marker;
                            vehicle.label = marker.getId();
                            // The marker id is also kept in vehicle.label, and the vehicle is
                            // filed under it so taps on the marker find this vehicle.
                            orderMarkers.put(marker.getId(), vehicle);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // centreaza harta pe indicativul urmarit
            if (center != null) {
                // Centers on the followed call sign found during the loop; if several match, the
                // last one wins.
                centerMap(center.getLatitude(), center.getLongitude());
            }
        }

        // sterge markerele vehiculelor care nu mai sunt vizibile
        writeLock.lock();
        // Entries that stayed hidden keep their place in the map with marker set to null, so the
        // next matching vehicle drops the entry and gets a new marker.
        for (Iterator iterator = orderMarkers.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Vehicle vehicle = (Vehicle) entry.getValue();
            if (vehicle.visible || vehicle.marker == null)
                continue;
            mapView.getOverlays().remove(vehicle.marker);
            vehicle.marker = null;
        }

        // afiseaza InfoWindow-ul pentru markerul selectat
        try {
            // Reopens the info window after a rebuild; client users never get one, matching
            // addMarker, which gives clients no info window.
            if (selectedMarker != null) {
                if (!MainActivity.appSettings.userType.equals("client")) {
                    selectedMarker.showInfoWindow();
                }
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        // Released only after the info window call, so selectedMarker cannot change in between.
        writeLock.unlock();

        // redeseneaza harta
        mapView.invalidate();
    }

    // inverseaza culorile bitmap-ului, in tonuri de gri
    private Bitmap invertColors(Bitmap src) {
        // Returns a new bitmap; src is not modified.
        final Bitmap bmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        final Paint pnt = new Paint();
        final ColorMatrix colorMatrixGray = new ColorMatrix();
        colorMatrixGray.setSaturation(0);
        final ColorMatrix colorMatrixInvertedGray = new ColorMatrix();
        // Maps each color channel c to 255 − c and keeps alpha.
        colorMatrixInvertedGray.set(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0});
        // preConcat makes the saturation-0 step run before the inversion. A pixel (200, 100, 50)
        // first becomes gray of about 118 using the standard luminance weights, then about 137 on
        // all three channels.
        colorMatrixInvertedGray.preConcat(colorMatrixGray);
        final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrixInvertedGray);
        pnt.setColorFilter(filter);
        c.drawBitmap(src, 0, 0, pnt);
        return bmp;
    }

    // transforma data de nastere / angajare in format "1 an", "x ani" sau
    // "< 3 luni", "< 6 luni", "< 9 luni", "< 1 an", "> x ani"
    public static String formatAge(Date value, boolean hasBirthDate) {
        // A missing date shows as "-".
        if (value == null) return "-";
        // numarul de zile de la 1 ianuarie 1970
        long v1 = value.getTime() / 86400000;
        long v2 = (new Date()).getTime() / 86400000;
        long diff = (long) Math.abs(v2 - v1);
        // years uses 365-day years; y is years rounded, and m is the leftover in months, also
        // rounded, so it can be negative when years rounds up.
        double years = (diff) / 365.0;
        long y = Math.round(years);
        long m = Math.round(12 * (years - y));
        // Hire date, 100 days: years 0.27, y 0, m 3 gives "< 6 luni". 537 days: years 1.47, y 1, m
        // 6 gives "> 1 an". 550 days: years 1.51, y 2, m −6 gives "2 ani". With hasBirthDate only
        // y is shown, e.g. "35 ani".
        String result = hasBirthDate ? (Long.toString(y) + ((y == 1) ? " an" : " ani")) : ((y < 1) ? ((m < 3) ? "< 3 luni" : ((m < 6) ? "< 6 luni" : ((m < 9) ? "< 9 luni" : "< 1 an"))) : ((m < 6) ? (Long.toString(y) + ((y == 1) ? " an" : " ani")) : ("> " + Long.toString(y) + ((y == 1) ? " an" : " ani"))));
        return result;
    }

    // afiseaza dialogul cu categoriile de POI
    @SuppressLint("InflateParams")
    void showPoiDialog(final AlertDialog parent) {
        // Clears the name and address left by an earlier POI dialog.
        poiName = null;
        poiAddress = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setCancelable(true);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_poi_grid, null);
        builder.setView(dialogView);
        // The dialog is built and shown first; the grid inside it is then filled and wired up.
        final AlertDialog alert = builder.create();
        alert.show();
        alert.setCanceledOnTouchOutside(true);

        GridView g = (GridView) dialogView.findViewById(R.id.poi_grid);
        // The adapter is cached so later dialogs reuse the same data.
        if (poiAdapter == null) poiAdapter = new PoiGridAdapter(getActivity());
        if (poiAdapter != null) {
            dev.dworks.libs.astickyheader.j stickyGridAdapter = new dev.dworks.libs.astickyheader.j(getActivity(), poiAdapter, R.layout.poi_grid_item_header,
                    R.id.poi_header_layout, R.id.poi_header);
            stickyGridAdapter.a(g);
            if (PoiGridAdapter.headers != null)
                stickyGridAdapter.a((dev.dworks.libs.astickyheader.m[]) PoiGridAdapter.headers.toArray(new dev.dworks.libs.astickyheader.m[0]));
            // Column width is PoiGridAdapter.poiFolder parsed as an integer plus 10 px; a value
            // that is not numeric throws NumberFormatException and the dialog stays without its
            // adapter.
            g.setColumnWidth(Integer.parseInt(PoiGridAdapter.poiFolder) + 10);
            g.setAdapter(stickyGridAdapter);
        }
        poiDialogOpen = false;
        // The listener receives the parent dialog and this one so a chosen category can close
        // both.
        g.setOnItemClickListener(new PoiCategoryItemClickListener(this, parent, alert));

        // The dismiss listener receives the parent dialog.
        alert.setOnDismissListener(new PoiPopupDismissListener(this, parent));

        // Styling is applied after show(), once the dialog's views exist.
        MainActivity.applyDialogStyle(getActivity(), alert);
    }

    /**
     * Actualizeaza starea curenta si markerele de pe harta
     */
    void setOrderResult(LocalDatabase rawData) {
        // Replaces the previous result before markers are rebuilt, so refreshOrderMarkers reads
        // the new jobs.
        currentState = rawData;
        try {
            // A failure while building markers is printed and does not stop the auto-zoom below.
            refreshOrderMarkers();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // incadreaza automat toate locatiile pe harta
        if (autoZoomPending && currentState != null) {
            // The box includes every job position and the person marker, if there is one.
            ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
            for (Vehicle station : (ArrayList<Vehicle>) currentState.jobs) {
                GeoPoint geoPoint = new GeoPoint(station.latitude, station.longitude);
                geoPoints.add(geoPoint);
            }

            if (personMarker != null) {
                geoPoints.add(personMarker.getPosition());
            }

            // An empty result leaves the view unchanged but still ends the pending auto-zoom.
            if (currentState.jobs.size() > 0 && mapView != null) {
                BoundingBox box = boundingBoxOf(geoPoints);
                // Fits the box with a 100 px border without animation, then zooms out one more
                // level around the box center, e.g. from 14.3 to 13.3, so edge markers are not
                // clipped.
                mapView.zoomToBoundingBox(box, false, 100);
                animateCenterZoom(mapView.getZoomLevelDouble() - 1.0, box.getCenterLatitude(), box.getCenterLongitude());
            }
        }
        // Cleared even when nothing was fitted, so only the first result after a search moves the
        // map.
        autoZoomPending = false;
    }

    /**
     * Fills the driver card from the first profile in addressResult.drivers and shows it only
     * while a marker is selected; drivers then swap it for their own call-sign row.
     */
    void updateDriverInfo(LocalDatabase addressResult, boolean showWarning) {
        if ((addressResult != null) && (addressResult.drivers != null) && (addressResult.drivers.size() != 0)) {
            Iterator iterator = addressResult.drivers.values().iterator();
            // Only the first profile is used; any others are ignored.
            if (iterator.hasNext()) {
                UserProfile entry = (UserProfile) iterator.next();

                // informatii despre sofer
                setTextViewText(R.id.sofer_nume, entry.firstName);
                // Age comes from the birth date and seniority from the hire date, both through
                // formatAge.
                setTextViewText(R.id.sofer_varsta, formatAge(entry.birthDate, true));
                String vechime = formatAge(entry.hireDate, false);
                // Country, when present, is added after the seniority, e.g. "2 ani / RO".
                setTextViewText(R.id.sofer_vechime, !TextUtils.isEmpty(entry.country) ? (vechime + " / " + entry.country) : vechime);
                // The stored balance is used as the star rating.
                setRatingBarValue(R.id.sofer_rating, entry.balance.floatValue());
                // The call sign is shown only when score is positive; otherwise the field is
                // cleared.
                setTextViewText(R.id.sofer_indicativ, ((entry.score != null) && (entry.score > 0)) ? entry.score.toString() : "");

                ImageView thumb = (ImageView) findView(R.id.sofer_foto);
                if (entry.photo != null) {
                    thumb.setImageBitmap(entry.photo);
                } else {
                    thumb.setImageResource(R.drawable.client);
                }

                // marker-ul selectat
                Lock writeLock = stateWriteLock.writeLock();
                // Reads the selection under the lock, since taps and refreshes change it on the UI
                // side.
                writeLock.lock();
                Marker marker = selectedMarker;
                writeLock.unlock();

                // Without a selection the card stays hidden even when data arrived, and drivers
                // get their call-sign row back.
                if (marker == null) {
                    setViewGone(R.id.sofer_layout);
                    if (MainActivity.appSettings.userType.equals("driver")) {
                        showViewByIdFast(R.id.tableRowIndicativ);
                    }
                } else {
                    if (MainActivity.appSettings.userType.equals("driver")) {
                        setViewGone(R.id.tableRowIndicativ);
                    }
                    showViewByIdFast(R.id.sofer_layout);
                }

                // buton apel telefonic catre sofer
                final Button btnSoferCall = (Button) findView(R.id.sofer_call);
                if (btnSoferCall != null) {
                    btnSoferCall.setTransformationMethod(null);
                    // The listener receives this profile, so each refresh rebinds the button to
                    // the current driver.
                    btnSoferCall.setOnClickListener(new CallDriverListener(this, entry));
                }

                // buton trimitere mesaj
                final ImageButton btnSoferMesaj = (ImageButton) findView(R.id.sofer_mesaj);
                if (btnSoferMesaj != null) {
                    btnSoferMesaj.setOnClickListener(new SendMessageClickListener(this, entry));
                }
            }
        } else {
            // No driver data hides the card in the same way as a cleared selection.
            setViewGone(R.id.sofer_layout);
            if (MainActivity.appSettings.userType.equals("driver")) {
                showViewByIdFast(R.id.tableRowIndicativ);
            }
        }
    }

    /**
     * Deseneaza POI-urile pe harta si actualizeaza pictograma butonului POI
     *
     * @param loc Locatia curenta
     */
    void updatePoiButton(Location loc) {
        // Resets the POI button icon and adds a marker for each POI in poiMarkers. Earlier markers
        // are not removed here; clearPoiMarkers removes them through poiMarkersById.
        ImageButton btnPoi = (ImageButton) rootView.findViewById(R.id.myPOIButton);
        btnPoi.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_poi));
        if (mapView != null) {
            if (poiMarkers != null) {
                for (Place poi : (Collection<Place>) poiMarkers.values()) {
                    poi.marker = addMarker(R.drawable.pin_taxi, poi.getLatitude().doubleValue(), poi.getLongitude().doubleValue(), poi.getName());
                    // POIs without a cached icon get the generic pin_poi drawable.
                    if (!poiIcons.containsKey(poi.getIcon())) {
                        poi.marker.setIcon(getResources().getDrawable(R.drawable.pin_poi));
                    } else {
                        poi.marker.setIcon(new BitmapDrawable(getResources(), (Bitmap) poiIcons.get(poi.getIcon())));
                    }
                    // Lets taps and info-window selections find the POI behind a marker.
                    poiMarkersById.put(poi.marker.getId(), poi);
                }
            }

            // redeseneaza harta
            mapView.invalidate();
        }
    }

    /**
     * Rebuilds the order list from addressResult.bookings. Orders that ended (missed, cancelled,
     * done by the dispatcher) raise a notification or dialog and lose their route overlays instead
     * of being listed; a new untaken order plays a sound and brings the app forward.
     */
    void showOrderList(LocalDatabase addressResult) {
        ImageButton btnPoi = (ImageButton) rootView.findViewById(R.id.myPOIButton);

        // Without data only the POI button is shown; the list keeps its previous contents.
        if (addressResult == null) {
            btnPoi.setVisibility(View.VISIBLE);
        } else {

            // construieste lista pentru adapter
            ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
            boolean pushAlert = false;

            if (addressResult != null) {

                for (Iterator iterator = addressResult.bookings.iterator(); iterator.hasNext(); ) {
                    final AddressEntry addressEntry = (AddressEntry) iterator.next();

                    // comanda care trebuie scoasa din lista
                    boolean changeState = false;
                    // rating 2 is a missed order. The empty comment gives the notification the
                    // "Comandă pierdută" title, and level 10 adds a refusal dialog.
                    if ((addressEntry.rating == 2)) {
                        showMissedCallNotification(addressEntry, addressEntry.sequence.intValue(), "");
                        if (addressEntry.level == 10)
                            MainActivity.showInfoDialog(getActivity(), "Clientul a refuzat indicativul sau șoferul", null);
                        changeState = true;

                    } else if ((addressEntry.rating == 1) && (addressEntry.level == 8)) {
                        // rating 1 with level 8 only shows the confirmation dialog; the order
                        // stays in the list.
                        MainActivity.showInfoDialog(getActivity(), "Clientul a confirmat preluarea comenzii<br />- PUTEȚI PLECA -", null);

                    } else if (addressEntry.status.equals("anulată")) {

                        // Cancelled orders get a dialog chosen by level: 11 dispatcher, 10 client
                        // refused pickup, 9 client gave up, anything else a generic message.
                        if (addressEntry.level == 11)
                            MainActivity.showInfoDialog(getActivity(), "Dispecerul a anulat comanda", null);
                        else if (addressEntry.level == 10)
                            MainActivity.showInfoDialog(getActivity(), "Clientul a refuzat preluarea comenzii<br />- COMANDĂ ANULATĂ -", null);
                        else if (addressEntry.level == 9)
                            MainActivity.showInfoDialog(getActivity(), "Clientul a renunțat la comandă", null);
                        else
                            MainActivity.showInfoDialog(getActivity(), "Comanda a fost anulată", null);

                        showMissedCallNotification(addressEntry, addressEntry.sequence.intValue(), addressEntry.status);
                        changeState = true;

                    } else if ((addressEntry.rating == 0)
                            && !addressEntry.status.equals("în așteptare")) {

                        // rating 0 means the order was never taken, so any status other than
                        // waiting means it ended elsewhere.
                        showMissedCallNotification(addressEntry, addressEntry.sequence.intValue(), addressEntry.status);
                        changeState = true;

                    } else if ((addressEntry.rating == 1) && !addressEntry.status.equals("preluată")) {

                        // The checks run in order, so an order that is both rating 1 and cancelled
                        // has already been handled by the cancellation branch above.
                        if (addressEntry.status.equals("în așteptare") && (addressEntry.count == 0))
                            MainActivity.showInfoDialog(getActivity(), "Dispecerul a reintrodus comanda în procesul de preluare automată", null);
                        else if (addressEntry.status.equals("anulată"))
                            MainActivity.showInfoDialog(getActivity(), "Comanda a fost anulată de către dispecer", null);
                        else if (addressEntry.status.equals("onorată"))
                            MainActivity.showInfoDialog(getActivity(), String.format("Dispecerul a onorat comanda pentru indicativul %d", addressEntry.count), null);

                        showMissedCallNotification(addressEntry, addressEntry.sequence.intValue(), addressEntry.status);
                        changeState = true;
                    }
                    // Ended orders lose their route line and route marker and are left out of the
                    // list.
                    if (changeState) {

                        // sterge rutele comenzii din harta
                        Lock writeLock = stateWriteLock.writeLock();
                        writeLock.lock();
                        // Walks downwards so removing an entry does not skip the one before it.
                        for (int j = orderRouteOverlays.size() - 1; j >= 0; j--) {
                            Integer id = orderRouteOverlays.keyAt(j);
                            if (id != null && id.equals(addressEntry.sequence)) {
                                RouteOverlay routeOverlay = (RouteOverlay) orderRouteOverlays.get(id, null);
                                if (mapView != null && routeOverlay != null) {

                                    if (routeOverlay.polyline != null) {
                                        mapView.getOverlays().remove(routeOverlay.polyline);
                                        routeOverlay.polyline = null;
                                    }

                                    if (routeOverlay.marker != null) {
                                        mapView.getOverlays().remove(routeOverlay.marker);
                                        routeOverlay.marker = null;
                                    }
                                }
                                // The entry is dropped even when the map is gone and no overlay
                                // could be removed.
                                orderRouteOverlays.remove(id);
                            }
                        }
                        writeLock.unlock();
                        // Skips building a row for this order.
                        continue;
                    }

                    // comanda preluata, in asteptarea confirmarii clientului
                    if ((addressEntry.level == 2) && (addressEntry.rating == 1) && (addressEntry.status != null) && addressEntry.status.equals("preluată") && (addressEntry.label != null) && (addressEntry.label.equals("Android") || addressEntry.label.equals("iOS")) && (addressEntry.distance <= 5)) {
                        // Shown only for app orders (Android or iOS) taken at level 2 with
                        // distance (ClientOnline) up to 5. After that the reminder stops.
                        MainActivity.showInfoDialog(getActivity(), "Așteptați confirmarea clientului<br />- NU PLECAȚI ÎNCĂ -", null);
                    }

                    HashMap<String, String> currentEntry = new HashMap<String, String>();

                    // Row fields are formatted through DispatchClient helpers.
                    currentEntry.put(KEY_ID, DispatchClient.formatInteger(addressEntry.sequence));
                    currentEntry.put(KEY_INTARZIERE, DispatchClient.orEmpty(addressEntry.detail));

                    // pictograma in functie de canalul comenzii
                    if ((addressEntry.label != null) && (addressEntry.label.equals("Android") || addressEntry.label.equals("iOS"))) {
                        // The row icon distinguishes app orders (Android or iOS label) from phone
                        // orders.
                        currentEntry.put(KEY_LINIE, String.valueOf(R.drawable.lista_android));
                    } else {
                        currentEntry.put(KEY_LINIE, String.valueOf(R.drawable.call));
                    }

                    // strada si numarul
                    String str = DispatchClient.orEmpty(addressEntry.origin);
                    // Street plus number, e.g. origin "Str. Lungă" and zone 12 give "Str. Lungă,
                    // 12"; with no street only "12" is shown.
                    currentEntry.put(KEY_STRADA, TextUtils.isEmpty(str) ? DispatchClient.formatInteger(addressEntry.zone) : (str + ", " + DispatchClient.formatInteger(addressEntry.zone)));

                    str = DispatchClient.orEmpty(addressEntry.note);
                    currentEntry.put(KEY_DETALIU, str);

                    // Details join note and plate: note "bagaje" with plate "B12" gives "bagaje,
                    // B12"; with no note only the plate is shown, with no plate only the note.
                    currentEntry.put(KEY_DETALII, TextUtils.isEmpty(str)
                            ? DispatchClient.orEmpty(addressEntry.plate)
                            : (!TextUtils.isEmpty(DispatchClient.orEmpty(addressEntry.plate)))
                            ? str + ", " + DispatchClient.orEmpty(addressEntry.plate)
                            : str);

                    currentEntry.put(KEY_PRELUARE, DispatchClient.formatShort(addressEntry.rating));
                    currentEntry.put(KEY_STARE, DispatchClient.orEmpty(addressEntry.status));
                    currentEntry.put(KEY_OPTIUNI, DispatchClient.orEmpty(addressEntry.phone));

                    if (addressEntry.status.equals("preluată")) {
                        // Taken orders show no station text.
                        currentEntry.put(KEY_STATIE, "");
                    } else {
                        currentEntry.put(KEY_STATIE, DispatchClient.orEmpty(addressEntry.reference));
                    }

                    // comanda noua, inca nepreluata
                    if (addressEntry.rating == 0) {
                        // Any order still untaken (rating 0) triggers the alert after the list is
                        // built.
                        pushAlert = true;
                    }

                    listData.add(currentEntry);
                }
            }

            // incarca lista in interfata grafica
            listViewOrders = (ListView) findView(R.id.listView_comenzi);
            // An empty list is hidden with the animated helper; the adapter is still replaced
            // below.
            if (listData.size() == 0) hideViewById(R.id.listView_comenzi);
            // A new adapter is built for each update; the key array and the view id array are
            // listed in matching order.
            OrderListAdapter adapter = new OrderListAdapter(this, getActivity().getApplicationContext(), listData, R.layout.item_comanda, new String[]{KEY_ID, KEY_PRELUARE, KEY_INTARZIERE, KEY_LINIE, KEY_STRADA, KEY_DETALII, KEY_STARE, KEY_STATIE, KEY_OPTIUNI}, new int[]{R.id.id, R.id.preluare, R.id.intarziere, R.id.client_icon, R.id.strada, R.id.detalii, R.id.stare, R.id.statie, R.id.checkBox_bagaje});
            listViewOrders.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            listViewOrders.setLongClickable(true);
            listViewOrders.setItemsCanFocus(true);
            // Long-press and click listeners are set again on each update along with the adapter.
            listViewOrders.setOnItemLongClickListener(new ItemLongClickListener(this));
            listViewOrders.setOnItemClickListener(new ItemClickListener(this));

            // A non-empty list hides the POI button so it does not overlap the list.
            if (listData.size() > 0) {
                btnPoi.setVisibility(View.GONE);

                // alerta pentru o comanda noua
                if (pushAlert) {
                    // Clears any open info dialog before the new-order sound so it does not cover
                    // the list.
                    MainActivity.dismissInfoDialog(getActivity());
                    playSound("audio/CarLock.mp3");
                }

                // aduce aplicatia in prim-plan
                if (!MainActivity.isResumed) launchMainActivity();

                // Drivers are switched to the map tab when a new order arrives.
                if (getActivity() != null && MainActivity.appSettings.userType.equals("driver") && pushAlert) {
                    MainActivity.viewPager.setCurrentItem(MainActivity.mapTabIndex, true);
                }
                listViewOrders.setItemsCanFocus(true);

                // arata lista de comenzi
                showViewById(R.id.listView_comenzi);
            } else {
                // With no orders the keyguard disabled by wakeScreen is re-enabled.
                btnPoi.setVisibility(View.VISIBLE);
                enableKeyguard();
            }
        }
    }

    private boolean initMap(boolean newPosition) {

        boolean mapLoaded = false;
        try {
            // initiere harta (prima incarcare)
            if (mapView == null) {
                // First call: the MapView is taken from the layout and set up once for tiles and
                // repetition; later calls only resume it.
                mapView = (MapView) findView(R.id.map);
                mapView.setTileSource(TileSourceFactory.MAPNIK);
                mapView.setVerticalMapRepetitionEnabled(false);
                mapView.setHorizontalMapRepetitionEnabled(false);
            } else {
                // mapView.onResume lets the MapView restart its work after the onPause in the
                // fragment's onPause.
                mapView.onResume();
            }

            // actualizeaza tipul stratului software / hardware
            updateLayerType();

            // overlay pentru drepturi de autor
            copyrightOverlay = new CopyrightOverlay(getActivity().getApplicationContext());
            if (Build.VERSION.SDK_INT <= 10) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                copyrightOverlay.setOffset(0, (int) (dm.density * 55.0f));
            }
            // onPause clears the whole overlay list, so a resume after a pause adds these overlays
            // again.
            mapView.getOverlays().add(this.copyrightOverlay);

            // gesturile de rotatie a hartii, dezactivate
            rotationOverlay = new RotationGestureOverlay(mapView);
            // The rotation overlay is added but switched off, so two-finger gestures do not rotate
            // the map.
            rotationOverlay.setEnabled(false);
            mapView.getOverlays().add(rotationOverlay);

            mapView.setBuiltInZoomControls(false);
            mapView.setMultiTouchControls(true);
            mapView.setTilesScaledToDpi(true);

            // evenimentele de apasare pe harta
            mapEventsOverlay = new MapEventsOverlay(this);
            // Forwards taps to singleTapConfirmedHelper and long presses to longPressHelper.
            mapView.getOverlays().add(mapEventsOverlay);

            // overlay care afiseaza directia de deplasare
            directionOverlay = new DirectedLocationOverlay(getActivity().getApplicationContext());
            mapView.getOverlays().add(directionOverlay);
            // Starts off; onLocationChanged and onResume switch it on for non-client roles.
            directionOverlay.setEnabled(false);

            // limite pentru zoom
            mapView.setMinZoomLevel(1.0);
            // MAX_ZOOM is 19.5, a fractional level.
            mapView.setMaxZoomLevel(MAX_ZOOM);

            // listener pentru zoom, scroll
            mapView.setMapListener(new DelayedMapListener(new MapScrollZoomListener(this), 300L));

            // citeste din optiuni tipul hartii
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            Lock writeLock = stateWriteLock.writeLock();
            writeLock.lock();
            // Read under the lock because the options menu writes the same field.
            tileInverted = preferences.getBoolean("pref_tip_harta", false);
            writeLock.unlock();

            // invertire harta
            OutlineTextView tv = (OutlineTextView) findView(R.id.textStatie);
            // The station label switches to white text on a black outline over inverted tiles, and
            // gray on white over normal tiles, to stay readable.
            if (tileInverted) {
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setShadowLayer(3.0F, 0.0F, 0.0F, getResources().getColor(R.color.black));
                tv.setOutlineColor(getResources().getColor(R.color.black));
                mapView.getOverlayManager().getTilesOverlay().setColorFilter(TilesOverlay.INVERT_COLORS);
            } else {
                tv.setTextColor(getResources().getColor(R.color.gri));
                tv.setShadowLayer(3.0F, 0.0F, 0.0F, getResources().getColor(R.color.white));
                tv.setOutlineColor(getResources().getColor(R.color.white));
                mapView.getOverlayManager().getTilesOverlay().setColorFilter(null);
            }

            // rotatia hartii
            applyMapOrientation();

            MapTouchListener touchListener = new MapTouchListener(this);
            mapView.setOnTouchListener(touchListener);

            // centrare pe locatia dispecerului selectat sau pe o locatie implicita
            if (newPosition) {
                // Fallback center used when no dispatcher is selected.
                double latitudine = 44.87;
                double longitudine = 24.88;

                Dispatcher selectedDispatcher = MainActivity.dispatcherList.getSelectedDispatcher();
                if (selectedDispatcher != null) {
                    latitudine = selectedDispatcher.latitude;
                    longitudine = selectedDispatcher.longitude;
                }

                // Starts an animated pan, then sets zoom 10 and centers on the same point 300 ms
                // later.
                animateCenter(latitudine, longitudine);
                animateCenterZoom(10.0, latitudine, longitudine);
            }

            // inchide location manager-ul deschis anterior
            if (locationManager != null) {
                // Drops the previous registration before a new manager is obtained, so updates are
                // not delivered twice.
                locationManager.removeUpdates(this);
            }

            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            if (locationManager != null) {
                // GPS is preferred. Network location is used only when GPS is off and
                // appSettings.gpsSensorEnabled is false; otherwise no updates are requested.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            ONE_SECOND_MS,
                            MIN_DISTANCE_M,
                            locationListener);
                } else if (!MainActivity.appSettings.gpsSensorEnabled && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            ONE_SECOND_MS,
                            MIN_DISTANCE_M,
                            locationListener);
                }
            }
            mapLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            mapLoaded = false;
        }
        // False means some setup step threw; the map may be partly configured.
        return mapLoaded;
    }

    /**
     * Plays an audio file from the app's assets on the shared player; any failure is printed and
     * no sound plays.
     */
    private void playSound(String path) {
        AssetFileDescriptor descriptor;
        try {
            // opreste redarea curenta
            if (alertPlayer.isPlaying()) {
                // A player stopped mid-play is released and replaced. Otherwise reset() below
                // returns the existing player to its idle state so a new source can be set.
                alertPlayer.stop();
                alertPlayer.release();
                alertPlayer = new MediaPlayer();
            }
            // openFd works only for assets stored uncompressed in the APK; otherwise it throws,
            // and the method prints the error and returns.
            descriptor = getActivity().getAssets().openFd(path);
            alertPlayer.reset();
            // Offset and length select this asset within the APK file that the descriptor points
            // into.
            alertPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // Closing the descriptor here is allowed because setDataSource has already taken what
            // it needs from it.
            descriptor.close();
            // Synchronous prepare, suitable for a short local file.
            alertPlayer.prepare();
            alertPlayer.start();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Plays the default alarm sound on the alarm stream. customSound true skips the alarm URI, and
     * missing URIs fall back to the notification sound, then the ringtone.
     */
    void playRingtone(boolean customSound) {
        Uri notification = null;
        try {
            if (!customSound)
                notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

            // sunete de rezerva
            if (notification == null) {
                notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (notification == null)
                    notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }

            // opreste redarea curenta
            if (alertPlayer.isPlaying()) {
                alertPlayer.stop();
                alertPlayer.release();
                alertPlayer = new MediaPlayer();
            }

            alertPlayer.reset();
            // A null URI at this point throws and is printed, so nothing plays.
            alertPlayer.setDataSource(getActivity(), notification);
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

            // nu reda sunetul daca volumul este zero
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                // Playing only when the alarm volume is non-zero avoids starting playback the user
                // cannot hear; the prepared source stays set.
                alertPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                alertPlayer.prepare();
                alertPlayer.start();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Removes every POI marker from the map and from poiMarkersById, resets the POI button icon
     * and sets mapMode to 0. poiMarkers itself is left unchanged.
     */
    final void clearPoiMarkers() {
        for (Place place : (Collection<Place>) poiMarkersById.values()) {
            if (place.marker != null) {
                // Without a map the markers are only forgotten.
                if (mapView != null)
                    mapView.getOverlays().remove(place.marker);
                place.marker = null;
            }
        }
        poiMarkersById.clear();
        ImageButton btnPoi = (ImageButton) rootView.findViewById(R.id.myPOIButton);
        btnPoi.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_place));
        mapMode = 0;
    }

    private void disableKeyguard() {
        KeyguardManager km = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        // The lock is created once and kept, so enableKeyguard re-enables the same lock.
        if (keyguardLock == null) keyguardLock = km.newKeyguardLock("MyKeyguardLock");
        // Disables the keyguard only when it is currently showing.
        if (km.inKeyguardRestrictedInputMode()) {
            keyguardLock.disableKeyguard();
        }
    }

    final void enableKeyguard() {
        // Does nothing if disableKeyguard never ran.
        if (keyguardLock != null) keyguardLock.reenableKeyguard();
    }

    private void wakeScreen() {
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

        // aprinde ecranul daca este stins
        if (!pm.isScreenOn()) {
            disableKeyguard();
            // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken; releasing it right
            // away leaves the normal screen timeout in charge.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            wl.acquire();
            wl.release();
        }
    }

    /**
     * Wakes the screen and brings MainActivity forward for a new order.
     */
    private void launchMainActivity() {

        // trezeste ecranul
        wakeScreen();

        Intent intent = new Intent(getActivity().getBaseContext(), MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the start goes through a non-activity
        // context, and SINGLE_TOP reuses an instance already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().getBaseContext().startActivity(intent);
    }

    /**
     * Looks the id up in rootView; returns null when the id is not in the layout.
     */
    public final View findView(int viewId) {
        return rootView.findViewById(viewId);
    }

    /**
     * Creeaza un {@link org.osmdroid.util.BoundingBox} in jurul unei liste de {@link org.osmdroid.util.GeoPoint}.
     */
    public BoundingBox boundingBoxOf(ArrayList points) {
        // Returns north, east, south, west over all non-null points. An empty list gives a box of
        // all zeros. Points (44.1, 26.0) and (44.5, 25.8) give north 44.5, east 26.0, south 44.1,
        // west 25.8.
        double maxLatitude = 0.0, minLatitude = 0.0, maxLongitude = 0.0, minLongitude = 0.0;
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i) != null) {
                double lat = ((GeoPoint) points.get(i)).getLatitude();
                double lon = ((GeoPoint) points.get(i)).getLongitude();
                // The i == 0 test seeds each extreme with the first point.
                if (i == 0 || lat > maxLatitude)
                    maxLatitude = lat;
                if (i == 0 || lat < minLatitude)
                    minLatitude = lat;
                if (i == 0 || lon < minLongitude)
                    minLongitude = lon;
                if (i == 0 || lon > maxLongitude)
                    maxLongitude = lon;
            }
        }
        // BoundingBox takes its bounds in the order north, east, south, west.
        BoundingBox b = new BoundingBox(maxLatitude, maxLongitude, minLatitude, minLongitude);
        return b;
    }

    /**
     * Adds a titled marker with the default icon, an info window and DriverMarkerClickListener,
     * and puts it on the map right away.
     */
    public Marker addMarker(double lat, double lng, String text) {
        Marker marker = new Marker(mapView);
        // A random UUID id makes the marker easy to find again: isMarkerOnMap, orderMarkers and
        // poiMarkersById all use it.
        marker.setId(UUID.randomUUID().toString());
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        marker.setPosition(new GeoPoint(lat, lng));
        marker.setTitle(text);
        marker.setInfoWindow(new MarkerInfoWindow(this, R.layout.map_infowindow, mapView));
        marker.setOnMarkerClickListener(new DriverMarkerClickListener(this));
        marker.setDraggable(false);
        mapView.getOverlays().add(marker);
        return marker;
    }

    // markerul nu este adaugat pe harta; InfoWindow doar pentru alte roluri decat client
    public Marker addMarker(double lat, double lng, String title, String desc) {
        // The caller must add this marker to the overlays, as refreshOrderMarkers does once the
        // icon is set; until then it is not drawn.
        Marker marker = new Marker(mapView);
        marker.setId(UUID.randomUUID().toString());
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        marker.setPosition(new GeoPoint(lat, lng));
        marker.setTitle(title);
        marker.setSnippet(desc);

        if (!MainActivity.appSettings.userType.equals("client")) {
            marker.setInfoWindow(new MarkerInfoWindow(this, R.layout.map_infowindow, mapView));
        } else {
            marker.setInfoWindow(null);
        }

        // Clicks go to MarkerClickListener, unlike the driver listeners on the other overloads.
        marker.setOnMarkerClickListener(new MarkerClickListener(this));
        marker.setDraggable(false);
        marker.setEnabled(true);
        return marker;
    }

    /**
     * Builds a marker with a drawable icon, title and info window and adds it to the map; used for
     * POIs.
     */
    public Marker addMarker(int resourceId, double lat, double lng, String title) {
        Marker marker = new Marker(mapView);
        marker.setId(UUID.randomUUID().toString());
        marker.setIcon(getResources().getDrawable(resourceId));
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        marker.setPosition(new GeoPoint(lat, lng));
        marker.setTitle(title);
        marker.setInfoWindow(new MarkerInfoWindow(this, R.layout.map_infowindow, mapView));
        marker.setDraggable(false);
        marker.setEnabled(true);
        marker.setOnMarkerClickListener(new DriverMarkerClickListenerB(this));
        mapView.getOverlays().add(marker);
        return marker;
    }

    /**
     * Marker with no info window and a custom anchor. The trip end flag passes (0.19, 1.0),
     * placing the point 19% in from the left edge of the icon, on its bottom edge.
     */
    public Marker addMarker(int resourceId, float anchorU, float anchorV, GeoPoint geoPoint) {
        Marker marker = new Marker(mapView);
        marker.setId(UUID.randomUUID().toString());
        marker.setIcon(getResources().getDrawable(resourceId));
        marker.setAnchor(anchorU, anchorV);
        marker.setPosition(geoPoint);
        marker.setInfoWindow(null);
        marker.setDraggable(false);
        marker.setEnabled(true);
        marker.setOnMarkerClickListener(new DriverMarkerClickListenerC(this));
        mapView.getOverlays().add(marker);
        return marker;
    }

    /**
     * Untitled marker anchored at its bottom center with no info window; used for the person
     * marker and the trip start flag.
     */
    public Marker addMarker(int resourceId, GeoPoint geoPoint) {
        Marker marker = new Marker(mapView);
        marker.setId(UUID.randomUUID().toString());
        marker.setIcon(getResources().getDrawable(resourceId));
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        marker.setPosition(geoPoint);
        marker.setInfoWindow(null);
        marker.setDraggable(false);
        marker.setEnabled(true);
        marker.setOnMarkerClickListener(new DriverMarkerClickListenerD(this));
        mapView.getOverlays().add(marker);
        return marker;
    }

    /**
     * Same as the titled marker above but with a ready bitmap as icon and
     * DriverMarkerClickListenerE for clicks.
     */
    public Marker addMarker(Bitmap bitmap, double lat, double lng, String title) {
        Marker marker = new Marker(mapView);
        marker.setId(UUID.randomUUID().toString());
        marker.setIcon(new BitmapDrawable(getResources(), bitmap));
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        marker.setPosition(new GeoPoint(lat, lng));
        marker.setTitle(title);
        marker.setInfoWindow(new MarkerInfoWindow(this, R.layout.map_infowindow, mapView));
        marker.setDraggable(false);
        marker.setEnabled(true);
        marker.setOnMarkerClickListener(new DriverMarkerClickListenerE(this));
        mapView.getOverlays().add(marker);
        return marker;
    }

    /**
     * Adds a circle of radius meters around the point, with the given stroke and fill, to the map
     * and returns it so the caller can remove it later.
     */
    public Polygon addPolygon(double lat, double lng, double radius, int color, int strokeWidth, int fillColor) {
        Polygon polygon = new Polygon(mapView);
        polygon.setId(UUID.randomUUID().toString());
        // Polygon.pointsAsCircle turns the center and radius in meters into a ring of points.
        polygon.setPoints(Polygon.pointsAsCircle(new GeoPoint(lat, lng), radius));
        polygon.setFillColor(fillColor);
        polygon.setStrokeColor(color);
        polygon.setStrokeWidth(strokeWidth);
        polygon.setInfoWindow(null);
        // Without an info window a circle takes no tap: it goes on to the pin below
        polygon.setOnClickListener((p, m, e) -> false);
        mapView.getOverlays().add(polygon);
        return polygon;
    }

    /**
     * Reinitializeaza markerele si porneste procesul de actualizare
     */
    public void refreshData() {
        // Non-client roles need a stored password; without one only a toast is shown.
        if (TextUtils.isEmpty(MainActivity.appSettings.password) && !MainActivity.appSettings.userType.equals("client")) {
            Toast.makeText(getActivity().getApplicationContext(), "Parola de conectare nu este setată", Toast.LENGTH_SHORT).show();
        } else {
            // Clears routes, pending searches, state and markers in one locked block, so readers
            // never see a half-cleared state.
            Lock writeLock = stateWriteLock.writeLock();
            writeLock.lock();

            // sterge toate rutele din harta
            for (int j = orderRouteOverlays.size() - 1; j >= 0; j--) {
                // Keys are order sequence numbers; walking downwards keeps the remaining indices
                // valid while entries are removed.
                Integer id = orderRouteOverlays.keyAt(j);
                if (id != null) {
                    RouteOverlay routeOverlay = (RouteOverlay) orderRouteOverlays.get(id, null);
                    // Only the route polyline is removed here; route markers are Markers, and
                    // clearMapOverlays below removes all of those.
                    if (mapView != null && routeOverlay != null)
                        mapView.getOverlays().remove(routeOverlay.polyline);
                    orderRouteOverlays.remove(id);
                }
            }

            pendingLookup = null;
            // pendingSearch becomes empty rather than null, so onResume sees no pending search.
            pendingSearch = "";
            if (refreshMenuItem != null) refreshMenuItem.setVisible(false);
            try {
                if (currentState != null) currentState.clear();
                if (orderMarkers != null) orderMarkers.clear();
                // Also clears currentState and orderMarkers and ends any trip estimate through
                // updatePersonLocation.
                if (mapView != null) clearMapOverlays();
                selectedMarker = null;
            } catch (Exception e) {
                // A failure here is printed and the lock is still released below.
                System.out.println(e.toString());
            }
            writeLock.unlock();

            final ImageButton imageButton = (ImageButton) rootView.findViewById(R.id.myRefreshButton);
            // Hides the refresh button that startSearch and lookupAddress show.
            imageButton.setVisibility(View.GONE);

            // recreeaza thread-ul de actualizare daca este nevoie
            if (refreshHandler == null || refreshHandler.getLooper() == null || refreshHandler.getLooper().getThread() == null) {
                // A new background thread is made only when the handler or its looper thread is
                // missing, e.g. after onDestroy quit it.
                refreshThread = new HandlerThread("RefreshThread", Process.THREAD_PRIORITY_BACKGROUND);
                refreshThread.start();
                refreshHandler = new Handler(refreshThread.getLooper());
            }
            // removeCallbacks before postDelayed keeps a single queued refresh even after repeated
            // calls.
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler.postDelayed(refreshRunnable, 100L);
        }
    }

    /**
     * Pans with animation and keeps the current zoom.
     */
    public void centerMap(double latitude, double longitude) {
        mapView.getController().animateTo(new GeoPoint(latitude, longitude));
    }

    /**
     * Sets the zoom at once and hands the controller and target point to MapCenterRunnable, which
     * runs 300 ms later on the looper of the calling thread.
     */
    public void centerOn(final double level, final double latitude, final double longitude) {
        final IMapController cnt = mapView.getController();
        final GeoPoint hotpoint = new GeoPoint(latitude, longitude);
        cnt.setZoom(level);
        final Handler h = new Handler();
        h.postDelayed(new MapCenterRunnable(this, cnt, hotpoint), 300L);
    }

    /**
     * Same as centerOn with a level, but takes a GeoPoint and uses MapCenterRunnableB.
     */
    public void zoomAndCenterAt(final double level, GeoPoint hotpoint) {
        final IMapController cnt = mapView.getController();
        cnt.setZoom(level);
        final Handler h = new Handler();
        h.postDelayed(new MapCenterRunnableB(this, cnt, hotpoint), 300L);
    }

    /**
     * Updates the warning menu, the client order button and, for drivers, the station label and
     * the free/busy buttons from a status report, then stores this position for the next call. A
     * failure inside is printed and any write locks taken since entry are released.
     */
    public void updateNavigationState(int dispatcherLevel, double latitude, double longitude, boolean gpsEnabled, boolean networkEnabled, Boolean hasTrip, Boolean canTrip, String stationAddress, boolean canPark, String stationName) {
        boolean tripAllowed = false;
        // Provider "" marks a position built here rather than one from a location provider.
        Location loc = new Location("");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        // Write holds already taken by this thread on entry; the catch block unlocks down to this
        // count, so an exception cannot leave the lock held.
        int heldWrites = ((ReentrantReadWriteLock) stateWriteLock).getWriteHoldCount();

        try {
            Lock writeLock = stateWriteLock.writeLock();
            writeLock.lock();

            // avertizarile pentru sofer
            if (warningMenuItem != null && MainActivity.appSettings.userType.equals("driver")) {
                // Drivers see no warning only when GPS and network are on, the position is
                // non-zero, a driver id is set and dispatcherLevel is not −1.
                if (gpsEnabled && networkEnabled && latitude != 0.0 && longitude != 0.0 && MainActivity.appSettings.driverId.intValue() != 0 && dispatcherLevel != -1) {
                    warningMenuItem.setVisible(false);
                } else {
                    warningMenuItem.setVisible(true);
                    if (warningMenuItem.hasSubMenu()) {
                        MenuItem conn = warningMenuItem.getSubMenu().findItem(R.id.fragment_warning_connection);
                        // Item visibility by cause. Example: GPS off, network on, position
                        // non-zero, driver id 5, level 0 shows the warning with only the server
                        // item.
                        if (conn != null) conn.setVisible(!networkEnabled);
                        MenuItem gps = warningMenuItem.getSubMenu().findItem(R.id.fragment_warning_server);
                        // The item with the server id stands for GPS being off, and appears only
                        // while the network is up.
                        if (gps != null) gps.setVisible(!gpsEnabled && networkEnabled);
                        MenuItem loca = warningMenuItem.getSubMenu().findItem(R.id.fragment_warning_location);
                        if (loca != null) loca.setVisible(!(latitude != 0.0 && longitude != 0.0));
                        MenuItem tag = warningMenuItem.getSubMenu().findItem(R.id.fragment_warning_sofer);
                        if (tag != null) tag.setVisible(MainActivity.appSettings.driverId.intValue() == 0);
                        MenuItem indicativ = warningMenuItem.getSubMenu().findItem(R.id.fragment_warning_alt_sofer);
                        if (indicativ != null) {
                            // The alternate-driver item appears only for a set driver id with
                            // dispatcherLevel −1; with no driver id the driver-id item covers the
                            // case.
                            if (MainActivity.appSettings.driverId.intValue() == 0) {
                                indicativ.setVisible(false);
                            } else {
                                indicativ.setVisible(dispatcherLevel == -1);
                            }
                        }
                    }
                }
            }

            // supervizor sau client
            if (warningMenuItem != null && (MainActivity.appSettings.userType.equals("supervizor") || MainActivity.appSettings.userType.equals("client"))) {
                // For supervisors and clients the warning hides once GPS, network and a non-zero
                // position are all present.
                if (gpsEnabled && networkEnabled && latitude != 0.0 && longitude != 0.0) {
                    warningMenuItem.setVisible(false);
                    // Client order button states: hidden during an active order; "Comandă Taxi"
                    // when nothing is placed and no estimate runs; a blinking start-point hint at
                    // trip step 0; trip details at step 1; a blinking position hint once the
                    // person marker is placed.
                    if (MainActivity.appSettings.userType.equals("client")) {

                        // comanda de taxi activa
                        if (MainActivity.orderTask != null) {
                            Button button = (Button) rootView.findViewById(R.id.myBtnComanda);
                            button.setVisibility(View.GONE);
                            setButtonStyleNormal(button);
                            setViewGone(R.id.cursaDetalii);
                        } else if (!personPlaced) {
                            if (!tripMode) {
                                setViewGone(R.id.cursaDetalii);
                                Button button = (Button) rootView.findViewById(R.id.myBtnComanda);
                                button.setVisibility(View.VISIBLE);
                                button.setText(Html.fromHtml("<big>Comandă Taxi</big>"));
                                setButtonStyleNormal(button);
                            } else if (tripStep == 0) {
                                setViewGone(R.id.cursaDetalii);
                                Button button = (Button) rootView.findViewById(R.id.myBtnComanda);
                                button.setVisibility(View.VISIBLE);
                                button.setText(Html.fromHtml("<small><small>Centrați pe locația de început a cursei<br />Confirmați pentru calcul estimativ cursă</small></small>"));
                                startBlink(button);
                            } else if (tripStep == 1) {
                                Button button = (Button) rootView.findViewById(R.id.myBtnComanda);
                                button.setVisibility(View.GONE);
                                setButtonStyleNormal(button);
                                showViewByIdFast(R.id.cursaDetalii);
                            }
                        } else {
                            setViewGone(R.id.cursaDetalii);
                            Button button = (Button) rootView.findViewById(R.id.myBtnComanda);
                            button.setVisibility(View.VISIBLE);
                            button.setText(Html.fromHtml("<small><small>Poziționați-vă corect mișcând harta<br>Confirmați pentru comandă taxi</small></small>"));
                            startBlink(button);
                        }
                    }
                } else {
                    // Trip details are hidden whenever something is missing, before the button
                    // states are chosen.
                    setViewGone(R.id.cursaDetalii);
                    warningMenuItem.setVisible(true);

                    if (warningMenuItem.hasSubMenu()) {
                        MenuItem conn = warningMenuItem.getSubMenu().findItem(R.id.fragment_warning_connection);
                        if (conn != null) conn.setVisible(!networkEnabled);
                        MenuItem gps = warningMenuItem.getSubMenu().findItem(R.id.fragment_warning_server);
                        if (gps != null) gps.setVisible(!gpsEnabled && networkEnabled);
                        MenuItem loca = warningMenuItem.getSubMenu().findItem(R.id.fragment_warning_location);
                        if (loca != null) {
                            // With a valid position but GPS or network missing, clients get the
                            // same button states as when everything is present.
                            if (latitude != 0.0 && longitude != 0.0) {
                                loca.setVisible(false);
                                if (MainActivity.appSettings.userType.equals("client")) {
                                    if (MainActivity.orderTask != null) {
                                        setViewGone(R.id.cursaDetalii);
                                        Button button = (Button) rootView.findViewById(R.id.myBtnComanda);
                                        button.setVisibility(View.GONE);
                                        setButtonStyleNormal(button);
                                    } else if (!personPlaced) {
                                        if (!tripMode) {
                                            setViewGone(R.id.cursaDetalii);
                                            Button button = (Button) rootView.findViewById(R.id.myBtnComanda);
                                            button.setVisibility(View.VISIBLE);
                                            button.setText(Html.fromHtml("<big>Comandă Taxi</big>"));
                                            setButtonStyleNormal(button);
                                        } else if (tripStep == 0) {
                                            setViewGone(R.id.cursaDetalii);
                                            Button button = (Button) rootView.findViewById(R.id.myBtnComanda);
                                            button.setVisibility(View.VISIBLE);
                                            button.setText(Html.fromHtml("<small><small>Centrați pe locația de început a cursei<br />Confirmați pentru calcul estimativ cursă</small></small>"));
                                            startBlink(button);
                                        } else if (tripStep == 1) {
                                            Button button = (Button) rootView.findViewById(R.id.myBtnComanda);
                                            button.setVisibility(View.GONE);
                                            setButtonStyleNormal(button);
                                            showViewByIdFast(R.id.cursaDetalii);
                                        }
                                    } else {
                                        Button button = (Button) rootView.findViewById(R.id.myBtnComanda);
                                        button.setVisibility(View.VISIBLE);
                                        button.setText(Html.fromHtml("<small><small>Poziționați-vă corect mișcând harta<br>Confirmați pentru comandă taxi</small></small>"));
                                        startBlink(button);
                                    }
                                }
                            } else {
                                // With no position the personPlaced test is left out, so tripMode
                                // alone decides the button.
                                loca.setVisible(true);
                                if (MainActivity.appSettings.userType.equals("client")) {
                                    if (MainActivity.orderTask != null) {
                                        setViewGone(R.id.cursaDetalii);
                                        Button button = (Button) rootView.findViewById(R.id.myBtnComanda);
                                        button.setVisibility(View.GONE);
                                        setButtonStyleNormal(button);
                                    } else if (!tripMode) {
                                        setViewGone(R.id.cursaDetalii);
                                        Button button = (Button) rootView.findViewById(R.id.myBtnComanda);
                                        button.setVisibility(View.VISIBLE);
                                        button.setText(Html.fromHtml("<big>Comandă Taxi</big>"));
                                        setButtonStyleNormal(button);
                                    } else if (tripStep == 0) {
                                        setViewGone(R.id.cursaDetalii);
                                        Button button = (Button) rootView.findViewById(R.id.myBtnComanda);
                                        button.setVisibility(View.VISIBLE);
                                        button.setText(Html.fromHtml("<small><small>Centrați pe locația de început a cursei<br />Confirmați pentru calcul estimativ cursă</small></small>"));
                                        startBlink(button);
                                    } else if (tripStep == 1) {
                                        Button button = (Button) rootView.findViewById(R.id.myBtnComanda);
                                        button.setVisibility(View.GONE);
                                        setButtonStyleNormal(button);
                                        showViewByIdFast(R.id.cursaDetalii);
                                    }
                                }
                            }
                        }
                        // Driver-specific items never apply to supervisors and clients.
                        MenuItem tag = warningMenuItem.getSubMenu().findItem(R.id.fragment_warning_sofer);
                        if (tag != null) tag.setVisible(false);
                        MenuItem indicativ = warningMenuItem.getSubMenu().findItem(R.id.fragment_warning_alt_sofer);
                        if (indicativ != null) indicativ.setVisible(false);
                    }
                }
            }
            // The driver section below runs without the lock, except for the short read of
            // tileInverted.
            writeLock.unlock();

            if (MainActivity.appSettings.userType.equals("driver")) {
                boolean valid;
                // With GPS on, the report's hasTrip and canTrip decide, and null counts as false.
                if (gpsEnabled) {
                    valid = hasTrip == null ? false : hasTrip.booleanValue();
                    tripAllowed = canTrip == null ? false : canTrip.booleanValue();
                } else if (loc.distanceTo(lastReportedLocation) < 25.0F) {
                    // With GPS off the position counts as valid only when it lies within 25 m of
                    // the previous report, and the station text is dropped.
                    valid = true;
                    stationAddress = null;
                } else {
                    stationAddress = null;
                    valid = false;
                }

                // No station: the label is hidden, and the station button is shown only for a
                // valid position with cached rates and canPark.
                if (TextUtils.isEmpty(stationAddress)) {
                    hideViewById(R.id.textStatie);
                    if (valid) {
                        if (MainActivity.cachedSkin != null && MainActivity.cachedSkin.rates != null && MainActivity.cachedSkin.rates.size() > 0 && canPark) {
                            showViewById(R.id.btnStatie);
                        }
                    } else {
                        // An invalid position hides the station button; a valid one without rates
                        // or canPark leaves it as it was.
                        hideViewById(R.id.btnStatie);
                    }
                } else {
                    if (TextUtils.isEmpty(stationName)) {
                        setTextIfNotEmpty(R.id.textStatie, "Stația - " + stationAddress);
                    } else {
                        // Spaces around the list let the replace match the call sign as a whole
                        // word. List "12 15 7" with call sign 15 becomes " 12" + the highlighted "
                        // 15 " + "7 ", while "115" would not match.
                        String text = " " + stationName + " ";
                        if (MainActivity.appSettings.callSign != null) {
                            String indicativ = MainActivity.appSettings.callSign.toString();
                            String color = "#022BBC";
                            if (mapView != null) {
                                // tileInverted is read under the lock; on inverted tiles a lighter
                                // color is used for the highlight.
                                writeLock.lock();
                                Boolean htv = tileInverted;
                                writeLock.unlock();

                                // culoare mai deschisa pentru harta inversata
                                if (htv) {
                                    color = "#8CB5FF";
                                }
                            }
                            setHtmlText(R.id.textStatie, "Stația - " + stationAddress + "<br />( " + text.replace(" " + indicativ + " ", "<big><font color='" + color + "'> " + indicativ + " </font></big>") + " )");
                        } else {
                            // Without a call sign the station list is shown as plain text on a
                            // second line.
                            setTextIfNotEmpty(R.id.textStatie, "Stația - " + stationAddress + "\r\n( " + stationName + " )");
                        }
                    }

                    // The label is refreshed, the station button hidden and the label shown, in
                    // that order.
                    refreshDrawableById(R.id.textStatie);
                    hideViewById(R.id.btnStatie);
                    showViewById(R.id.textStatie);
                }

                // butoanele de stare
                Button libere = (Button) rootView.findViewById(R.id.btnLiber);
                Button ocupat = (Button) rootView.findViewById(R.id.btnOcupat);

                // No canTrip value leaves both buttons neutral. false marks the busy button red,
                // true marks the free button green.
                if (canTrip == null) {
                    libere.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_map));
                    ocupat.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_map));
                } else if (!tripAllowed) {
                    libere.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_map));
                    ocupat.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_red));
                } else {
                    libere.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
                    ocupat.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_map));
                }
                libere.refreshDrawableState();
                ocupat.refreshDrawableState();
            } else {
                setViewGone(R.id.textStatie);
                setViewGone(R.id.btnStatie);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            // Releases only the write holds taken since entry.
            while (((ReentrantReadWriteLock) stateWriteLock).getWriteHoldCount() > heldWrites)
                stateWriteLock.writeLock().unlock();
        }
        Lock writeLock = stateWriteLock.writeLock();
        writeLock.lock();
        // Stored under the lock; the next call measures the 25 m rule against this position.
        lastReportedLocation = loc;
        writeLock.unlock();
    }

    /**
     * Sets the stars of a RatingBar found by id; the cast throws if the view is another type.
     */
    public final void setRatingBarValue(int viewId, float value) {
        RatingBar rating = (RatingBar) findView(viewId);
        rating.setRating(value);
    }

    protected void setButtonVisibility(int id, int mode) {
        Button button = (Button) findView(id);
        button.setVisibility(mode);
    }

    public final void setTextViewText(int viewId, String value) {
        TextView txt = (TextView) findView(viewId);
        txt.setText(value);
    }

    /**
     * Asks to confirm a task. "Da" passes id and time to SendTaskClickListener; "Nu" goes to
     * CancelDialogClickListener.
     */
    public void showTaskDialog(final int id, final String address, final int time) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        // address is used as the format string itself, so a '%' in it is read as a format
        // specifier.
        alertDialog.setMessage(String.format(address)).setPositiveButton("Da", new SendTaskClickListener(this, id, time)).setNegativeButton("Nu", new CancelDialogClickListener(this)).setTitle(getResources().getString(R.string.app_name));
        AlertDialog alert = alertDialog.create();
        alert.show();
        MainActivity.applyDialogStyle(getActivity(), alert);
    }

    /**
     * Lets the user pick the minutes until pickup; nothing opens when planned is empty.
     */
    public void showTimeDialog(final int id, final String planned, final String name) {
        if (!TextUtils.isEmpty(planned)) {
            // Offered delays in minutes; OrderConfirmListener receives the same array so the
            // chosen index maps back to its value.
            final String[] items = new String[]{"1", "2", "3", "4", "5", "6", "8", "10", "15", "20", "30", "60", "90", "120", "180", "240"};
            final MapListAdapter adapter = new MapListAdapter(this, getActivity(), R.layout.dialog_list_item, items);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            AlertDialog alert;
            alertDialog.setTitle("Selectați timpul necesar până la preluarea clientului");
            alertDialog.setAdapter(adapter, new OrderConfirmListener(this, items, planned, id, name));
            alert = alertDialog.create();
            alert.show();
            MainActivity.applyDialogStyle(getActivity(), alert);
        }
    }

    /**
     * Two-line button text, e.g. tags "b"/"small", texts "LIBER"/"5 min" and color "#fff" give a
     * bold white "LIBER" over a small white " 5 min".
     */
    protected void setButtonHtml(int viewId, String tag1, String text1, String tag2, String text2, String color) {
        Button button = (Button) findView(viewId);
        button.setText(Html.fromHtml("<" + tag1 + "><font color='" + color + "'>" + text1 + "</font></" + tag1 + "><br /><" + tag2 + "><font color='" + color + "'> " + text2 + "</font></" + tag2 + ">"));
    }

    /**
     * From Honeycomb on, AsyncTask.execute runs tasks one after another on a serial executor;
     * executeOnExecutor with THREAD_POOL_EXECUTOR lets this lookup run alongside other tasks. The
     * same pattern recurs for the other tasks below.
     */
    @SuppressLint("NewApi")
    public void lookupDriver(int vehicleId, short floodFlag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DriverLookupTask(this, vehicleId, floodFlag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new DriverLookupTask(this, vehicleId, floodFlag).execute();
        }
    }

    // activeaza/dezactiveaza butonul
    protected void setButtonEnabled(int id, boolean value) {
        // Enables or disables a button found by id.
        Button button = (Button) findView(id);
        button.setEnabled(value);
    }

    /**
     * Incearca activarea GPS-ului si verifica disponibilitatea locatiei
     */
    public void requestGpsFix(Context context) {
        try {
            Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
            intent.putExtra("enabled", true);
            context.sendBroadcast(intent);
            String provider = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (!provider.contains("gps")) { // GPS-ul este dezactivat
                final Intent poke = new Intent();
                poke.setClassName("com.android.settings",
                        "com.android.settings.widget.SettingsAppWidgetProvider");
                poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
                poke.setData(Uri.parse("custom:3"));
                context.sendBroadcast(poke);
            }
        } catch (Exception e) {
        }

        // After the attempt above, whose exceptions are ignored so this check always runs, a
        // disabled location service opens the settings dialog and a missing or zero fix shows a
        // toast.
        GPSTracker gps = new GPSTracker(context, false);
        Location location = gps.getLocation();
        if (!gps.canGetLocation()) showLocationDisabledDialog(context);
        else {
            if (location == null || gps.getLatitude() == 0.0 || gps.getLongitude() == 0.0)
                Toast.makeText(context, "Locația dumneavoastră nu a putut fi încă determinată de dispozitiv", Toast.LENGTH_LONG).show();
        }
        // Stops the tracker's updates, since it was only needed for this one check.
        gps.stopListening();
    }

    @SuppressLint("InflateParams")
    public void showAddPoiDialog(Location loc) {
        // longPressHelper calls this for supervisors in POI mode; without a stored password only a
        // toast is shown.
        if (TextUtils.isEmpty(MainActivity.appSettings.password)) {
            Toast.makeText(getActivity().getApplicationContext(), "Parola de conectare nu este setată", Toast.LENGTH_SHORT).show();
        } else {
            poiName = null;
            poiAddress = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.app_name)).setCancelable(true);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_add_poi, null);
            builder.setView(dialogView);
            // A null listener is set first so the positive button exists; the real listener is
            // attached after show().
            builder.setPositiveButton("Adaugă POI", null);
            builder.setNegativeButton("Anulare", new CancelClickListener2(this));
            AlertDialog alert = builder.create();
            alert.show();
            alert.setCanceledOnTouchOutside(true);

            // alegerea categoriei POI
            ImageButton btnIcon = (ImageButton) dialogView.findViewById(R.id.tipPOI);
            // The category button gets the dialog so it can hide it while the category grid is
            // open.
            btnIcon.setOnClickListener(new DialogHideClickListener(this, alert));

            // butonul pozitiv nu inchide automat dialogul
            Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            // getButton returns the button only after show(); replacing its listener keeps the
            // dialog open when validation fails.
            b.setOnClickListener(new PoiSubmitClickListener(this, dialogView, alert, loc));

            // categoria nu se editeaza de la tastatura
            EditText categEdit = (EditText) dialogView.findViewById(R.id.categorie);
            // The category field is filled only through the picker.
            categEdit.setKeyListener(null);

            MainActivity.applyDialogStyle(getActivity(), alert);
        }
    }

    /**
     * Solicita POI-urile din jurul unei locatii
     */
    @SuppressLint("NewApi")
    public void loadPoisNear(Location loc, String category) {
        // Requests POIs near loc for a category; nothing happens without a location or while a
        // search is running.
        if (loc == null) return;

        Lock readLock = searchLock.readLock();
        readLock.lock();
        // The check and the start are not atomic; the lock only makes the read of searchInProgress
        // consistent.
        if (searchInProgress) {
            readLock.unlock();
        } else {
            readLock.unlock();

            // salveaza parametrii ultimei cereri
            lastRequestLocation = loc;
            // Remembered so that onMapCenterChanged can repeat the same query around the new
            // center.
            lastQueryText = category;
            lastQueryFromLocation = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new PoiLoadTask(this, getActivity().getApplicationContext(), loc, category).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new PoiLoadTask(this, getActivity().getApplicationContext(), loc, category).execute();
            }
        }
    }

    /**
     * Animatia de afisare a unei vizualizari
     */
    public void animateShow(final View view) {
        view.clearAnimation();
        // Fade-in and scale-up together over 300 ms, growing from the view's right edge and
        // vertical middle.
        AnimationSet set = new AnimationSet(false);
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
        alpha.setDuration(300L);
        set.addAnimation(alpha);
        ScaleAnimation scale = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F);
        scale.setDuration(300L);
        set.addAnimation(scale);
        view.startAnimation(set);
    }

    /**
     * Arata o vizualizare
     */
    public void showView(final View v, boolean animated) {
        // Visibility changes and animation happen only when the view is not already visible, so
        // repeated calls do not restart the animation.
        if (v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
            if (animated) animateShow(v);
        }
    }

    /**
     * Animatie de clipire pentru buton
     */
    @SuppressLint("NewApi")
    public void startBlink(Button view) {
        // Fades between full and 30% opacity every 500 ms, reversing each time;
        // setButtonStyleNormal stops it with clearAnimation.
        blinkAnimation = new AlphaAnimation(1.0F, 0.3F);
        blinkAnimation.setDuration(500L);
        blinkAnimation.setInterpolator(new LinearInterpolator());

        // repetare infinita
        blinkAnimation.setRepeatCount(-1);
        // With REVERSE each repeat plays backwards, so the opacity swings 1.0 → 0.3 → 1.0.
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(blinkAnimation);
    }

    public void cancelNotification(Integer value) {
        // A null id cancels nothing.
        if (value != null) {
            NotificationManager notificationManager = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(value.intValue());
        }
    }

    /**
     * Porneste cautarea dupa textul introdus
     */
    public void startSearch(String address) {
        // Starts a refresh for the search text: POI markers are cleared, the text is stored as
        // pendingSearch so onResume can replay it, the progress indicator is shown and the refresh
        // is posted.
        if (TextUtils.isEmpty(MainActivity.appSettings.password) && !MainActivity.appSettings.userType.equals("client")) {
            Toast.makeText(getActivity().getApplicationContext(), "Parola de conectare nu este setată", Toast.LENGTH_SHORT).show();
        } else {
            clearPoiMarkers();
            Lock writeLock = stateWriteLock.writeLock();
            writeLock.lock();
            pendingLookup = null;
            pendingSearch = address;
            // The first result of this search will be fitted to the screen.
            autoZoomPending = true;
            if (refreshMenuItem != null) {
                refreshMenuItem.setVisible(true);
                // The progress action view replaces the icon until the item is hidden again.
                MenuItemCompat.setActionView(refreshMenuItem, R.layout.actionbar_progress);
            }
            selectedMarker = null;
            writeLock.unlock();

            final ImageButton imageButton = (ImageButton) rootView.findViewById(R.id.myRefreshButton);
            // Makes the refresh button visible; refreshData hides it again.
            imageButton.setVisibility(View.VISIBLE);

            // recreeaza thread-ul de actualizare daca este nevoie
            if (refreshHandler == null || refreshHandler.getLooper() == null || refreshHandler.getLooper().getThread() == null) {
                refreshThread = new HandlerThread("RefreshThread", Process.THREAD_PRIORITY_BACKGROUND);
                refreshThread.start();
                refreshHandler = new Handler(refreshThread.getLooper());
            }
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler.postDelayed(refreshRunnable, 100L);
        }
    }

    @SuppressLint("NewApi")
    public void removeOrder(String id, int status) {
        // Starts OrderRemovalTask for the id and status unless a refresh is busy, in which case
        // the request is dropped.
        if (TextUtils.isEmpty(MainActivity.appSettings.password) && !MainActivity.appSettings.userType.equals("client")) {
            Toast.makeText(getActivity().getApplicationContext(), "Parola de conectare nu este setată", Toast.LENGTH_SHORT).show();
        } else {
            Lock readLock = stateWriteLock.readLock();
            readLock.lock();
            if (refreshBusy) {
                readLock.unlock();
            } else {
                readLock.unlock();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new OrderRemovalTask(this, id, status).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new OrderRemovalTask(this, id, status).execute();
                }
            }
        }
    }

    /**
     * Starts a refresh for an address lookup. The name, indicator and label are kept in
     * pendingLookup, and onResume passes them back here with saveMode true. Empty address or null
     * indicator shows "Adresa este incompletă".
     */
    public void lookupAddress(final String address, final Short resultLimit, final String keyword, boolean saveMode) {
        if (TextUtils.isEmpty(MainActivity.appSettings.password) && !MainActivity.appSettings.userType.equals("client")) {
            Toast.makeText(getActivity().getApplicationContext(), "Parola de conectare nu este setată", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(address) && resultLimit != null) {
            clearPoiMarkers();
            Lock writeLock = stateWriteLock.writeLock();
            writeLock.lock();
            pendingSearch = "";
            // Setting pendingLookup also enables singleTapConfirmedHelper's offer to associate a
            // tapped point with this address.
            pendingLookup = new ContactInfo(new LocalDatabase(), address, resultLimit, keyword);
            // Only lookups with saveMode true get the automatic fit of their first result.
            autoZoomPending = saveMode;
            if (refreshMenuItem != null) {
                refreshMenuItem.setVisible(true);
                MenuItemCompat.setActionView(refreshMenuItem, R.layout.actionbar_progress);
            }
            selectedMarker = null;
            writeLock.unlock();

            final ImageButton imageButton = (ImageButton) rootView.findViewById(R.id.myRefreshButton);
            imageButton.setVisibility(View.VISIBLE);

            // recreeaza thread-ul de actualizare daca este nevoie
            if (refreshHandler == null || refreshHandler.getLooper() == null || refreshHandler.getLooper().getThread() == null) {
                refreshThread = new HandlerThread("RefreshThread", Process.THREAD_PRIORITY_BACKGROUND);
                refreshThread.start();
                refreshHandler = new Handler(refreshThread.getLooper());
            }
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler.postDelayed(refreshRunnable, 100L);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Adresa este incompletă", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adauga un POI
     */
    @SuppressLint("NewApi")
    public void submitPoi(String iconType, String markerIcon, String category, String person, String contactNumber, Location loc) {
        // All three names, a location and non-zero coordinates are required; otherwise nothing
        // happens and no message is shown.
        if (!TextUtils.isEmpty(iconType) && !TextUtils.isEmpty(markerIcon) && !TextUtils.isEmpty(category) && loc != null && loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
            Lock readLock = searchLock.readLock();
            readLock.lock();
            if (refreshBusy) {
                readLock.unlock();
            } else {
                readLock.unlock();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new PoiMarkerTask(this, poiName, poiAddress, category, person, contactNumber, loc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new PoiMarkerTask(this, poiName, poiAddress, category, person, contactNumber, loc).execute();
                }
            }
        }
    }

    /**
     * Solicita POI-urile din zona vizibila a hartii
     */
    @SuppressLint("NewApi")
    public void loadPoisInBox(BoundingBox boundingBox, String category) {
        // Same as loadPoisNear but for the visible box; lastQueryFromLocation false makes map
        // moves requery by box.
        if (boundingBox == null) return;

        Lock readLock = searchLock.readLock();
        readLock.lock();
        if (searchInProgress) {
            readLock.unlock();
        } else {
            readLock.unlock();

            // salveaza parametrii ultimei cereri
            lastBoundingBox = boundingBox;
            lastQueryText = category;
            lastQueryFromLocation = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new PoiLoadTask(this, boundingBox, category).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new PoiLoadTask(this, boundingBox, category).execute();
            }
        }
    }

    /**
     * Places or moves the person marker to location, marks it placed and zooms to level 18 there;
     * without a map nothing changes.
     */
    public void placePersonMarker(GeoPoint location) {
        if (mapView != null) {
            personPlaced = true;
            // A static marker may already be gone from the overlays after onPause, so it is reused
            // only while it is still on the map.
            if (personMarker != null && isMarkerOnMap(personMarker)) {
                personMarker.setPosition(location);
            } else {
                personMarker = addMarker(R.drawable.pin_person, location);
            }
            animateCenterZoom(18.0, location.getLatitude(), location.getLongitude());
        }
    }

    @SuppressLint("NewApi")
    public void locateAddress(GeoPoint geoPoint, String address) {
        // Starts reverse geocoding of the point unless a refresh is busy.
        Lock readLock = geocodeLock.readLock();
        readLock.lock();
        if (refreshBusy) {
            readLock.unlock();
        } else {
            readLock.unlock();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new LocationAddressTask(this, geoPoint, address).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new LocationAddressTask(this, geoPoint, address).execute();
            }
        }
    }

    @SuppressLint("InflateParams")
    public void showQuickOrderDialog(final GeoPoint pickup, final String sTitle, final String sDetail, final Integer aux, final String defaultDetail, final boolean reverseGeocode) {
        // Manual orders need a street in sDetail. Orders from the map need a title or detail and a
        // non-zero pickup point.
        if (!reverseGeocode) {
            if (TextUtils.isEmpty(sDetail)) {
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Stradă invalidă", Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        } else {
            if ((TextUtils.isEmpty(sTitle) && TextUtils.isEmpty(sDetail)) || pickup == null || pickup.getLatitude() == 0.0 || pickup.getLongitude() == 0.0) {
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Locație invalidă. Poziționați-vă pe cea mai apropiată stradă și apoi reveniți", Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.app_name));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_comanda_rapida, null);
        builder.setView(dialogView);

        // adresa comenzii
        TextView tv = (TextView) dialogView.findViewById(R.id.adresa);
        // With a number, e.g. "Iași", "Str. Mare", 12, the text is "Iași - Str. Mare, 12" and the
        // number field is hidden because it is already known.
        if (aux != null) {
            tv.setText(String.format("%s - %s, %d", sTitle, sDetail, aux));
            LinearLayout nrL = (LinearLayout) dialogView.findViewById(R.id.numar_layout);
            nrL.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(sTitle)) {
            if (!TextUtils.isEmpty(sDetail)) {
                tv.setText(String.format("%s - %s", sTitle, sDetail));
            } else {
                tv.setText(String.format("%s", sTitle));
            }
        } else {
            if (!TextUtils.isEmpty(sDetail)) {
                tv.setText(String.format("%s", sDetail));
            } else {
                // With neither title nor detail the address shows "-".
                tv.setText(String.format("-"));
            }
        }

        // detaliile comenzii
        EditText detaliuVolanEdit = (EditText) dialogView.findViewById(R.id.detalii);
        // Focus listeners on the text fields hand focus changes to this fragment's listeners.
        detaliuVolanEdit.setOnFocusChangeListener(new FocusHideKeyboardListener(this));
        if (!TextUtils.isEmpty(defaultDetail)) {
            detaliuVolanEdit.setText(defaultDetail);
        }

        // completeaza automat numele clientului
        EditText numeEdit = (EditText) dialogView.findViewById(R.id.nume);
        numeEdit.setOnFocusChangeListener(new FocusHideKeyboardListener2(this));
        // The client name is prefilled from the settings when one is stored.
        if ((MainActivity.appSettings.fullName != null) && !TextUtils.isEmpty(MainActivity.appSettings.fullName)) {
            numeEdit.setText(MainActivity.appSettings.fullName);
        }

        // The order listener receives the dialog view and every address part, so it reads the
        // fields when pressed.
        builder.setPositiveButton("Comandă taxi", new CreateCommandClickListener(this, dialogView, aux, sTitle, sDetail, reverseGeocode, pickup));
        builder.setNegativeButton("Renunță", new ClearDetailsClickListener(this, dialogView));
        AlertDialog alert = builder.create();
        alert.setOnDismissListener(new DialogDismissListener(this));
        // Outside taps do not close the dialog, but the back key does.
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(true);
        alert.show();

        MainActivity.applyDialogStyle(getActivity(), alert);
    }

    /**
     * Estimarea cursei intre 2 locatii
     */
    @SuppressLint("NewApi")
    void startCourseRoute(GeoPoint startPoint, GeoPoint endPoint) {
        // Starts the route and price estimate between the two points unless a refresh is busy;
        // called on each map move at trip step 1.
        Lock readLock = geocodeLock.readLock();
        readLock.lock();
        if (refreshBusy) {
            readLock.unlock();
        } else {
            readLock.unlock();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new CourseRouteTask(this, startPoint, endPoint).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new CourseRouteTask(this, startPoint, endPoint).execute();
            }
        }
    }

    /**
     * Clears the selection and closes the window. A supervisor then gets an offer to delete the
     * POI, and a station marker an offer to delete or associate the location; anything else stops
     * there.
     */
    public void onInfoWindowSelected(final Marker marker) {
        Lock writeLock = stateWriteLock.writeLock();
        writeLock.lock();
        selectedMarker = null;
        writeLock.unlock();
        marker.closeInfoWindow();

        setViewGone(R.id.sofer_layout);
        if (MainActivity.appSettings.userType.equals("driver")) {
            showViewByIdFast(R.id.tableRowIndicativ);
        }

        // supervizorul poate sterge un POI
        Place poi = (Place) poiMarkersById.get(marker.getId());
        // Only supervisors may delete a POI; for other roles a POI selection only closes the
        // window.
        if (poi != null && MainActivity.appSettings.userType.equals("supervizor")) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(String.format("Doriți să ștergeți POI-ul %s", poi.getName())).setPositiveButton("Da", new NumberInputConfirmListener(this, poi)).setNegativeButton("Nu", new DismissClickListener2(this)).setTitle(getResources().getString(R.string.app_name));
            AlertDialog alert = dialog.create();
            alert.show();
            MainActivity.applyDialogStyle(getActivity(), alert);
        }

        final Vehicle vehicle = (Vehicle) orderMarkers.get(marker.getId());
        if (vehicle != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            String text;
            // Status 1 offers to delete the location near the station, status 2 to associate it
            // with the address in driverName; any other status returns without a dialog.
            if (vehicle.status == 1)
                text = String.format("Doriți să ștergeți locația selectată din jurul stației %s?", vehicle.driverName);
            else if (vehicle.status == 2)
                text = String.format("Doriți să asociați locația selectată la adresa\n%s?", vehicle.driverName);
            else return;

            dialog.setMessage(text).setPositiveButton("Da", new ItemActionClickListener(this, vehicle)).setNegativeButton("Nu", new DismissClickListener3(this)).setTitle(getResources().getString(R.string.app_name));
            AlertDialog alert = dialog.create();
            alert.show();
            MainActivity.applyDialogStyle(getActivity(), alert);
        }
    }

    /**
     * Asociaza locatia pentru contactul curent.
     */
    @SuppressLint("NewApi")
    public void associateAddress(ContactInfo contact, double latitude, double longitude) {
        // Starts AssociateAddressTask for the contact and point, after the password check and
        // unless a refresh is busy.
        if (TextUtils.isEmpty(MainActivity.appSettings.password) && !MainActivity.appSettings.userType.equals("client")) {
            Toast.makeText(getActivity().getApplicationContext(), "Parola de conectare nu este setată", Toast.LENGTH_SHORT).show();
        } else {
            Lock readLock = stateWriteLock.readLock();
            readLock.lock();
            if (refreshBusy) {
                readLock.unlock();
            } else {
                readLock.unlock();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new AssociateAddressTask(this, contact, latitude, longitude).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new AssociateAddressTask(this, contact, latitude, longitude).execute();
                }
            }
        }
    }

    /**
     * Posts a notification for an order that left the list, opening MainActivity on the order
     * history with the order's sequence and code as extras. Using the same id again replaces the
     * earlier notification.
     */
    public void showMissedCallNotification(AddressEntry addressEntry, final int notificationId, String comment) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity()).setSmallIcon(R.drawable.notificare);
        // An empty comment means a missed order and also shows a toast; otherwise the title names
        // the dispatcher action, e.g. "Comandă anulată de dispecer".
        if (TextUtils.isEmpty(comment)) {
            mBuilder.setContentTitle("Comandă pierdută");
            Toast toast = Toast.makeText(getActivity(), "Comandă pierdută", Toast.LENGTH_LONG);
            toast.show();
        } else {
            mBuilder.setContentTitle(String.format("Comandă %s de dispecer", comment));
        }
        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        // Auto-cancel removes the notification once it is tapped.
        mBuilder.setAutoCancel(true);

        // intent-ul deschis la apasarea notificarii
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // The extras tell MainActivity to open the order history for this order.
        intent.putExtra("tip", "istoricPreluareApel");
        intent.putExtra("id", addressEntry.sequence);
        intent.putExtra("dataOra", addressEntry.code);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notification id is the request code, so each order keeps its own PendingIntent and
        // extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getActivity(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        // The one-line text is added only above API 16; the inbox lines below carry the same data.
        if (Build.VERSION.SDK_INT > 16) {
            mBuilder.setContentText(String.format("Data: %s, Adresa: strada %s, nr. %d", addressEntry.code, addressEntry.origin, addressEntry.zone));
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(mBuilder);
        if (TextUtils.isEmpty(comment)) {
            inboxStyle.setSummaryText("Ați primit comanda, dar nu ați preluat-o în timp util");
        } else {
            inboxStyle.setSummaryText("Comanda a fost preluată de către dispecer");
        }
        inboxStyle.addLine(String.format("Data: %s", addressEntry.code));
        inboxStyle.addLine(String.format("Adresa: strada %s, nr. %d", addressEntry.origin, addressEntry.zone));

        mBuilder.setStyle(inboxStyle);

        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts the notification built through the inbox style.
        notificationManager.notify(notificationId, inboxStyle.build());
    }

    @SuppressLint("NewApi")
    public void removeVehicleMarker(Vehicle vehicle) {
        // Starts OrderRemovalTask for the vehicle after the password check and unless a refresh is
        // busy.
        if (TextUtils.isEmpty(MainActivity.appSettings.password) && !MainActivity.appSettings.userType.equals("client")) {
            Toast.makeText(getActivity().getApplicationContext(), "Parola de conectare nu este setată", Toast.LENGTH_SHORT).show();
        } else {
            Lock readLock = stateWriteLock.readLock();
            readLock.lock();
            if (refreshBusy) {
                readLock.unlock();
            } else {
                readLock.unlock();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new OrderRemovalTask(this, vehicle).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new OrderRemovalTask(this, vehicle).execute();
                }
            }
        }
    }

    /**
     * checkLayout true reads the panic layout's visibility; false reads panicActive under its
     * lock. The two can differ while the request is in progress.
     */
    public boolean isPanicActive(boolean checkLayout) {
        boolean result;
        if (checkLayout) {
            result = ((LinearLayout) rootView.findViewById(R.id.panicLayout)).getVisibility() == View.VISIBLE;
        } else {
            Lock writeLock = panicWriteLock.writeLock();
            writeLock.lock();
            result = panicActive;
            writeLock.unlock();
        }
        return result;
    }

    public final String getViewText(int viewId) {
        TextView txt = (TextView) findView(viewId);
        return txt.getText().toString();
    }

    /**
     * Ends a placed person position: the marker goes back to the current GPS fix, or is removed
     * when there is none.
     */
    public void stopTripEstimate() {
        if (personPlaced) {
            // Tracker only for this one reading; it is stopped right after.
            GPSTracker gps = new GPSTracker(getActivity().getApplicationContext(), true);
            Location location = gps.getLocation();
            gps.stopListening();
            // Cleared before the map check, so the placed state ends even without a map.
            personPlaced = false;
            if (mapView == null) return;
            if (location == null) {
                if (personMarker != null) {
                    mapView.getOverlays().remove(personMarker);
                    personMarker = null;
                }
            } else {
                if (personMarker != null && isMarkerOnMap(personMarker)) {
                    personMarker.setPosition(new GeoPoint(location.getLatitude(), location.getLongitude()));
                } else {
                    personMarker = addMarker(R.drawable.pin_person, new GeoPoint(location.getLatitude(), location.getLongitude()));
                }
                centerMap(location.getLatitude(), location.getLongitude());
            }
        }
    }

    /**
     * Same animated pan as centerMap.
     */
    public void animateCenter(double latitude, double longitude) {
        mapView.getController().animateTo(new GeoPoint(latitude, longitude));
    }

    /**
     * Sets the zoom at once and posts MapAnimateRunnable with the controller and point, to run 300
     * ms later on the calling thread's looper.
     */
    public void animateCenterZoom(final double level, final double latitude, final double longitude) {
        final IMapController cnt = mapView.getController();
        final GeoPoint hotpoint = new GeoPoint(latitude, longitude);
        cnt.setZoom(level);
        new Handler().postDelayed(new MapAnimateRunnable(this, cnt, hotpoint), 300L);
    }

    /**
     * GeoPoint form of animateCenterZoom, using MapAnimateRunnableB.
     */
    public void animateCenterZoomAt(final double level, GeoPoint hotpoint) {
        final IMapController cnt = mapView.getController();
        cnt.setZoom(level);
        new Handler().postDelayed(new MapAnimateRunnableB(this, cnt, hotpoint), 300L);
    }

    protected void setButtonTextColor(int id, int color) {
        Button button = (Button) findView(id);
        button.setTextColor(color);
    }

    /**
     * An empty value leaves the previous text in place.
     */
    public void setTextIfNotEmpty(int viewId, String value) {
        if (!TextUtils.isEmpty(value)) {
            TextView txt = (TextView) findView(viewId);
            txt.setText(value);
        }
    }

    /**
     * Offers the location settings; "Da" goes to LocationSettingsClickListener and "Nu" to
     * CancelCommandClickListener.
     */
    public void showLocationDisabledDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Funcția de localizare a dispozitivului dumneavoastră este dezactivată.\nActivați funcția de localizare a dispozitivului (minimum localizarea prin intermediul rețelei de telefonie)?")
                .setCancelable(true).setPositiveButton("Da", new LocationSettingsClickListener(this, context))
                .setNegativeButton("Nu", new CancelCommandClickListener(this));
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
        MainActivity.applyDialogStyle(context.getApplicationContext(), alert);
    }

    /**
     * Animatia de ascundere a unei vizualizari
     */
    public void animateHide(final View view) {
        // Mirror of animateShow: fades out and shrinks toward the right edge over 300 ms.
        view.clearAnimation();
        AnimationSet set = new AnimationSet(false);
        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
        alpha.setDuration(300L);
        set.addAnimation(alpha);
        ScaleAnimation scale = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F);
        scale.setDuration(300L);
        set.addAnimation(scale);
        view.startAnimation(set);
    }

    /**
     * Ascunde o vizualizare
     */
    public void hideView(final View v, boolean animated) {
        // The view is set GONE before the animation starts; nothing happens if it is already gone.
        if (v.getVisibility() != View.GONE) {
            v.setVisibility(View.GONE);
            if (animated) animateHide(v);
        }
    }

    // opreste clipirea butonului si reface culoarea textului
    @SuppressLint("NewApi")
    public void setButtonStyleNormal(Button button) {
        // Stops the blink from startBlink and restores the yellow button text.
        button.clearAnimation();
        button.setTextColor(getResources().getColor(R.color.btn_yellow_text));
    }

    @SuppressLint("NewApi")
    public void deletePoi(Integer poiId) {
        if (poiId != null && poiId.intValue() > 0) {
            Lock readLock = searchLock.readLock();
            readLock.lock();
            if (refreshBusy) {
                readLock.unlock();
            } else {
                readLock.unlock();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new PoiMarkerTask(this, poiId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new PoiMarkerTask(this, poiId).execute();
                }
            }
        }
    }

    // dialogul cu alternativele de comanda cand locatia nu este disponibila
    @SuppressLint("InflateParams")
    void showOrderAlternativesDialog(String message) {
        // Offers order options when no location is known; each button receives the dialog so its
        // listener can close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_comanda_alternative, null);
        builder.setView(dialogView);
        builder.setMessage(message);
        builder.setTitle(getResources().getString(R.string.app_name));
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.setCancelable(true);
        alert.show();
        ((Button) dialogView.findViewById(R.id.btn_comanda_telefonica)).setOnClickListener(new MapViewClickListener(this, alert));
        ((Button) dialogView.findViewById(R.id.btn_adrese)).setOnClickListener(new CloseDialogClickListener(this, alert));
        ((Button) dialogView.findViewById(R.id.btn_astept)).setOnClickListener(new DismissDialogClickListener(this, alert));
        ((Button) dialogView.findViewById(R.id.btn_comanda_manuala)).setOnClickListener(new ShowListTabClickListener(this, alert));
        ((Button) dialogView.findViewById(R.id.btn_comanda_istoric)).setOnClickListener(new ShowCommandsTabClickListener(this, alert));
        MainActivity.applyDialogStyle(getActivity().getApplicationContext(), alert);
    }

    // porneste estimarea cursei de la punctul dat
    public void beginTripEstimate(GeoPoint point) {
        // Starts a trip estimate at the point: following stops, the old results are cleared, step
        // 0 begins with the start flag there and the map zooms to 18.
        if (mapView != null) {
            followPerson = false;
            ((ImageButton) rootView.findViewById(R.id.myLocationButton)).setImageDrawable(getResources().getDrawable(R.drawable.gps_light));
            ((TextView) findView(R.id.cursaDistanta)).setText("");
            ((TextView) findView(R.id.cursaTimp)).setText("");
            ((TextView) findView(R.id.cursaCost)).setText("");
            tripMode = true;
            tripStep = 0;
            // Only the reference is dropped; a previous end flag may still be on the map until
            // updatePersonLocation or clearMapOverlays removes it.
            endFlagMarker = null;
            if (startFlagMarker != null && isMarkerOnMap(startFlagMarker)) {
                startFlagMarker.setPosition(point);
            } else {
                startFlagMarker = addMarker(R.drawable.flag_person, point);
            }
            animateCenterZoom(18.0, point.getLatitude(), point.getLongitude());
        }
    }

    /**
     * Converts the point to a Location and runs the POI query around it; a null point does
     * nothing.
     */
    public void loadPoisAround(GeoPoint point, String category) {
        if (point != null) {
            Location location = new Location("poi");
            location.setLatitude(point.getLatitude());
            location.setLongitude(point.getLongitude());
            loadPoisNear(location, category);
        }
    }

    /**
     * Handles a marker tap and returns true so the map does not handle it as well. A placed person
     * marker starts reverse geocoding. Other markers become the selection, and clients get the
     * driver card, while other roles get the info window.
     */
    public boolean onMarkerTapped(Marker marker) {
        InfoWindow.closeAllInfoWindowsOn(mapView);
        hidePanic();
        GeoPoint position = marker.getPosition();
        // The person marker is matched by id, since it may have been recreated as another object.
        if (personPlaced && personMarker != null && marker.getId().equals(personMarker.getId())) {
            locateAddress(position, null);
        } else {
            Lock writeLock = stateWriteLock.writeLock();
            writeLock.lock();
            selectedMarker = marker;
            writeLock.unlock();
            if (MainActivity.appSettings.userType.equals("client")) {
                centerOn(position);
                Vehicle vehicle = (Vehicle) orderMarkers.get(marker.getId());
                // Only idle vehicles (status 0) with a call sign load the driver card.
                if (vehicle != null && vehicle.capacity != null && vehicle.status.intValue() == 0) {
                    View layout = findView(R.id.sofer_layout);
                    TextView indicativView = (TextView) layout.findViewById(R.id.sofer_indicativ);
                    int shown = 0;
                    try {
                        // A card without a number parses as 0 and never equals a real call sign,
                        // so the lookup proceeds.
                        shown = Integer.parseInt(indicativView.getText().toString());
                    } catch (NumberFormatException e) {
                    }

                    // solicita datele soferului daca nu sunt deja afisate
                    if (layout.getVisibility() != View.VISIBLE || !vehicle.capacity.equals(shown)) {
                        // The lookup runs when the card is hidden or shows another call sign;
                        // speed is passed as the second argument, 0 when null.
                        lookupDriver(vehicle.capacity.intValue(), vehicle.speed != null ? vehicle.speed.shortValue() : (short) 0);
                    }
                }
                marker.closeInfoWindow();
                // Clients get an info window only for POI markers.
                if ((Place) poiMarkersById.get(marker.getId()) != null) {
                    marker.showInfoWindow();
                }
            } else {
                marker.showInfoWindow();
            }
            centerOn(position);
        }
        return true;
    }

    /**
     * Scans overlays from the end, comparing marker ids, so a static marker removed by onPause
     * reports false.
     */
    public Boolean isMarkerOnMap(Marker marker) {
        for (int i = mapView.getOverlays().size() - 1; i >= 0; i--) {
            Overlay overlay = mapView.getOverlays().get(i);
            if (overlay instanceof Marker && ((Marker) overlay).getId().equals(marker.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends a running trip estimate: flags and route are removed, the person marker goes back to
     * the GPS fix or is removed, and following is turned back on. Without a trip estimate nothing
     * happens.
     */
    public void updatePersonLocation() {
        if (tripMode) {
            GPSTracker gps = new GPSTracker(getActivity().getApplicationContext(), true);
            Location location = gps.getLocation();
            gps.stopListening();
            // Flags are reset before the map check, so the estimate ends even without a map.
            tripMode = false;
            tripStep = 0;

            if (mapView != null) {

                // sterge marker-ele de start, final cursa si traseul
                if (startFlagMarker != null) {
                    mapView.getOverlays().remove(startFlagMarker);
                    startFlagMarker = null;
                }
                if (endFlagMarker != null) {
                    mapView.getOverlays().remove(endFlagMarker);
                    endFlagMarker = null;
                }
                if (courseRoute != null) {
                    // Only the route polyline is removed; courseRoute is dropped after that.
                    mapView.getOverlays().remove(courseRoute.polyline);
                    courseRoute = null;
                }

                if (location == null) {
                    if (personMarker != null) {
                        mapView.getOverlays().remove(personMarker);
                        personMarker = null;
                    }
                } else {
                    if (personMarker != null && isMarkerOnMap(personMarker)) {
                        personMarker.setPosition(new GeoPoint(location.getLatitude(), location.getLongitude()));
                    } else {
                        personMarker = addMarker(R.drawable.pin_person, new GeoPoint(location.getLatitude(), location.getLongitude()));
                    }
                    centerMap(location.getLatitude(), location.getLongitude());
                }

                mapView.invalidate();
            }

            // reactiveaza urmarirea locatiei
            followPerson = true;
            // Restores the follow icon that beginTripEstimate changed.
            ImageButton locationButton = (ImageButton) rootView.findViewById(R.id.myLocationButton);
            locationButton.setImageDrawable(getResources().getDrawable(R.drawable.gps_auto));
        }
    }

    /**
     * Applies the shared buttonHeight. On SDK below 11 the text also grows by 1%, e.g. 20 px
     * becomes 20.2 px.
     */
    protected void resizeButton(int id) {
        Button button = (Button) findView(id);
        button.setHeight(buttonHeight);
        if (Build.VERSION.SDK_INT < 11) {
            button.setTextSize((float) (button.getTextSize() * 1.01));
        }
    }

    public void setHtmlText(int viewId, String value) {
        // Empty HTML leaves the previous text in place.
        if (!TextUtils.isEmpty(value)) {
            TextView txt = (TextView) findView(viewId);
            txt.setText(Html.fromHtml(value));
        }
    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Called through the delayed map listener after scrolls and zooms. It rebuilds vehicle markers
     * for the new view, repeats an active POI query, and drags the person marker or the current
     * trip flag to the new center.
     */
    public void onMapCenterChanged(GeoPoint geoPoint) {
        try {
            if (lastMapCenter == null || !geoPoint.equals(lastMapCenter)) {
                lastMapCenter = geoPoint;

                // Markers are drawn only for vehicles inside the visible box, so each move needs a
                // rebuild.
                refreshOrderMarkers();

                // reincarca POI-urile
                if (mapMode != 0 && mapView != null) {
                    // The query is repeated in the same mode as the last one, around the center or
                    // in the box.
                    if (lastQueryFromLocation) {
                        loadPoisAround(new GeoPoint(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude()), lastQueryText);
                    } else {
                        loadPoisInBox(mapView.getBoundingBox(), lastQueryText);
                    }
                }

                if (mapView != null && personPlaced) {
                    // A placed person marker follows the map center, so the user positions it by
                    // moving the map.
                    GeoPoint geop = new GeoPoint(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude());
                    if (personMarker != null && isMarkerOnMap(personMarker)) {
                        personMarker.setPosition(geop);
                    } else {
                        personMarker = addMarker(R.drawable.pin_person, geop);
                    }
                } else if (mapView != null && tripMode) {
                    GeoPoint geop = new GeoPoint(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude());

                    // At step 0 the start flag follows the center. At step 1 the end flag follows
                    // it and a route is requested from the start flag on each move.
                    if (tripStep == 0) {
                        if (startFlagMarker != null && isMarkerOnMap(startFlagMarker)) {
                            startFlagMarker.setPosition(geop);
                        } else {
                            startFlagMarker = addMarker(R.drawable.flag_person, geop);
                        }
                    } else if (tripStep == 1) {
                        if (endFlagMarker != null && isMarkerOnMap(endFlagMarker)) {
                            endFlagMarker.setPosition(geop);
                        } else {
                            endFlagMarker = addMarker(R.drawable.flag_cursa, 0.19f, 1.0f, geop);
                        }
                        if (startFlagMarker != null)
                            startCourseRoute(startFlagMarker.getPosition(), geop);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are printed so a bad move event cannot stop later ones.
            e.printStackTrace();
        }
    }

    /**
     * Moves a running trip estimate from step 0 to step 1: the end flag is placed at the center
     * and a hint is kept on screen for 8 s. Nothing happens during an order, without network, or
     * outside step 0.
     */
    public void startTripEstimateFlow() {
        if (MainActivity.orderTask != null) {
            Toast.makeText(getActivity(), "Nu poate fi efectuat un calcul estimativ al unei eventuale curse atâta timp cât o comandă de taxi este în desfășurare, dar puteți reveni după finalizarea acesteia", Toast.LENGTH_LONG).show();
        } else if (!DispatchClient.isNetworkAvailable(getActivity().getApplicationContext(), true)) {
            Toast.makeText(getActivity(), "Pentru un calcul estimativ al unei eventuale curse este necesară o conexiune de date activă", Toast.LENGTH_LONG).show();
        } else if (tripStep == 0 && mapView != null && tripMode) {
            tripStep = 1;

            GeoPoint geop = new GeoPoint(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude());

            if (endFlagMarker != null && isMarkerOnMap(endFlagMarker)) {
                endFlagMarker.setPosition(geop);
            } else {
                endFlagMarker = addMarker(R.drawable.flag_cursa, 0.19f, 1.0f, geop);
            }

            centerMap(geop.getLatitude(), geop.getLongitude());

            String message = "Centrați harta pe locația de destinație și aflați costul estimativ al cursei";
            Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
            toast.show();
            if (estimateTimer != null) estimateTimer.cancel();
            // ToastCountdownTimer receives 8000 ms in 1000 ms ticks and the toast, replacing any
            // earlier timer.
            estimateTimer = new ToastCountdownTimer(this, 8000L, 1000L, toast);
            estimateTimer.start();
        }
    }

    // retine cea mai mare inaltime a butonului
    protected void updateButtonHeight(int id) {
        // Keeps the tallest height measured; before layout getHeight() returns 0 and changes
        // nothing.
        int height = ((Button) findView(id)).getHeight();
        if (height > buttonHeight) {
            buttonHeight = height;
        }
    }

    /**
     * Sets every ancestor that is a View to WRAP_CONTENT width, then asks the topmost one for a
     * new layout.
     */
    protected void expandParentWidth(View view) {
        ViewParent p;
        View lastView;
        View currentView = view;
        do {
            p = currentView.getParent();
            if (p == null) break;
            try {
                // The root view's parent is not a View, so the cast throws and the walk stops at
                // the last real view.
                lastView = (View) p;
            } catch (ClassCastException cce) {
                // parintele nu mai este o vizualizare
                break;
            }
            // Changes the existing LayoutParams in place; requestLayout at the end applies the
            // change.
            lastView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            currentView = lastView;
            if (lastView.getParent() == null) break;
        } while (true);
        currentView.requestLayout();
    }

    /**
     * Pans to the point with animation and keeps the zoom.
     */
    public void centerOn(GeoPoint location) {
        mapView.getController().animateTo(location);
    }

    @SuppressLint("NewApi")
    public void showAddressHistory() {
        Lock readLock = stateWriteLock.readLock();
        readLock.lock();
        if (refreshBusy) {
            readLock.unlock();
        } else {
            readLock.unlock();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new OrderHistoryTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new OrderHistoryTask(this).execute();
            }
        }
    }

    public void showOrderStatusDialog(final int id) {
        final String[] items = new String[]{"onorată", "neonorată", "anulată"};
        // Status values by position: "onorată" → 1, "neonorată" → 0, "anulată" → 2;
        // OrderConfirmClickListener receives both arrays.
        final int[] value = new int[]{1, 0, 2};
        final MapStationListAdapter adapter = new MapStationListAdapter(this, getActivity(), R.layout.dialog_list_item, items);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        AlertDialog alert;
        alertDialog.setTitle("Comandă");
        alertDialog.setAdapter(adapter, new OrderConfirmClickListener(this, items, id, value));
        alert = alertDialog.create();
        alert.show();
        MainActivity.applyDialogStyle(getActivity(), alert);
    }

    public void centerOnPoint(GeoPoint location) {
        mapView.getController().animateTo(location);
    }

    /**
     * Toggles the trip estimate from the menu. A running estimate is ended and nothing more
     * happens; otherwise a new one starts at the GPS fix or the selected dispatcher's position.
     * Needs network and no active order.
     */
    public void startTripEstimate() {
        if (MainActivity.orderTask != null) {
            Toast.makeText(getActivity(), "Nu poate fi efectuat un calcul estimativ al unei eventuale curse atâta timp cât o comandă de taxi este în desfășurare, dar puteți reveni după finalizarea acesteia", Toast.LENGTH_LONG).show();
        } else if (!DispatchClient.isNetworkAvailable(getActivity().getApplicationContext(), true)) {
            Toast.makeText(getActivity(), "Pentru un calcul estimativ al unei eventuale curse este necesară o conexiune de date activă", Toast.LENGTH_LONG).show();
        } else {

            // locatia curenta sau, in lipsa ei, locatia dispecerului
            GeoPoint location;
            GPSTracker gps = new GPSTracker(getActivity().getApplicationContext(), false);
            Location gloc = gps.getLocation();
            gps.stopListening();
            // A zero latitude or longitude counts as no fix.
            if (gloc != null && gloc.getLatitude() != 0.0 && gloc.getLongitude() != 0.0) {
                location = new GeoPoint(gloc.getLatitude(), gloc.getLongitude());
            } else {
                Dispatcher dispatcher = MainActivity.dispatcherList.getSelectedDispatcher();
                if (dispatcher != null && dispatcher.latitude != 0.0 && dispatcher.longitude != 0.0) {
                    location = new GeoPoint(dispatcher.latitude, dispatcher.longitude);
                } else {
                    location = null;
                }
            }

            if (location != null) {
                try {
                    // Read before updatePersonLocation clears tripMode, so the toggle still knows
                    // an estimate was running.
                    boolean reset = tripMode;
                    updatePersonLocation();
                    stopTripEstimate();
                    // Only a running estimate returns here; an exception above skips this and
                    // starts a new estimate anyway.
                    if (reset) return; // modul estimare era activ si a fost oprit
                } catch (Exception e) {
                    System.out.println(e.toString());
                }

                // Without a GPS fix or dispatcher position nothing starts and no message is shown.
                beginTripEstimate(location);
            }
        }
    }

    public void showViewById(int viewId) {
        View v = findView(viewId);
        showView(v, true);
    }

    @SuppressLint("InflateParams")
    public void requestOrderTaxi() {
        if (!DispatchClient.isNetworkAvailable(getActivity().getApplicationContext(), true)) {
            Toast.makeText(getActivity(), "Nu puteți comanda un taxi atâta timp cât conexiunea de date este inactivă", Toast.LENGTH_LONG).show();
        } else {
            GPSTracker gps = new GPSTracker(getActivity(), false);
            Location location = gps.getLocation();
            if (!gps.canGetLocation()) {
                requestGpsFix(getActivity());
            } else if (location != null && gps.getLatitude() != 0.0 && gps.getLongitude() != 0.0) {
                // Any trip estimate or earlier placement is reset before the marker is placed.
                if (!personPlaced) {
                    try {
                        updatePersonLocation();
                        stopTripEstimate();
                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }

                    // pozitia curenta a clientului pe harta
                    placePersonMarker(new GeoPoint(location.getLatitude(), location.getLongitude()));
                } else if (personMarker != null) {

                    // solicita adresa pozitiei marcate
                    GeoPoint loc = personMarker.getPosition();
                    // Zooms to 18 on the placed marker while its address is looked up.
                    animateCenterZoomAt(18.0, loc);
                    locateAddress(loc, null);
                }
            } else {
                showOrderAlternativesDialog("Locația nu a putut fi încă determinată de dispozitivul dumneavoastră, dar pentru efectuarea unei comenzi puteți alege una dintre opțiunile de mai jos");
            }
            // The tracker is stopped on every path after the network check.
            gps.stopListening();
        }
    }

    public void showViewByIdFast(int viewId) {
        View v = findView(viewId);
        showView(v, false);
    }

    // afiseaza ecranul de urgenta daca harta este vizibila
    public void showPanicLayout() {
        // The panic screen shows only when no panic is active, the panel is enabled, the map tab
        // is current, the drawer is closed and a supervisor is not in POI mode 1.
        if (!isPanicActive(false) && panelEnabled && MainActivity.viewPager.getCurrentItem() == MainActivity.mapTabIndex
                && (!MainActivity.appSettings.userType.equals("supervizor") || mapMode != 1)
                && !MainActivity.drawerLayout.isDrawerVisible(MainActivity.drawerPanel)) {
            ((LinearLayout) rootView.findViewById(R.id.panicLayout)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reimprospateaza starea drawable-ului vizualizarii cu id-ul furnizat
     */
    public void refreshDrawableById(int viewId) {
        View v = findView(viewId);
        v.refreshDrawableState();
    }

    @SuppressLint("NewApi")
    public void startPanic() {
        if (!DispatchClient.isNetworkAvailable(getActivity(), true)) {
            hidePanic();
        } else {

            // previne activarea multipla
            Lock readLock = panicWriteLock.readLock();
            readLock.lock();
            // The read lock makes the flag read consistent; the check and the start are not one
            // atomic step.
            if (panicActive) {
                readLock.unlock();
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Starea de urgență este deja activată", Toast.LENGTH_LONG);
                toast.show();
            } else {
                readLock.unlock();

                // trimite alerta la dispecer
                panicTask = new PanicTask(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    panicTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
                } else {
                    panicTask.execute(new Integer[]{Integer.valueOf(0)});
                }
            }
        }
    }

    public void hideViewById(int viewId) {
        View v = findView(viewId);
        hideView(v, true);
    }

    /**
     * Hides the panic screen and asks an unfinished panic request to cancel; errors from the
     * cancel are ignored.
     */
    public void hidePanic() {
        ((LinearLayout) rootView.findViewById(R.id.panicLayout)).setVisibility(View.GONE);

        // anuleaza task-ul de urgenta daca inca ruleaza
        try {
            if (panicTask != null && panicTask.getStatus() != AsyncTask.Status.FINISHED) {
                panicTask.cancelPanic();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Hides a view at once, without animation.
     */
    public void setViewGone(int viewId) {
        View v = findView(viewId);
        hideView(v, false);
    }

    /**
     * Ascunde butonul de alerta si marcheaza alertele ca citite.
     */
    public void hideAlertButton() {
        // Hides the alert button and marks every unread trip alert read, so hasUnreadAlerts turns
        // false.
        setViewGone(R.id.alertaButton);

        if (driverState != null && driverState.trips.size() != 0) {
            Collection stations = driverState.trips.values();
            for (Iterator it = stations.iterator(); it.hasNext(); ) {
                Station entry = (Station) it.next();
                if (!entry.validated) {
                    entry.validated = true;
                }
            }
        }
    }

    /**
     * Afiseaza numarul de comenzi pe butonul de comenzi.
     */
    @SuppressLint("NewApi")
    void drawOrderCountIcon(int count) {
        // Paints the order count onto a faded taxi icon for the orders button; clients get no
        // icon.
        if (!MainActivity.appSettings.userType.equals("client")) {
            BitmapFactory.Options moptions = new BitmapFactory.Options();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                moptions.inMutable = true;
            }
            moptions.inPurgeable = true;

            Bitmap dummyBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.taxi, moptions).copy(Bitmap.Config.ARGB_8888, true);

            // bitmap transparent
            Canvas dummyCanvas = new Canvas(dummyBitmap);
            Paint dummyPaint = new Paint();
            // The taxi is drawn at alpha 64 of 255, about a quarter of full opacity, so the number
            // stands out.
            dummyPaint.setAlpha(64);
            dummyCanvas.drawBitmap(dummyBitmap, 0, 0, dummyPaint);
            dummyBitmap = new BitmapDrawable(getResources(), dummyBitmap).getBitmap();

            Bitmap tempBitmap = Bitmap.createBitmap(dummyBitmap.getWidth(), dummyBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(tempBitmap);
            Paint tempPaint = new Paint();
            tempPaint.setAlpha(64);
            // The copy drawn here is faded again by the same paint alpha.
            tempCanvas.drawBitmap(dummyBitmap, 0, 0, tempPaint);

            // scrie numarul pe bitmap
            tempPaint.setAntiAlias(true);
            tempPaint.setColor(getResources().getColor(R.color.yellow_dark));
            tempPaint.setTextSize((float) getResources().getDimensionPixelSize(R.dimen.mesaje));
            tempPaint.setTextAlign(Paint.Align.CENTER);
            tempPaint.setTypeface(Typeface.DEFAULT_BOLD);
            // Baseline is set a little below center: for height 100, (int)(100 × 1.18) / 2 = 59
            // px.
            tempCanvas.drawText(String.valueOf(count), tempBitmap.getWidth() / 2, (int) (tempBitmap.getHeight() * 1.18) / 2, tempPaint);
            ImageButton btnComenzi = (ImageButton) rootView.findViewById(R.id.myComenziButton);
            btnComenzi.setImageDrawable(new BitmapDrawable(getResources(), tempBitmap));
        }
    }

    /**
     * Verifica daca prima alerta necitita este relevanta pentru utilizator.
     */
    public boolean hasUnreadAlerts() {
        // Finds the first trip alert not yet read. A driver's own call-sign alert (name
        // "indicativ", address equal to the driver's call sign) does not count, so it returns
        // false. Any other unread alert returns true; with none it returns false.
        if (driverState != null && driverState.trips.size() != 0) {
            // The call sign must be set, since toString is called on it before the loop.
            String comment = MainActivity.appSettings.callSign.toString();
            Iterator it = driverState.trips.values().iterator();
            Station entry;
            do {
                if (!it.hasNext()) {
                    return false;
                }
                entry = (Station) it.next();
            } while (entry.validated);
            return !MainActivity.appSettings.userType.equals("driver") || !entry.name.equals("indicativ") || !comment.equals(entry.address);
        }
        return false;
    }

    /**
     * Long press closes info windows, hides the panic screen and the driver card, and for
     * supervisors in POI mode 1 opens the add-POI dialog at the pressed point. Returning false
     * leaves the press unconsumed.
     */
    @Override
    public boolean longPressHelper(GeoPoint point) {
        InfoWindow.closeAllInfoWindowsOn(mapView);
        hidePanic();
        setViewGone(R.id.sofer_layout);

        if (MainActivity.appSettings.userType.equals("driver")) {
            showViewByIdFast(R.id.tableRowIndicativ);
        }

        // supervizorul adauga un POI in modul POI
        if (mapMode == 1) {
            Location loc = new Location("poi");
            if (MainActivity.appSettings.userType.equals("supervizor")) {
                loc.setLatitude(point.getLatitude());
                loc.setLongitude(point.getLongitude());
                showAddPoiDialog(loc);
            }
        }
        return false;
    }

    /**
     * Roteste harta in functie de directia de deplasare.
     */
    void applyMapOrientation() {
        // With rotation on, the map centers on the direction overlay's position, when it is
        // enabled and has one, and turns by −bearing; with rotation off it faces north.
        if (mapRotationEnabled) {
            if (directionOverlay.isEnabled() && directionOverlay.getLocation() != null) {
                mapView.getController().animateTo(directionOverlay.getLocation());
            }
            mapView.setMapOrientation(-bearing);
        } else {
            mapView.setMapOrientation(0.0F);
        }
    }

    /**
     * Sterge markerele si poligoanele de pe harta.
     */
    public void clearMapOverlays() {
        if (mapView != null) {
            InfoWindow.closeAllInfoWindowsOn(mapView);
            // Walks downwards so removals do not shift unvisited indices.
            for (int i = mapView.getOverlays().size() - 1; i >= 0; i--) {
                Overlay overlay = mapView.getOverlays().get(i);
                if (overlay instanceof Marker) {
                    mapView.getOverlays().remove(overlay);
                } else if (overlay instanceof Polygon) {
                    mapView.getOverlays().remove(overlay);
                }
            }

            if (currentState != null) currentState.clear();
            if (orderMarkers != null) orderMarkers.clear();

            // sterge marker-ele de start, final cursa si traseul
            updatePersonLocation();

            // Redraws once after all removals.
            mapView.invalidate();
        }
    }

    /**
     * Selecteaza tipul de strat pentru harta.
     */
    @SuppressLint("NewApi")
    public void updateLayerType() {
        // Hardware or software layer per appSettings.accelerationEnabled; nothing changes below
        // Honeycomb or without a map.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mapView != null) {
            if (MainActivity.appSettings.accelerationEnabled) {
                mapView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                mapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    /**
     * Rewrites the free/busy labels for the new orientation: one line in landscape, two lines in
     * portrait, and smaller text below Honeycomb.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Button btlibere = (Button) rootView.findViewById(R.id.btnLiber);
        Button btocupat = (Button) rootView.findViewById(R.id.btnOcupat);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            btlibere.setText(Html.fromHtml("<b>LIBER</b> (<small>în așteptare</small>)"));
            btocupat.setText(Html.fromHtml("<b>OCUPAT</b> (<small>am client</small>)"));
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                btlibere.setText(Html.fromHtml("<small><b>LIBER</b><br /><small>în așteptare</small></small>"));
                btocupat.setText(Html.fromHtml("<small><b>OCUPAT</b><br /><small>am client</small></small>"));
            } else {
                btlibere.setText(Html.fromHtml("<b>LIBER</b><br /><small>în așteptare</small>"));
                btocupat.setText(Html.fromHtml("<b>OCUPAT</b><br /><small>am client</small>"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment adds its own options menu items to the activity's menu.
        setHasOptionsMenu(true);
        // Retained fragments survive activity recreation, so fields such as pendingSearch and the
        // marker maps persist across rotation.
        setRetainInstance(true);
    }

    /**
     * Inflates the map menu and shows items by role; the refresh and warning items are kept in
     * fields and start hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_map, menu);
        Lock writeLock = stateWriteLock.writeLock();
        writeLock.lock();

        // estimarea cursei doar pentru client
        MenuItem mi = menu.findItem(R.id.actionbar_cursa);
        // Trip estimate is only for clients.
        if (mi != null && !MainActivity.appSettings.userType.equals("client"))
            mi.setVisible(false);

        // locatiile indicativelor, ascunse pentru client
        mi = menu.findItem(R.id.actionbar_locatii_indicative);
        if (mi != null && MainActivity.appSettings.userType.equals("client"))
            mi.setVisible(false);

        // pictograma in functie de preferinta
        mi = menu.findItem(R.id.actionbar_locatii_indicative);
        if (mi != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            // The icon reflects the pref_showindicative preference, which the matching menu action
            // toggles.
            Boolean isChecked = Boolean.valueOf(prefs.getBoolean("pref_showindicative", false));
            if (isChecked) {
                mi.setIcon(getResources().getDrawable(R.drawable.locatii_indicative_on));
            } else {
                mi.setIcon(getResources().getDrawable(R.drawable.locatii_indicative_off));
            }
        }

        // suspendarea indicativelor doar pentru supervizor
        mi = menu.findItem(R.id.actionbar_suspenda_indicativ);
        // Suspending call signs is only for supervisors.
        if (mi != null && !MainActivity.appSettings.userType.equals("supervizor"))
            mi.setVisible(false);

        refreshMenuItem = menu.findItem(R.id.actionbar_refresh);
        if (refreshMenuItem != null)
            refreshMenuItem.setVisible(false);

        warningMenuItem = menu.findItem(R.id.actionbar_warning);
        if (warningMenuItem != null)
            warningMenuItem.setVisible(false);
        // Released before calling super so other listeners are not run while the lock is held.
        writeLock.unlock();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds the screen: configures osmdroid, inflates the layout, sets labels and listeners by
     * role, starts the refresh thread, then calls initMap(true) and, if it succeeds, refreshData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // configuratia osmdroid
        org.osmdroid.config.Configuration.getInstance().load(getActivity().getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()));
        // The osmdroid configuration is loaded before the layout with the MapView is inflated, and
        // the user agent is set from a string resource.
        org.osmdroid.config.Configuration.getInstance().setUserAgentValue(getActivity().getApplicationContext().getResources().getString(R.string.user_agent));

        // destroyed is static and is reset here because onDestroy set it on a previous instance.
        destroyed = false;
        firstLocationFix = true;
        // Must be set before initMap registers for location updates, since it is the listener
        // passed there.
        locationListener = this;

        rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_map, container, false);

        FontHelper.applyFont(getActivity().getApplicationContext(), rootView);

        // mentine ecranul aprins
        rootView.setKeepScreenOn(true);

        // Button sizing waits until onResume, when the buttons have been measured.
        firstResume = true;

        OutlineTextView tv = (OutlineTextView) findView(R.id.textStatie);
        tv.setOutlineColor(this.getResources().getColor(R.color.white));

        // butoanele de stare, doar pentru sofer
        if (MainActivity.appSettings.userType.equals("driver")) {
            // Drivers get the free/busy buttons with neutral backgrounds; updateNavigationState
            // colors them later.
            Button libere = (Button) rootView.findViewById(R.id.btnLiber);
            Button ocupat = (Button) rootView.findViewById(R.id.btnOcupat);
            libere.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_map));
            ocupat.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_map));
            // Clearing the transformation method keeps the HTML labels from being turned into all
            // caps.
            libere.setTransformationMethod(null);
            ocupat.setTransformationMethod(null);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                libere.setText(Html.fromHtml("<b>LIBER</b> (<small>în așteptare</small>)"));
                ocupat.setText(Html.fromHtml("<b>OCUPAT</b> (<small>am client</small>)"));
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    libere.setText(Html.fromHtml("<small><b>LIBER</b><br /><small>în așteptare</small></small>"));
                    ocupat.setText(Html.fromHtml("<small><b>OCUPAT</b><br /><small>am client</small></small>"));
                } else {
                    libere.setText(Html.fromHtml("<b>LIBER</b><br /><small>în așteptare</small>"));
                    ocupat.setText(Html.fromHtml("<b>OCUPAT</b><br /><small>am client</small>"));
                }
            }
            showViewByIdFast(R.id.btnLiber);
            showViewByIdFast(R.id.btnOcupat);
        } else {
            setViewGone(R.id.btnLiber);
            setViewGone(R.id.btnOcupat);
        }

        setViewGone(R.id.sofer_layout);

        if (MainActivity.appSettings.userType.equals("driver")) {
            showViewByIdFast(R.id.tableRowIndicativ);
        }
        setViewGone(R.id.cursaDetalii);

        // detaliile cursei estimate
        TextView label_cursa = (TextView) findView(R.id.label_cursa);
        // The non-breaking spaces keep "ATENȚIE ! - Costul" from breaking across lines.
        label_cursa.setText(Html.fromHtml("<small><small>ATENȚIE !\u00A0 -\u00A0 Costul cursei este estimativ</small></small>"));
        TextView distanta = (TextView) findView(R.id.cursaDistanta);
        distanta.setText("");
        TextView timp = (TextView) findView(R.id.cursaTimp);
        timp.setText("");
        TextView pret = (TextView) findView(R.id.cursaCost);
        pret.setText("");
        // The free button's click goes to ConnectClickListener, the busy button's to
        // RejectOrderClickListener.
        Button cursaButton = (Button) findView(R.id.btnLiber);
        cursaButton.setOnClickListener(new ConnectClickListener(this));

        Button stationButton = (Button) findView(R.id.btnOcupat);
        stationButton.setOnClickListener(new RejectOrderClickListener(this));

        // butonul de urmarire a locatiei
        final ImageButton locationButton = (ImageButton) rootView.findViewById(R.id.myLocationButton);
        // supervisorMode and followPerson start from the stored settings.
        supervisorMode = MainActivity.appSettings.showMyLocation;
        followPerson = MainActivity.appSettings.followEnabled;
        if (followPerson) {
            locationButton.setImageDrawable(getResources().getDrawable(R.drawable.gps_auto));
        } else {
            locationButton.setImageDrawable(getResources().getDrawable(R.drawable.gps_light));
        }
        locationButton.setOnClickListener(new LocateMeClickListener(this));
        // Long press on the location button goes to GpsToggleLongClickListener.
        locationButton.setOnLongClickListener(new GpsToggleLongClickListener(this));

        final ImageButton imageButton = (ImageButton) rootView.findViewById(R.id.myRefreshButton);
        imageButton.setOnClickListener(new ReloadClickListener(this));

        // butonul de comenzi
        final ImageButton ordersButton = (ImageButton) rootView.findViewById(R.id.myComenziButton);
        // Clients have no orders button.
        if (MainActivity.appSettings.userType.equals("client")) {
            ordersButton.setVisibility(View.GONE);
        }
        ordersButton.setOnClickListener(new OrdersDialogClickListener(this));

        // butonul pentru tipul hartii
        final ImageButton mapButton = (ImageButton) rootView.findViewById(R.id.tipHarta);
        // Click and long press on the map-type button go to separate listeners.
        mapButton.setOnClickListener(new TileInvertListener(this));
        mapButton.setOnLongClickListener(new ResetOrientationListener(this));

        // butonul de cautare
        final ImageButton searchButton = (ImageButton) rootView.findViewById(R.id.mySearchButton);
        EditText editText = (EditText) rootView.findViewById(R.id.editIndicativ);
        FontHelper.applyFont(getActivity().getApplicationContext(), editText);
        searchButton.setOnClickListener(new CarNumberToggleListener(this));

        ImageButton imageName = (ImageButton) findView(R.id.btnStatie);
        imageName.setOnClickListener(new StationListClickListener(this));

        final SeekBar seekBar = (SeekBar) findView(R.id.seekbar);
        // The seek bar starts hidden.
        seekBar.setVisibility(View.GONE);
        seekBar.setOnSeekBarChangeListener(new OrderSeekBarListener(this));

        // butonul POI
        final ImageButton poiButton = (ImageButton) rootView.findViewById(R.id.myPOIButton);
        poiButton.setOnClickListener(new PoiClickListener(this));
        poiButton.setOnLongClickListener(new NearbyPoiLongClickListener(this));

        // butonul comanda taxi
        final Button comanda = (Button) rootView.findViewById(R.id.myBtnComanda);
        // The client order button starts hidden; updateNavigationState shows it.
        comanda.setVisibility(View.GONE);
        comanda.setOnClickListener(new EstimateClickListener(this));

        // ecranul de urgenta, ascuns
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.panicLayout);
        // The panic screen starts hidden; showPanicLayout brings it up.
        layout.setVisibility(View.GONE);

        Button panicButton = (Button) rootView.findViewById(R.id.panicStart);
        panicButton.setText(Html.fromHtml("<br /><strong>A J U T O R !</strong><br /><br /><small><small>Apăsați pe bulina roșie<br />pentru activarea stării<br />de urgență</small></small>"));
        // The panic screen's button click goes to RefreshListener.
        panicButton.setOnClickListener(new RefreshListener(this));

        Button alerta = (Button) rootView.findViewById(R.id.alertaButton);
        alerta.setVisibility(View.GONE);
        alerta.setOnClickListener(new HidePanelListener(this));

        ImageButton ibIn = (ImageButton) findView(R.id.zoomIn);
        ibIn.setOnClickListener(new ZoomInListener(this));

        ImageButton ibOut = (ImageButton) findView(R.id.zoomOut);
        ibOut.setOnClickListener(new ZoomOutListener(this));

        if (MainActivity.appSettings.userType.equals("driver")) {
            // driverFlag, startedFlag and clientFlag are set from the role at creation.
            driverFlag = true;
        }
        startedFlag = true;
        if (MainActivity.appSettings.userType.equals("client")
                || MainActivity.appSettings.userType.equals("supervizor")) {
            clientFlag = true;
        }

        uiHandler = new Handler();

        // thread-ul de actualizare
        refreshThread = new HandlerThread("RefreshThread", Process.THREAD_PRIORITY_BACKGROUND);
        refreshThread.start();
        // The refresh handler needs a started thread with its looper before refreshData posts to
        // it.
        refreshHandler = new Handler(refreshThread.getLooper());

        // A failed initMap skips the first refresh; onResume calls initMap again and starts its
        // own refresh.
        if (initMap(true))
            refreshData();
        return rootView;
    }

    /**
     * Clears the shared overlay collections under the lock, releases the person marker and
     * location updates, and quits the refresh looper.
     */
    @Override
    public void onDestroy() {
        lastLocationMarkerState = null;
        uiHandler = null;
        Lock writeLock = stateWriteLock.writeLock();
        writeLock.lock();
        // destroyed is static, so other code sees it even after this instance is gone.
        destroyed = true;
        orderRouteOverlays.clear();
        staleRouteOverlays.clear();
        polygonOverlays.clear();
        orderMarkers.clear();
        writeLock.unlock();

        if (mapView != null) {
            if (personMarker != null) {
                mapView.getOverlays().remove(personMarker);
                personMarker = null;
            }

            if (locationManager != null) {
                // Location updates stop only if the manager is still held; onStop may already have
                // released it.
                locationManager.removeUpdates(this);
                locationManager = null;
            }
            mapView = null;
        }

        refreshHandler.removeCallbacks(refreshRunnable);
        // Quitting the looper ends refreshThread; a later refreshData sees the missing thread and
        // builds a new one.
        refreshHandler.getLooper().quit();
        super.onDestroy();
    }

    /**
     * Handles a location fix. Clients get a person marker, zoomed in on the first fix; other roles
     * update the direction overlay and bearing. With following on, the map recenters and may
     * rotate, and the first client fix picks the nearest dispatcher.
     */
    @Override
    public void onLocationChanged(Location loc) {
        double maxz = MAX_ZOOM;
        if (loc != null) {
            try {
                if (MainActivity.appSettings.userType.equals("client")) {
                    // Clients reuse the person marker while it is on the map; otherwise a new one
                    // is made and the map zooms in once.
                    if (personMarker != null && isMarkerOnMap(personMarker)) {
                        personMarker.setPosition(new GeoPoint(loc.getLatitude(), loc.getLongitude()));
                        personMarker.setVisible(true);
                    } else {
                        personMarker = addMarker(R.drawable.pin_person, new GeoPoint(loc.getLatitude(), loc.getLongitude()));
                        // With POI mode on, POI markers are redrawn for the new position.
                        if (mapMode != 0) {
                            updatePoiButton(loc);
                        }

                        // centreaza harta pe client
                        double zoom = mapView.getZoomLevel() + 3.0;
                        // Zooms three levels in, capped at MAX_ZOOM: level 15 goes to 18, level 17
                        // would be 20 and is capped at 19.5.
                        animateCenterZoom(!(zoom > MAX_ZOOM) ? zoom : maxz, loc.getLatitude(), loc.getLongitude());
                        // The first person position counts as the initial view, so a pending
                        // auto-zoom is cancelled.
                        autoZoomPending = false;
                    }
                } else {
                    if (!directionOverlay.isEnabled())
                        directionOverlay.setEnabled(true);
                    directionOverlay.setLocation(new GeoPoint(loc.getLatitude(), loc.getLongitude()));
                    // Accuracy 0 draws no accuracy circle around the arrow.
                    directionOverlay.setAccuracy(0);

                    // viteza minima pentru rotatie este 0.1km/h
                    if (loc.getSpeed() * 3.6 >= 0.1) {
                        // getSpeed is m/s, and × 3.6 gives km/h, so the bearing updates from about
                        // 0.028 m/s; slower fixes keep the last heading.
                        bearing = loc.getBearing();
                        directionOverlay.setBearing(bearing);
                    }
                }

                // urmareste locatia utilizatorului
                if (mapView != null && followPerson && MainActivity.pendingCount == null && !personPlaced) {
                    // Following is paused while a call sign is followed (pendingCount set) or a
                    // person position is placed.
                    centerMap(loc.getLatitude(), loc.getLongitude());

                    // Non-clients with autoRotate get travel-up orientation at each followed fix.
                    if (!MainActivity.appSettings.userType.equals("client") && MainActivity.appSettings.autoRotate) {
                        bearing = loc.getBearing();
                        mapView.setMapOrientation(-bearing);
                    }

                    // selecteaza automat dispecerul cel mai apropiat, o singura data
                    if (firstLocationFix && MainActivity.appSettings.userType.equals("client")) {
                        // Cleared before the lookup so it runs only once, even if the lookup below
                        // finds nothing.
                        firstLocationFix = false;
                        Dispatcher dispatcher = MainActivity.dispatcherList.getSelectedDispatcher();
                        if (dispatcher != null) {
                            // Looks up the dispatcher nearest to the fix, starting from the
                            // selected one; an empty key leaves the selection unchanged.
                            String key = MainActivity.dispatcherList.findNearestDispatcherKey(dispatcher, loc.getLatitude(), loc.getLongitude());
                            if (!TextUtils.isEmpty(key)) {
                                MainActivity.dispatcherList.setSelectedKey(key);
                                Dispatcher selected = MainActivity.dispatcherList.getSelectedDispatcher();
                                if (selected != null) {
                                    startedFlag = true;
                                    // The new dispatcher's id and routing URL are copied into the
                                    // settings before MainActivity reloads it.
                                    MainActivity.appSettings.dispatcher = selected.dispatcherId;
                                    MainActivity.appSettings.routingUrl = selected.routingUrl;
                                    MainActivity.trackingPolicy.applyConfig(getActivity(), selected);

                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    intent.putExtra("tip", "incarcaDispecerat");
                                    // SINGLE_TOP delivers the reload request to the running
                                    // MainActivity instead of stacking a new one.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the map menu: refresh, normal or inverted tiles (saved to preferences), trip
     * estimate, toggling vehicle locations, and the suspend dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        OutlineTextView tv = (OutlineTextView) findView(R.id.textStatie);
        int itemId = item.getItemId();
        if (itemId == R.id.actionbar_refresh) {
            refreshData();
        } else if (itemId == R.id.map_road) {

            // harta normala
            if (mapView != null) {
                tv.setTextColor(getResources().getColor(R.color.gri));
                tv.setShadowLayer(3.0F, 0.0F, 0.0F, getResources().getColor(R.color.white));
                tv.setOutlineColor(getResources().getColor(R.color.white));
                // Removing the color filter restores normal tiles; the choice is saved as
                // pref_tip_harta so initMap restores it.
                mapView.getOverlayManager().getTilesOverlay().setColorFilter(null);
                mapView.invalidate();

                Lock writeLock = stateWriteLock.writeLock();
                writeLock.lock();
                tileInverted = false;
                writeLock.unlock();

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("pref_tip_harta", tileInverted);
                editor.commit();
            }
        } else if (itemId == R.id.map_road_inversed) {

            // harta inversata
            if (mapView != null) {
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setShadowLayer(3.0F, 0.0F, 0.0F, getResources().getColor(R.color.black));
                tv.setOutlineColor(getResources().getColor(R.color.black));
                // INVERT_COLORS is osmdroid's ready-made color filter for inverted tiles.
                mapView.getOverlayManager().getTilesOverlay().setColorFilter(TilesOverlay.INVERT_COLORS);
                mapView.invalidate();

                Lock writeLock = stateWriteLock.writeLock();
                writeLock.lock();
                tileInverted = true;
                writeLock.unlock();

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("pref_tip_harta", tileInverted);
                editor.commit();
            }
        } else if (itemId == R.id.actionbar_cursa) {
            startTripEstimate();
        } else if (itemId == R.id.actionbar_locatii_indicative) {
            Lock writeLock = stateWriteLock.writeLock();
            writeLock.lock();

            // comuta afisarea locatiilor indicativelor
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            // Inverts the stored preference, saves it and updates the icon; the icon follows the
            // new value.
            Boolean isChecked = Boolean.valueOf(prefs.getBoolean("pref_showindicative", false));
            MainActivity.appSettings.showIndicative = !isChecked;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("pref_showindicative", MainActivity.appSettings.showIndicative);
            editor.commit();

            if (MainActivity.appSettings.showIndicative) {
                item.setIcon(getResources().getDrawable(R.drawable.locatii_indicative_on));
            } else {
                item.setIcon(getResources().getDrawable(R.drawable.locatii_indicative_off));
            }

            // sterge markerele vehiculelor de pe harta
            if (orderMarkers != null) {
                // Drops every vehicle marker and empties orderMarkers, so the next refresh draws
                // vehicles from scratch under the new setting.
                for (Vehicle vehicle : (Collection<Vehicle>) orderMarkers.values()) {
                    vehicle.visible = false;
                    if (vehicle.marker != null) {
                        mapView.getOverlays().remove(vehicle.marker);
                    }
                }
                orderMarkers.clear();
            }
            writeLock.unlock();
        } else if (itemId == R.id.actionbar_suspenda_indicativ) {
            // The suspend dialog's positive button passes its view to SubmitSuspendFormListener.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(String.format("Suspendare indicativ")).setCancelable(true);

            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_suspendare, null);
            builder.setView(dialogView);

            builder.setPositiveButton("Suspendare", new SubmitSuspendFormListener(this, dialogView));
            builder.setNegativeButton("Renunțare", new DismissDialogClickListener2(this));

            AlertDialog alert2 = builder.create();
            alert2.show();
            alert2.setCanceledOnTouchOutside(true);
            alert2.setCancelable(true);

            MainActivity.applyDialogStyle(getActivity(), alert2);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the person, POI and all other overlays and pauses the MapView; onResume rebuilds
     * them through initMap. Errors are printed so super.onPause still runs.
     */
    @Override
    public void onPause() {
        lastLocationMarkerState = null;
        try {
            if (mapView != null) {
                if (personMarker != null) {
                    mapView.getOverlays().remove(personMarker);
                    personMarker = null;
                }
                clearPoiMarkers();
                clearMapOverlays();
                mapView.getOverlays().clear();
                mapView.onPause();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Removes the person marker and stops updates only when the disabled provider is the one that
     * would be in use.
     */
    @Override
    public void onProviderDisabled(String provider) {
        if (personMarker != null) {
            mapView.getOverlays().remove(personMarker);
            personMarker = null;
        }
        // The network provider is in use only when appSettings.gpsSensorEnabled is false.
        if (locationManager != null && (provider.equals(LocationManager.GPS_PROVIDER) || (!MainActivity.appSettings.gpsSensorEnabled && provider.equals(LocationManager.NETWORK_PROVIDER)))) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Drops the person marker and registers again, so a newly enabled GPS is preferred over the
     * network provider.
     */
    @Override
    public void onProviderEnabled(String provider) {
        if (personMarker != null) {
            mapView.getOverlays().remove(personMarker);
            personMarker = null;
        }

        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        ONE_SECOND_MS,
                        MIN_DISTANCE_M,
                        locationListener);
            } else if (!MainActivity.appSettings.gpsSensorEnabled && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        ONE_SECOND_MS,
                        MIN_DISTANCE_M,
                        locationListener);
            }
        }
    }

    /**
     * Sizes the status buttons on the first resume, rebuilds the map through initMap(false), and
     * replays the pending address lookup, the pending search, or a plain refresh, in that order of
     * preference.
     */
    @Override
    public void onResume() {
        Short savedIndicator = null;
        lastLocationMarkerState = null;
        super.onResume();

        if (uiHandler == null)
            uiHandler = new Handler();

        // redimensioneaza butoanele de stare la prima afisare
        if (firstResume) {
            updateButtonHeight(R.id.btnLiber);
            updateButtonHeight(R.id.btnOcupat);

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;

            // Buttons are enlarged when three of them would fill less than half the screen: on a
            // 1920 px screen, 120 px buttons (360 < 960) become 320 px.
            if (buttonHeight * 3 < height / 2) {
                buttonHeight = height / 6;
            }

            resizeButton(R.id.btnLiber);
            resizeButton(R.id.btnOcupat);
            firstResume = false;
        }

        // The person marker is dropped so onLocationChanged recreates it on the rebuilt map.
        if (personMarker != null) {
            mapView.getOverlays().remove(personMarker);
            personMarker = null;
        }

        initMap(false);

        try {
            if (mapView != null) {
                if (!MainActivity.appSettings.userType.equals("client")) {
                    // Non-client roles get the direction arrow back after initMap disabled it.
                    directionOverlay.setEnabled(true);
                }
                final ImageButton locationButton = (ImageButton) rootView.findViewById(R.id.myLocationButton);
                if (followPerson) {
                    locationButton.setImageDrawable(getResources().getDrawable(R.drawable.gps_auto));
                } else {
                    locationButton.setImageDrawable(getResources().getDrawable(R.drawable.gps_light));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // reia ultima cautare sau actualizarea normala
        Lock writeLock = stateWriteLock.writeLock();
        writeLock.lock();
        // Chosen under the lock so pendingLookup and pendingSearch are read together; the calls
        // themselves run after the lock is released.
        int type; /* 0 - actualizare, 1 - cautare, 2 - asociere adresa */
        String savedDescription;
        String savedAddress;
        String savedSearch;
        if (pendingLookup != null) {
            type = 2;
            savedAddress = pendingLookup.name;
            savedIndicator = pendingLookup.kind;
            savedDescription = pendingLookup.label;
            savedSearch = null;
        } else if (!TextUtils.isEmpty(pendingSearch)) {
            savedSearch = pendingSearch;
            savedAddress = null;
            type = 1;
            savedDescription = null;
        } else {
            savedDescription = null;
            savedSearch = null;
            type = 0;
            savedAddress = null;
        }
        writeLock.unlock();

        // lookupAddress and startSearch store the values again, so a later resume replays the same
        // request.
        switch (type) {
            case 0:
                refreshData();
                break;
            case 1:
                startSearch(savedSearch);
                break;
            case 2:
                lookupAddress(savedAddress, savedIndicator, savedDescription, true);
                break;
            default:
                break;
        }
    }

    /**
     * Any status change re-registers with the same GPS-first preference as onProviderEnabled.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        ONE_SECOND_MS,
                        MIN_DISTANCE_M,
                        locationListener);
            } else if (!MainActivity.appSettings.gpsSensorEnabled && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        ONE_SECOND_MS,
                        MIN_DISTANCE_M,
                        locationListener);
            }
        }
    }

    /**
     * Removes all route overlays, the person marker, POI markers, location updates and other map
     * overlays, then drops mapView so the next initMap takes it from the layout again.
     */
    @Override
    public void onStop() {
        lastLocationMarkerState = null;

        Lock writeLock = stateWriteLock.writeLock();
        writeLock.lock();

        // sterge toate rutele din harta
        for (int j = orderRouteOverlays.size() - 1; j >= 0; j--) {
            Integer id = orderRouteOverlays.keyAt(j);
            if (id != null) {
                RouteOverlay routeOverlay = (RouteOverlay) orderRouteOverlays.get(id, null);
                if (mapView != null && routeOverlay != null) {
                    // Unlike refreshData, this removes both the polyline and the route marker of
                    // each order route.
                    mapView.getOverlays().remove(routeOverlay.polyline);
                    mapView.getOverlays().remove(routeOverlay.marker);
                }
            }
        }
        orderRouteOverlays.clear();

        // sterge rutele vechi din harta
        Set set = staleRouteOverlays.entrySet();
        // Stale routes contribute only their polyline.
        for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            RouteOverlay routeOverlay = (RouteOverlay) entry.getValue();
            if (mapView != null && routeOverlay != null)
                mapView.getOverlays().remove(routeOverlay.polyline);
        }
        staleRouteOverlays.clear();
        writeLock.unlock();

        if (mapView != null) {
            if (personMarker != null) {
                mapView.getOverlays().remove(personMarker);
                personMarker = null;
            }
            clearPoiMarkers();

            if (locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager = null;
            }

            clearMapOverlays();
            // With mapView null, calls made before the next resume skip map work or return early.
            mapView = null;
        }
        super.onStop();
    }

    /**
     * A tap on empty map closes info windows, hides the panic screen and the driver card and
     * clears the selection. If an address lookup is pending, the user is offered to associate the
     * tapped point with it. Returning false leaves the tap unconsumed.
     */
    @Override
    public boolean singleTapConfirmedHelper(GeoPoint p) {
        InfoWindow.closeAllInfoWindowsOn(mapView);

        hidePanic();
        setViewGone(R.id.sofer_layout);

        if (MainActivity.appSettings.userType.equals("driver")) {
            showViewByIdFast(R.id.tableRowIndicativ);
        }

        Lock writeLock = stateWriteLock.writeLock();
        writeLock.lock();
        selectedMarker = null;
        // Copied under the lock so the dialog uses one consistent lookup even if another thread
        // replaces it.
        ContactInfo cp = MapFragment.pendingLookup;
        writeLock.unlock();

        // propune asocierea locatiei apasate cu adresa cautata
        if (cp != null) {
            String title;
            if (!TextUtils.isEmpty(cp.label)) {
                // Locale.ENGLISH keeps %d in ASCII digits, e.g. "Str. Mare / 12, bloc A"; with no
                // label, "Str. Mare / 12".
                title = String.format(Locale.ENGLISH, "%s / %d, %s", cp.name, cp.kind, cp.label);
            } else {
                title = String.format(Locale.ENGLISH, "%s / %d", cp.name, cp.kind);
            }
            String desc = String.format("Doriți să asociați locația curentă la adresa %s?", title);

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            // MapPointConfirmListener receives the tapped point, which is what gets associated.
            dialog.setMessage(desc).setPositiveButton("Da", new MapPointConfirmListener(this, p)).setNegativeButton("Nu", new DismissClickListener4(this)).setTitle(getResources().getString(R.string.app_name));
            AlertDialog alert = dialog.create();
            alert.show();
            MainActivity.applyDialogStyle(getActivity(), alert);
        }
        return false;
    }
}
