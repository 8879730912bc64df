/*
 * Runs one pass of the map's repeating refresh, after the fetch held in the RouteRefreshTask's
 * fragment has finished. It first copies shared flags and pending search state under the
 * fragment's write lock. Then, only while the activity is attached and the pass is active, it
 * updates the alert, the badge, order markers and overlays, and hands stations, guards and client
 * orders to other tabs. Both the normal path and the exception path end the same way: they clear
 * refreshBusy and either stop the refresh looper or post refreshRunnable again.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;

/**
 * Runs after a background refresh: updates the alert button and the messages
 * badge, redraws order markers and route overlays, hands fetched data to the
 * other tabs, then schedules the next refresh on the refresh thread.
 */
class MapRefreshTask implements Runnable {
    /**
     * Gives access to the map fragment whose state this pass reads and writes.
     */
    final RouteRefreshTask holder;
    /**
     * When false, the pass skips all view, map and tab updates and does only the final bookkeeping
     * and rescheduling.
     */
    private final boolean active;
    /**
     * RouteOverlay values keyed by int id. Each is drawn with a client pin and replaces the entry
     * under the same id in orderRouteOverlays.
     */
    private final SparseArray pinnedMarkers;
    /**
     * RouteOverlay values keyed by a string. Each replaces the entry under the same key in
     * staleRouteOverlays; when this is null or empty, stale entries are pruned instead.
     */
    private final TreeMap routeMarkers;

    MapRefreshTask(RouteRefreshTask h, boolean active, SparseArray pinned, TreeMap routes) {
        super();
        this.holder = h;
        this.active = active;
        this.pinnedMarkers = pinned;
        this.routeMarkers = routes;
    }

