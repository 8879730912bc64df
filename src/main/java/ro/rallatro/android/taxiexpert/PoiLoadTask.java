/*
 * Loads points of interest in one of two modes and hands them to the map fragment as a map keyed
 * by id. Nearby mode queries the Nominatim provider around a location. Area mode asks the app's
 * server for POIs inside a bounding box and retries once with a token chosen by user type. Both
 * modes add to the shared static icon cache any bitmaps it does not already hold. The fragment's
 * searchInProgress flag is raised under its search write lock before the work and lowered after
 * onPostExecute installs the results and sets mapMode.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;

import org.osmdroid.bonuspack.location.NominatimPOIProvider;
import org.osmdroid.bonuspack.location.POI;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

class PoiLoadTask extends AsyncTask<Void, Void, Void> {
    final MapFragment owner;

    private Location location = null;
    private BoundingBox boundingBox = null;
    //result
    HashMap<String, Place> results = new HashMap<String, Place>();
    /**
     * Default cap; the nearby constructor tries to replace it with the number returned by
     * selectDpiFolder and keeps 32 if that string does not parse.
     */
    Integer maxPois = 32;
    boolean nearby = false;
    private String query;
    Context context;


    /**
     * Area mode: context and location stay null here; this mode reaches resources through
     * owner.getActivity(), and updatePoiButton later receives a null location.
     */
    public PoiLoadTask(MapFragment owner, BoundingBox boundingBox, String query) {
        this.owner = owner;
        this.boundingBox = boundingBox;
        this.query = query;
        this.nearby = false;
    }

    public PoiLoadTask(MapFragment owner, Context context, Location location, String query) {
        this.owner = owner;
        this.location = location;
        this.query = query;
        this.nearby = true;
        this.context = context;
        try {
            maxPois = Integer.parseInt(PoiGridAdapter.selectDpiFolder(owner.getActivity()));
        } catch (Exception ex) {
            //format
        }
    }

  protected void onPreExecute() {
        super.onPreExecute();

      Lock writeLock = owner.searchLock.writeLock();
      writeLock.lock();
      owner.searchInProgress = true;
      writeLock.unlock();
  }

    @SuppressLint("NewApi")
    @Override
    protected Void doInBackground(Void... arg0) {
        if (nearby) {
            GeoPoint gp = new GeoPoint(location.getLatitude(), location.getLongitude());
            //roughly compute the latitude offset covered by the search radius
            GeoPoint dest = gp.destinationPoint(MainActivity.appSettings.radius, 0);
            // Moving along bearing 0 goes due north, so this difference is the radius expressed in
            // degrees of latitude; for example, a radius of 1000 m gives about 0.009 degrees.
            double latRadius = Math.abs(gp.getLatitude()-dest.getLatitude());
            NominatimPOIProvider poiProvider =
                    new NominatimPOIProvider(context.getResources().getString(R.string.user_agent));
            // Asks for at most 200 results within latRadius degrees of the point.
            ArrayList<POI> pois = poiProvider.getPOICloseTo(gp, query, 200, latRadius);

            BitmapFactory.Options options = new BitmapFactory.Options();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                options.inMutable = true;
            }
            options.inPurgeable = true;

                if (pois != null) {
                    for (POI p : pois) {
                        Place place = new Place();
                        place.setLatitude(p.mLocation.getLatitude());
                        place.setLongitude(p.mLocation.getLongitude());
                        place.setIcon(p.mThumbnailPath);
                        // The name is the description up to the first comma; with no comma, or a
                        // comma at index 0, the whole description is kept, e.g. "Main Square, Old
                        // Town" becomes "Main Square".
                        int comma = p.mDescription.indexOf(",");
                        if (comma > 0) {
                            place.setName(p.mDescription.substring(0, comma));
                        } else {
                            place.setName(p.mDescription);
                        }
                        place.setCategory(p.mCategory);
                        place.setId(String.valueOf(p.mId));
                        // Keyed by id, so when an id repeats, the last POI with that id is kept.
                        results.put(place.getId(), place);

                        String thumbPath = p.mThumbnailPath;
                        // cache the thumbnail if not already present
                        if (!MapFragment.poiIcons.containsKey(thumbPath) && p.mThumbnail != null) {
                            // Only the first thumbnail seen for a path is stored; a POI without a
                            // thumbnail leaves the cache unchanged.
                            Bitmap decoded = p.mThumbnail;
                            MapFragment.poiIcons.put(thumbPath, decoded);
                        }
                    }
                        // Returns right after the loop; when pois is null, control reaches the
                        // final return with results still empty.
                        return null;
            }
        } else {

            // This value is passed to fetchPois as its size argument in both attempts.
            String poiSize = PoiGridAdapter.selectDpiFolder(owner.getActivity());
            // load POIs for the visible area from the server
            if (MainActivity.authToken != null) {
                results = MainActivity.trackingPolicy.fetchPois(MainActivity.authToken,
                        MainActivity.appSettings.userType,
                        poiSize,
                    query,
                            boundingBox.getLatNorth(),
                            boundingBox.getLonWest(),
                            MainActivity.appSettings.radius,
                            boundingBox.getLatSouth(),
                            boundingBox.getLonEast());
            }

            // Retries when the first call returned null or was never made; the token source
            // depends on userType, and for any other userType the token is left as it was before
            // the second call.
            if (results == null || MainActivity.authToken == null) {
                if (MainActivity.appSettings.userType.equals("client")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                } else if (MainActivity.appSettings.userType.equals("driver")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                } else if (MainActivity.appSettings.userType.equals("supervizor")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                }
                results = MainActivity.trackingPolicy.fetchPois(MainActivity.authToken,
                        MainActivity.appSettings.userType,
                                poiSize,
                        query,
                                boundingBox.getLatNorth(),
                                boundingBox.getLonWest(),
                                MainActivity.appSettings.radius,
                                boundingBox.getLatSouth(),
                                boundingBox.getLonEast());
            }

            // load missing icons
            if (results != null) {
                // Icons already in the cache are skipped; an IOException leaves that icon out of
                // the cache, so a later load tries it again.
                for (Place poi : results.values()) {
                    // decode if not already present
                    if (!MapFragment.poiIcons.containsKey(poi.getIcon())) {
                        Bitmap decoded = null;
                        try {
                            decoded = PoiGridAdapter.loadBitmap(owner.getActivity(), poi.getIcon());
                            MapFragment.poiIcons.put(poi.getIcon(), decoded);
                        } catch (IOException ex) {
                            //ignore
                        }
                    }
                }
            }
        }
        return null;
    }

    protected void onPostExecute(Void done) {
        // Old markers are cleared before the static poiMarkers is replaced; if both area calls
        // returned null, poiMarkers becomes null.
        owner.clearPoiMarkers();
        MapFragment.poiMarkers = results;
        owner.updatePoiButton(location);
        if (nearby) {
            // mapMode is set to 2 after a nearby search and to 1 after an area search.
            owner.mapMode = 2;
        } else {
            owner.mapMode = 1;
        }
        Lock writeLock = owner.searchLock.writeLock();
        writeLock.lock();
        // Lowered last, after the new results are in place, so a reader of searchInProgress that
        // sees it false also sees the new markers.
        owner.searchInProgress = false;
        writeLock.unlock();
    }
};
