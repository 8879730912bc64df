/*
 * Adds or deletes a point of interest on the server and mirrors the change on the map. The
 * targetId constructor deletes that POI; the other constructor inserts a new one from the given
 * type, code, texts and location. onPreExecute sets refreshBusy under searchLock and checks the
 * network. The background step sends the request with a token retry. The UI step clears
 * refreshBusy and, on a positive result id, adds or removes the marker in the shared MapFragment
 * maps.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.locks.Lock;

class PoiMarkerTask extends AsyncTask implements DialogInterface.OnDismissListener {
    final MapFragment mapFragment;
    /**
     * A null targetId selects insert; resultId receives the server answer, and only a positive
     * value is applied to the map.
     */
    Integer targetId = null;
    Integer resultId = null;
    boolean success = false;
    String type;
    String code;
    String label;
    String detail;
    String address;
    /**
     * Required for inserts: its latitude and longitude are sent and used for the new marker.
     */
    Location location;

    public PoiMarkerTask(MapFragment mapFragment, Integer targetId) {
        this.mapFragment = mapFragment;
        this.targetId = targetId;
    }

    public PoiMarkerTask(MapFragment mapFragment,
                         String type,
                         String code,
                         String label,
                         String detail,
                         String address,
                         Location location) {
        this.mapFragment = mapFragment;
        this.type = type;
        this.code = code;
        this.label = label;
        this.detail = detail;
        this.address = address;
        this.location = location;
    }

    protected void onPreExecute() {
        // With no activity the task is cancelled before refreshBusy is set, and onCancelled clears
        // the flag anyway.
        if (mapFragment.getActivity() == null) {
            cancel(true);
            return;
        }

        Lock refreshWriteLock = mapFragment.searchLock.writeLock();
        refreshWriteLock.lock();
        mapFragment.refreshBusy = true;
        refreshWriteLock.unlock();
        success = DispatchClient.isNetworkAvailable(mapFragment.getActivity().getApplicationContext(), true);
    }

    protected Void requestPoi(Void... params) {
        if (success) {
            MainActivity.trackingPolicy.clearSession();
            if (null != MainActivity.authToken) {
                if (null == targetId) {
                    resultId = MainActivity.trackingPolicy.insertPoi(
                            MainActivity.authToken,
                            type,
                            code,
                            label,
                            detail,
                            address,
                            location.getLatitude(),
                            location.getLongitude());
                }
                else {
                    resultId = MainActivity.trackingPolicy.deletePoi(
                            MainActivity.authToken,
                            targetId);
                }
            }
            // A null answer is retried once; only supervisors get a new token first, and other
            // roles retry with the same token.
            if (null == resultId) {
                if (MainActivity.appSettings.userType.equals("supervizor")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                }

                if (null == targetId) {
                    resultId = MainActivity.trackingPolicy.insertPoi(
                            MainActivity.authToken,
                            type,
                            code,
                            label,
                            detail,
                            address,
                            location.getLatitude(),
                            location.getLongitude());
                }
                else {
                    resultId = MainActivity.trackingPolicy.deletePoi(
                            MainActivity.authToken,
                            targetId);
                }
            }
        }
        return null;
    }

    @SuppressLint("InflateParams")
    protected void applyPoiResult(Void result) {
        // Nothing is applied once the fragment has lost its activity.
        if (mapFragment.getActivity() == null) {
            return;
        }

        Lock refreshWriteLock = mapFragment.searchLock.writeLock();
        refreshWriteLock.lock();
        mapFragment.refreshBusy = false;
        refreshWriteLock.unlock();
        if (resultId != null && resultId > 0 &&
                MapFragment.poiMarkers != null && mapFragment.mapView != null) {
            if (null == targetId) {
                // A server id already present in poiMarkers is not added twice.
                if (!MapFragment.poiMarkers.containsKey(Integer.toString(resultId))) {
                    Place poi = new Place();
                    poi.setId(resultId);
                    // The icon path doubles as the poiIcons cache key, e.g. type "food" and code
                    // "cafe" give poi/<poiFolder>/food/cafe.png.
                    poi.setIcon("poi/" + PoiGridAdapter.poiFolder + "/"
                            + type + "/" + code + ".png");
                    poi.setName(label);
                    poi.setScope(detail);
                    poi.setDate(Calendar.getInstance().getTime());
                    poi.setReference(MainActivity.appSettings.username);
                    poi.setLatitude(location.getLatitude());
                    poi.setLongitude(location.getLongitude());
                    poi.setCategory(address);
                    poi.marker = mapFragment.addMarker(poi.getLatitude(), poi.getLongitude(), poi.getName());
                    if (!MapFragment.poiIcons.containsKey(poi.getIcon())) {
                        // A bitmap is loaded once per icon path and cached; if loading fails the
                        // generic pin_poi drawable is used and nothing is cached, so the next
                        // insert tries again.
                        try {
                            Bitmap icon = PoiGridAdapter.loadBitmap(mapFragment.getActivity(),
                                    poi.getIcon());
                            MapFragment.poiIcons.put(poi.getIcon(), icon);
                            poi.marker.setIcon(new BitmapDrawable(mapFragment.getResources(),
                                    icon));
                        } catch (IOException ignored) {
                            poi.marker.setIcon(mapFragment.getResources().getDrawable(R.drawable.pin_poi));
                        }
                    }
                    else {
                        poi.marker.setIcon(new BitmapDrawable(mapFragment.getResources(),
                                MapFragment.poiIcons.get(poi.getIcon())));
                    }
                    // Both maps are updated together: poiMarkersById lets MarkerInfoWindow find
                    // the place by marker id, while poiMarkers is keyed by the server id as a
                    // string for later deletes.
                    MapFragment.poiMarkersById.put(poi.marker.getId(), poi);
                    MapFragment.poiMarkers.put(Integer.toString(resultId), poi);
                    mapFragment.mapView.invalidate();
                }
            }
            else {
                final Place poi = MapFragment.poiMarkers.get(Integer.toString(targetId));
                if (poi != null) {
                    // The marker leaves the overlays and the id map before the place leaves
                    // poiMarkers; a place without a marker is only dropped from poiMarkers.
                    if (poi.marker != null) {
                        MapFragment.poiMarkersById.remove(poi.marker.getId());
                        mapFragment.mapView.getOverlays().remove(poi.marker);
                        mapFragment.mapView.invalidate();
                    }
                    MapFragment.poiMarkers.remove(Integer.toString(targetId));
                }
            }
        }
    }

    public void onDismiss(DialogInterface dialog) {
        // AsyncTask is no longer necessary
        cancel(true);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return requestPoi();
    }

    @Override
    protected void onPostExecute(Object result) {
        applyPoiResult((Void) result);
    }

    @Override
    protected void onCancelled(Object result) {
        Lock refreshWriteLock = mapFragment.searchLock.writeLock();
        refreshWriteLock.lock();
        mapFragment.refreshBusy = false;
        refreshWriteLock.unlock();
    }
}