    @Override
    @SuppressLint("NewApi")
    @SuppressWarnings("unchecked")
    public void run() {
        Boolean destroyed = false;
        // Everything shared with the fetch side is read once under the write lock, so the rest of
        // the pass works on one consistent snapshot. The lock is taken again only around writes to
        // the fragment's shared maps and flags.
        Lock writeLock = this.holder.fragment.stateWriteLock.writeLock();
        writeLock.lock();
        // Pending search and lookup are static on MapFragment. A non-empty search text or a
        // non-null lookup switches this pass into clearing mode and stops scheduling at the end.
        String pendingSearchSnapshot = MapFragment.pendingSearch;
        ContactInfo pendingLookupSnapshot = MapFragment.pendingLookup;
        // These three snapshots decide below whether station, guard and client-order results are
        // handed on during this pass.
        boolean driverFetchPending = holder.fragment.driverFlag;
        boolean startDetailsPending = holder.fragment.startedFlag;
        boolean clientDispatchPollPending = holder.fragment.clientFlag;
        // Order matters here: routingEnabled uses networkMode as the previous pass left it, before
        // networkMode is set from the current tab on the next lines.
        holder.fragment.routingEnabled = MainActivity.appSettings.showIndicative && holder.fragment.networkMode;
        holder.fragment.supervisorMode = MainActivity.appSettings.showMyLocation;
        // networkMode is true only while the map tab is the current pager page.
        holder.fragment.networkMode = MainActivity.viewPager.getCurrentItem() == MainActivity.mapTabIndex;
        destroyed = MapFragment.destroyed;
        // A null lastLocationMarkerState is read as zero orders, so the badge code below still
        // runs, with 0.
        if (holder.fragment.lastLocationMarkerState == null) {
            holder.fragment.orderCount = 0;
        } else {
            holder.fragment.orderCount = holder.fragment.lastLocationMarkerState;
        }
        writeLock.unlock();
        try {
            // After destruction the repeating post is removed and the refresh looper is quit, but
            // the pass still runs on, and the final check also sees destroyed.
            if (destroyed) {
                holder.fragment.refreshHandler.removeCallbacks(holder.fragment.refreshRunnable);
                holder.fragment.refreshHandler.getLooper().quit();
            }
            // getActivity() is null once the fragment is detached, and all UI work is skipped
            // then.
            if ((holder.fragment.getActivity() != null) && (holder.fragment.getActivity().getApplicationContext() != null) && this.active) {
                boolean alertIndicator = false;
                alertIndicator = holder.fragment.hasUnreadAlerts();
                // With no unread alerts the button is hidden. With unread alerts the ringtone
                // plays on every pass, and the button is shown only if it is not already visible.
                if (!alertIndicator) {
                    holder.fragment.setViewGone(R.id.alertaButton);
                } else {
                    holder.fragment.playRingtone(true);
                    Button alertButton = (Button) holder.fragment.rootView.findViewById(R.id.alertaButton);
                    if (alertButton.getVisibility() != View.VISIBLE) {
                        holder.fragment.showViewByIdFast(R.id.alertaButton);
                    }
                }
                // The badge is updated only for a non-negative count while online. The messages
                // tab is reloaded only when updateMessagesBadge returns true and that tab is on
                // screen.
                if ((holder.fragment.orderCount != null) && ((holder.fragment.orderCount >= 0) && !MainActivity.offlineMode)) {
                    if (MainActivity.updateMessagesBadge(holder.fragment.getActivity().getApplicationContext(), holder.fragment.orderCount)) {
                        if (MainActivity.viewPager.getCurrentItem() == MainActivity.messagesTabIndex) {
                            try {
                                ChatFragment messages = (ChatFragment) holder.fragment.getActivity().getSupportFragmentManager().findFragmentByTag(MainActivity.tabManager.makeFragmentTag(MainActivity.messagesTabIndex));
                                if (messages != null) {
                                    messages.refreshMessages(false);
                                }
                            } catch (Exception exCritical) {
                                System.out.println(exCritical.toString());
                            }
                        }
                    }
                }
                // With a search or lookup pending, the current state, order markers and map
                // overlays are cleared first. Each clear is null-guarded, and any exception is
                // printed so that setOrderResult still runs.
                if (!TextUtils.isEmpty(pendingSearchSnapshot) || (pendingLookupSnapshot != null)) {
                    try {
                        if (holder.fragment.currentState != null) {
                            holder.fragment.currentState.clear();
                        }
                        if (holder.fragment.orderMarkers != null) {
                            holder.fragment.orderMarkers.clear();
                        }
                        if (holder.fragment.mapView != null) {
                            holder.fragment.clearMapOverlays();
                        }
                    } catch (Exception tCritical) {
                        System.out.println(tCritical.toString());
                    }
                    holder.fragment.setOrderResult(holder.fragment.driverStateCopy);
                } else {
                    // Order markers are drawn when routing is enabled or the driver has trips.
                    // Every marker is first marked invisible before
                    // setOrderResult(driverStateCopy) is applied, and the count icon uses the
                    // copy's job count. Otherwise setOrderResult gets null.
                    if (holder.fragment.routingEnabled || ((holder.fragment.driverState != null) && (holder.fragment.driverState.trips.size() > 0))) {
                        Collection<Vehicle> orders = holder.fragment.orderMarkers.values();
                        Iterator<Vehicle> it = orders.iterator();
                        while (it.hasNext()) {
                            Vehicle o = it.next();
                            o.visible = false;
                        }
                        holder.fragment.setOrderResult(holder.fragment.driverStateCopy);
                        if (holder.fragment.driverStateCopy != null) {
                            holder.fragment.drawOrderCountIcon(holder.fragment.driverStateCopy.jobs.size());
                        }
                    } else {
                        holder.fragment.setOrderResult(null);
                    }
                    // These two calls run on every pass without a pending search, whichever branch
                    // was taken above.
                    holder.fragment.checkSuspendedIndicativ();
                    holder.fragment.showOrderList(holder.fragment.driverStateOld);
                    // Each pinned overlay's polyline and a new client pin are added to the map
                    // before the previous overlay under the same id is looked up.
                    if ((pinnedMarkers != null) && (pinnedMarkers.size() > 0)) {
                        for (int i = 0; i < pinnedMarkers.size(); i++) {
                            int id = pinnedMarkers.keyAt(i);
                            RouteOverlay ro = (RouteOverlay) pinnedMarkers.get(id, null);
                            if ((ro != null) && (holder.fragment.mapView != null)) {
                                holder.fragment.mapView.getOverlays().add(ro.polyline);
                                ro.marker = holder.fragment.addMarker(R.drawable.pin_client, ro.location.getLatitude(), ro.location.getLongitude(), "Locație client");
                                // The lock covers only orderRouteOverlays. The old entry's
                                // polyline and marker are taken off the map, with its info window
                                // closed first, and then the new overlay is stored under the id.
                                writeLock.lock();
                                RouteOverlay roo = (RouteOverlay) holder.fragment.orderRouteOverlays.get(id, null);
                                if (roo != null) {
                                    if (roo.polyline != null) {
                                        holder.fragment.mapView.getOverlays().remove(roo.polyline);
                                        roo.polyline = null;
                                    }
                                    if (roo.marker != null) {
                                        if (roo.marker.isInfoWindowShown()) {
                                            roo.marker.closeInfoWindow();
                                        }
                                        holder.fragment.mapView.getOverlays().remove(roo.marker);
                                        roo.marker = null;
                                    }
                                    holder.fragment.orderRouteOverlays.remove(id);
                                }
                                holder.fragment.orderRouteOverlays.put(id, ro);
                                writeLock.unlock();
                                String initialState = "";
                                // distance is in metres, since it is shown
                                // divided by 1000 as km. seconds = metres * 0.072, which is travel
                                // at 50 km/h. For example, 1000 gives 72 s, shown as "1 min. și 12
                                // sec.", and 2500 gives 180 s, shown as "3 min.". One second or
                                // less leaves the parenthesis empty.
                                Double seconds = ro.distance * 36.0 / 500.0d;
                                // At 1 second or less the parenthesis stays empty. Below 60 whole
                                // seconds only seconds are printed, and an exact number of minutes
                                // prints minutes only.
                                if (seconds > 1) {
                                    if (seconds.intValue() < 60) {
                                        initialState = String.format(Locale.ENGLISH, "%.0f sec.", seconds);
                                    } else if (seconds.intValue() % 60 != 0) {
                                        // Example: 1500 m gives 108 s, so Math.floor(108/60) is 1
                                        // and 108 % 60 is 48, printed as "1 min. și 48 sec.".
                                        initialState = String.format(Locale.ENGLISH, "%.0f min. și %.0f sec.", Math.floor(seconds / 60), seconds % 60);
                                    } else {
                                        initialState = String.format(Locale.ENGLISH, "%.0f min.", seconds / 60);
                                    }
                                }
                                // The distance is shown in km with two decimals; for example, 1500
                                // m shows as 1.50km.
                                String text = String.format(Locale.ENGLISH, "Deviere de la traseu\r\nDistanță %.02fkm (%s)", ro.distance / 1000.0, initialState);
                                Toast.makeText(holder.fragment.getActivity().getApplicationContext(), text, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    // String-keyed route overlays replace the entry under the same key in
                    // staleRouteOverlays. Only the old polyline is taken off the map here; no
                    // marker is added or removed.
                    if ((routeMarkers != null) && (routeMarkers.size() > 0)) {
                        Set<Map.Entry<String, RouteOverlay>> set = routeMarkers.entrySet();
                        for (Map.Entry<String, RouteOverlay> me : set) {
                            String url = me.getKey();
                            RouteOverlay ro = me.getValue();
                            if ((ro != null) && (holder.fragment.mapView != null)) {
                                holder.fragment.mapView.getOverlays().add(ro.polyline);
                                writeLock.lock();
                                RouteOverlay roo = (RouteOverlay) holder.fragment.staleRouteOverlays.get(url);
                                if (roo != null) {
                                    if (roo.polyline != null) {
                                        holder.fragment.mapView.getOverlays().remove(roo.polyline);
                                        roo.polyline = null;
                                    }
                                    holder.fragment.staleRouteOverlays.remove(url);
                                }
                                holder.fragment.staleRouteOverlays.put(url, ro);
                                writeLock.unlock();
                                String initialState = "";
                                // Same time estimate and formatting as for pinned overlays; only
                                // the toast title differs.
                                Double seconds = ro.distance * 36.0 / 500.0d;
                                if (seconds > 1) {
                                    if (seconds.intValue() < 60) {
                                        initialState = String.format(Locale.ENGLISH, "%.0f sec.", seconds);
                                    } else if (seconds.intValue() % 60 != 0) {
                                        initialState = String.format(Locale.ENGLISH, "%.0f min. și %.0f sec.", Math.floor(seconds / 60), seconds % 60);
                                    } else {
                                        initialState = String.format(Locale.ENGLISH, "%.0f min.", seconds / 60);
                                    }
                                }
                                String text = String.format(Locale.ENGLISH, "Traseu către locația de urgență\r\nDistanță %.02fkm (%s)", ro.distance / 1000.0, initialState);
                                Toast.makeText(holder.fragment.getActivity().getApplicationContext(), text, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // Without new route overlays, stale entries are pruned. All of them go
                        // when driverState is null or has no trips; otherwise each entry whose key
                        // has no trip in driverState.trips goes.
                        boolean drop = false;
                        writeLock.lock();
                        Iterator<String> it = holder.fragment.staleRouteOverlays.keySet().iterator();
                        while (it.hasNext()) {
                            String url = it.next();
                            drop = false;
                            if ((holder.fragment.driverState == null) || (holder.fragment.driverState.trips.size() == 0)) {
                                drop = true;
                            } else if (holder.fragment.driverState.trips.get(url) == null) {
                                drop = true;
                            }
                            if (drop) {
                                RouteOverlay ro = (RouteOverlay) holder.fragment.staleRouteOverlays.get(url);
                                if (ro != null) {
                                    if (ro.polyline != null) {
                                        holder.fragment.mapView.getOverlays().remove(ro.polyline);
                                        ro.polyline = null;
                                    }
                                }
                                // Removal goes through the iterator so the map can change while it
                                // is being walked.
                                it.remove();
                            }
                        }
                        writeLock.unlock();
                    }
                    // Stations fetched this pass go to MainActivity.cachedSkin even when null.
                    // driverFlag stays true while they are null or have no rates, and is cleared
                    // once at least one rate is present.
                    if (driverFetchPending) {
                        MainActivity.cachedSkin = holder.fragment.driverStations;
                        writeLock.lock();
                        if ((holder.fragment.driverStations == null) || (holder.fragment.driverStations.rates.size() == 0)) {
                            holder.fragment.driverFlag = true;
                        } else {
                            holder.fragment.driverFlag = false;
                        }
                        writeLock.unlock();
                    }
                    if (startDetailsPending) {
                        // Guards follow the same pattern: they are published to fallbackSkin, and
                        // startedFlag stays true until at least one zone arrives. Then the
                        // manual-order, address-details and phones tabs, where they exist, are set
                        // up again; a negative manualOrderTabIndex skips all three.
                        MainActivity.fallbackSkin = holder.fragment.guards;
                        writeLock.lock();
                        if ((holder.fragment.guards == null) || (holder.fragment.guards.zones.size() == 0)) {
                            holder.fragment.startedFlag = true;
                        } else {
                            holder.fragment.startedFlag = false;
                        }
                        writeLock.unlock();
                        MainActivity main = (MainActivity) holder.fragment.getActivity();
                        if ((main != null) && (MainActivity.manualOrderTabIndex >= 0)) {
                            ManualOrderFragment ndf = (ManualOrderFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.tabManager.makeFragmentTag(MainActivity.manualOrderTabIndex));
                            if (ndf != null) {
                                ndf.setupFields();
                            }
                            AddressDetailsFragment adf = (AddressDetailsFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.tabManager.makeFragmentTag(MainActivity.addressDetailsTabIndex));
                            if (adf != null) {
                                adf.setupStreetSuggestions();
                            }
                            PhonesFragment pf = (PhonesFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.tabManager.makeFragmentTag(MainActivity.phoneTabIndex));
                            if (pf != null) {
                                pf.refreshDispatchers(false);
                            }
                        }
                    }
                    // clientFlag stays true until a client order arrives. An order with a session
                    // number reopens MainActivity; FLAG_ACTIVITY_SINGLE_TOP lets an instance
                    // already at the top receive it through onNewIntent instead of a new one being
                    // created.
                    if (clientDispatchPollPending) {
                        writeLock.lock();
                        if (holder.fragment.clientOrder == null) {
                            holder.fragment.clientFlag = true;
                        } else {
                            holder.fragment.clientFlag = false;
                        }
                        writeLock.unlock();
                        if ((holder.fragment.clientOrder != null) && (holder.fragment.clientOrder.session.number != null)) {
                            Intent intent = new Intent(holder.fragment.getActivity(), MainActivity.class);
                            intent.putExtra("tip", "showComandaClient");
                            intent.putExtra("id", holder.fragment.clientOrder.session.number);
                            intent.putExtra("telefon", MainActivity.appSettings.phone);
                            intent.putExtra("dataOra", holder.fragment.clientOrder.session.date.getTime());
                            intent.putExtra("preluata", holder.fragment.clientOrder.session.active);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            holder.fragment.startActivity(intent);
                        }
                    }
                }
            }
            // Reached after every pass that does not throw. The refresh spinner is removed from
            // the menu item, destroyed is read again because the fragment may have been destroyed
            // meanwhile, and refreshBusy is cleared.
            writeLock.lock();
            if (holder.fragment.refreshMenuItem != null) {
                MenuItemCompat.setActionView(holder.fragment.refreshMenuItem, null);
                holder.fragment.refreshMenuItem.setVisible(false);
            }
            destroyed = MapFragment.destroyed;
            holder.fragment.refreshBusy = false;
            writeLock.unlock();
            // Scheduling stops on interrupt, on destruction or with a pending search or lookup.
            // The looper is quit only when no search or lookup is pending; otherwise the refresh
            // thread stays alive with nothing queued.
            if (Thread.currentThread().isInterrupted() || destroyed || !TextUtils.isEmpty(pendingSearchSnapshot) || (pendingLookupSnapshot != null)) {
                holder.fragment.refreshHandler.removeCallbacks(holder.fragment.refreshRunnable);
                if (TextUtils.isEmpty(pendingSearchSnapshot) && (pendingLookupSnapshot == null)) {
                    holder.fragment.refreshHandler.getLooper().quit();
                }
            } else {
                // Recreate the refresh thread if its looper is gone, then schedule the next refresh
                if (!destroyed && ((holder.fragment.refreshHandler == null) || (holder.fragment.refreshHandler.getLooper() == null) || (holder.fragment.refreshHandler.getLooper().getThread() == null))) {
                    // The new HandlerThread is started before its looper is read, because
                    // getLooper waits until the started thread has prepared one.
                    holder.fragment.refreshThread = new HandlerThread("RefreshThread", 10);
                    holder.fragment.refreshThread.start();
                    holder.fragment.refreshHandler = new Handler(holder.fragment.refreshThread.getLooper());
                }
                // Clients refresh every 1.7 s, and all other user types every 3 s.
                if (MainActivity.appSettings.userType.equals("client")) {
                    holder.fragment.refreshHandler.postDelayed(holder.fragment.refreshRunnable, 1700L);
                } else {
                    holder.fragment.refreshHandler.postDelayed(holder.fragment.refreshRunnable, 3000L);
                }
            }
        } catch (Exception exCritical) {
            System.out.println(exCritical.toString());
            try {
                writeLock.lock();
                destroyed = MapFragment.destroyed;
                holder.fragment.refreshBusy = false;
                writeLock.unlock();
                if (Thread.currentThread().isInterrupted() || destroyed || !TextUtils.isEmpty(pendingSearchSnapshot) || (pendingLookupSnapshot != null)) {
                    holder.fragment.refreshHandler.removeCallbacks(holder.fragment.refreshRunnable);
                    if (TextUtils.isEmpty(pendingSearchSnapshot) && (pendingLookupSnapshot == null)) {
                        holder.fragment.refreshHandler.getLooper().quit();
                    }
                } else {
                    // Recreate the refresh thread if its looper is gone, then schedule the next refresh
                    if (!destroyed && ((holder.fragment.refreshHandler == null) || (holder.fragment.refreshHandler.getLooper() == null) || (holder.fragment.refreshHandler.getLooper().getThread() == null))) {
                        holder.fragment.refreshThread = new HandlerThread("RefreshThread", 10);
                        holder.fragment.refreshThread.start();
                        holder.fragment.refreshHandler = new Handler(holder.fragment.refreshThread.getLooper());
                    }
                    if (MainActivity.appSettings.userType.equals("client")) {
                        holder.fragment.refreshHandler.postDelayed(holder.fragment.refreshRunnable, 1700L);
                    } else {
                        holder.fragment.refreshHandler.postDelayed(holder.fragment.refreshRunnable, 3000L);
                    }
                }
            } catch (Exception e2) {
                System.out.println(e2.toString());
            }
        }
    }
}
