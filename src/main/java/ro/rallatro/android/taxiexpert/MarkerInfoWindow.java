/*
 * Fills and wires the popup shown when an osmdroid marker on the map is tapped. onOpen first
 * closes the info window of every other marker overlay so only this one stays open. It then fills
 * the window's layout and makes a tap anywhere on it report the marker to
 * MapFragment.onInfoWindowSelected. fillLayout chooses what to show by looking the marker id up
 * first in the static poiMarkersById map of places, then in the fragment's orderMarkers map of
 * vehicles, and falls back to a plain client-location card. Opening a vehicle marker can also
 * start a driver lookup, coordinated with the fragment through stateWriteLock and lastRefreshTime.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.locks.Lock;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

class MarkerInfoWindow extends InfoWindow {
    final MapFragment mapFragment;

    public MarkerInfoWindow(MapFragment mapFragment, int layoutResId, MapView mapView) {
        super(layoutResId, mapView);
        this.mapFragment = mapFragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onOpen(Object item) {
        final Marker marker = (Marker) item;
        // Walks every overlay from last to first; markers are matched by id, so the marker being
        // opened keeps its window while all other marker windows are closed.
        for (int i = (mapFragment.mapView.getOverlays().size() - 1); i >= 0; i--) {
            Overlay overlay = mapFragment.mapView.getOverlays().get(i);
            if ((overlay instanceof org.osmdroid.views.overlay.Marker)) {
                org.osmdroid.views.overlay.Marker current = (org.osmdroid.views.overlay.Marker) overlay;
                if (!current.getId().equals(marker.getId())) {
                    current.closeInfoWindow();
                }
            }
        }
        // Each branch of fillLayout sets the visibility of the fields it uses, since the same
        // mView is filled again whenever this window opens.
        RelativeLayout layout = mView.findViewById(R.id.relativelayout_infowindow);
        fillLayout(layout, marker);

        //Setting click listener on the whole info window
        layout.setOnClickListener(new MarkerClickListener2(this, marker));
    }

    @Override
    public void onClose() {
    }

    /**
     * Returns the layout it was given after filling it; the branches are place, vehicle and
     * unknown marker, and each ends by applying the app font to the layout.
     */
    public View fillLayout(final RelativeLayout layout, final Marker marker) {
        final Place place = MapFragment.poiMarkersById.get(marker.getId());
        if (place != null) {
            final ImageView btnDelete = layout.findViewById(R.id.sterge);
            // The delete button is hidden unless the role is "supervizor" and the place has a
            // creation date, and shown otherwise.
            if (!MainActivity.appSettings.userType.equals("supervizor") || TextUtils.isEmpty(place.getDate())) {
                btnDelete.setVisibility(View.GONE);
            }
            else {
                btnDelete.setVisibility(View.VISIBLE);
            }
            // Places never offer validation, and the station line is hidden further down; the
            // label line carries scope and category instead.
            layout.findViewById(R.id.valideaza).setVisibility(View.GONE);

            final TextView txtName = layout.findViewById(R.id.indicativ);
            txtName.setText(place.getName());

            String scope = place.getScope();
            String address = place.getCategory();
            final TextView txtAddress = layout.findViewById(R.id.labelStatie);
            txtAddress.setVisibility(View.VISIBLE);
            // Scope and category are joined with a newline when both exist, e.g. scope "Centru"
            // and category "Str. Mare 1" give two lines; with only one it is shown alone, and with
            // neither the label is hidden.
            if (TextUtils.isEmpty(scope)) {
                if (TextUtils.isEmpty(address)) {
                    txtAddress.setVisibility(View.GONE);
                }
                else {
                    txtAddress.setText(address);
                }
            }
            else {
                if (TextUtils.isEmpty(address)) {
                    txtAddress.setText(scope);
                }
                else {
                    txtAddress.setText(String.format("%s\n%s", scope, address));
                }
            }
            layout.findViewById(R.id.statie).setVisibility(View.GONE);

            final TextView txtDate = layout.findViewById(R.id.data);
            // Only supervisors see who created the place and when, and only when both the date and
            // the reference text are non-empty.
            if (MainActivity.appSettings.userType.equals("supervizor")) {
                String dateStr = place.getDate();
                String user = place.getReference();
                if (!TextUtils.isEmpty(dateStr) && !TextUtils.isEmpty(user)) {
                    txtDate.setText(String.format("creat de \"%s\" (%s)", user, dateStr));
                }
                else {
                    txtDate.setVisibility(View.GONE);
                }
            }
            else {
                txtDate.setVisibility(View.GONE);
            }
            FontHelper.applyFont(mapFragment.getActivity().getApplicationContext(), layout);
        }
        else {
            final Vehicle vehicle = mapFragment.orderMarkers.get(marker.getId());
            if (vehicle != null) {
                // A driver lookup is only started for status 0 vehicles that carry a capacity
                // value, which is what lookupDriver receives.
                if ((vehicle.capacity != null) && (vehicle.status.intValue() == 0)) {
                    Lock writeLock = mapFragment.stateWriteLock.writeLock();
                    writeLock.lock();
                    // lastRefreshTime holds the capacity value of the previous lookup, not a time;
                    // it is read under the write lock, the lock is released before lookupDriver
                    // runs, and it is taken again to store the new value.
                    long lastRefreshId2 = mapFragment.lastRefreshTime;
                    writeLock.unlock();
                    // The lookup is skipped only when the R.id.sofer_layout view is already
                    // visible and was filled for this same capacity, e.g. reopening taxi 42 while
                    // its panel is shown does not query again.
                    if (mapFragment.findView(R.id.sofer_layout).getVisibility() != View.VISIBLE ||
                            vehicle.capacity.intValue() != lastRefreshId2) {
                        mapFragment.lookupDriver(vehicle.capacity.intValue(), vehicle.speed == null ? (short) 0 : vehicle.speed.shortValue());
                    }
                    writeLock.lock();
                    mapFragment.lastRefreshTime = vehicle.capacity.intValue();
                    writeLock.unlock();
                }

                final TextView txtName = layout.findViewById(R.id.indicativ);
                final ImageView btnDelete = layout.findViewById(R.id.sterge);
                final ImageView btnValidate = layout.findViewById(R.id.valideaza);
                // status selects the card: 0 titles a taxi, client or supervisor, 1 a deletable
                // station, 2 an address that can be validated, and any other value only hides both
                // buttons.
                if (vehicle.status.intValue() == 0) {
                    if (!TextUtils.isEmpty(vehicle.plate)) {
                        // With a non-empty plate, a non-zero battery value together with online
                        // marks a client, whose plate text is shown as a phone number; otherwise
                        // the plate is shown capitalized as a supervisor name. Without a plate the
                        // capacity number is shown.
                        if ((vehicle.battery.shortValue() != 0) && (vehicle.online)) {
                            txtName.setText(String.format("Client - telefon %s", vehicle.plate));
                        }
                        else {
                            txtName.setText(String.format("Supervizor - %s", MainActivity.capitalizeWords(vehicle.plate)));
                        }
                    }
                    else {
                        txtName.setText(String.format("Taxi cu indicativ - %d", vehicle.capacity));
                    }
                    btnDelete.setVisibility(View.GONE);
                    btnValidate.setVisibility(View.GONE);
                }
                else if (vehicle.status.intValue() == 1) {
                    txtName.setText(String.format("Stație - %s", vehicle.driverName));
                    btnDelete.setVisibility(View.VISIBLE);
                    btnValidate.setVisibility(View.GONE);
                }
                else if (vehicle.status.intValue() == 2) {
                    txtName.setText(String.format("Adresă - %s", vehicle.driverName));
                    btnDelete.setVisibility(View.GONE);
                    btnValidate.setVisibility(View.VISIBLE);
                }
                else {
                    btnDelete.setVisibility(View.GONE);
                    btnValidate.setVisibility(View.GONE);
                }

                final TextView txtDate = layout.findViewById(R.id.data);
                txtDate.setVisibility(View.VISIBLE);
                // color, when set, holds the location date; otherwise model is shown, labelled as
                // older for every status except 1 and 2.
                if (vehicle.color != null) {
                    txtDate.setText(String.format("Locație din data de %s", vehicle.color));
                }
                else {
                    if ((vehicle.status.intValue() != 1) && (vehicle.status.intValue() != 2)) {
                        txtDate.setText(String.format("Locație (mai veche) din data de %s", vehicle.model));
                    }
                    else {
                        txtDate.setText(String.format("Locație din data de %s", vehicle.model));
                    }
                }

                if (vehicle.status.intValue() == 0) {
                    final TextView txtAddress = layout.findViewById(R.id.labelStatie);
                    // heading 1 selects the parked text; any other value hides both the label and
                    // the station line.
                    if (vehicle.heading.shortValue() == 1) {
                        String driverStatus = null;
                        if ((vehicle.updated != null) && (vehicle.created != null)) {
                            // Parking time is the absolute gap between created and updated in
                            // whole seconds: 30 gives "30 sec.", 120 gives "2 min.", and 125 gives
                            // "2 min. și 5 sec." because 125/60 is the integer 2 with remainder 5.
                            // A gap of 0 or 1 second, or a missing date, leaves driverStatus null
                            // and the plain text is used.
                            long delta_time = Math.abs(vehicle.created.getTime() - vehicle.updated.getTime()) / 1000;
                            if (delta_time > 1) {
                                if (delta_time < 60) {
                                    driverStatus = String.format(Locale.ENGLISH, "%d sec.", delta_time);
                                }
                                else {
                                    if ((delta_time % 60) == 0) {
                                        driverStatus = String.format(Locale.ENGLISH, "%.0f min.", (double)(delta_time / 60.0));
                                    }
                                    else {
                                        driverStatus = String.format(Locale.ENGLISH, "%.0f min. și %.0f sec.", (double)(delta_time / 60), (double)(delta_time % 60));
                                    }
                                }
                            }
                        }
                        txtAddress.setVisibility(View.VISIBLE);
                        // An empty driverName means parked on the route with the station line
                        // hidden; otherwise driverName is shown as the station name.
                        if (TextUtils.isEmpty(vehicle.driverName)) {
                            if (driverStatus != null) {
                                txtAddress.setText(String.format("Staționează pe traseu de %s", driverStatus));
                            }
                            else {
                                txtAddress.setText("Staționează pe traseu");
                            }
                            layout.findViewById(R.id.statie).setVisibility(View.GONE);
                        }
                        else {
                            if (driverStatus != null) {
                                txtAddress.setText(String.format("Staționează (de %s) în stația", driverStatus));
                            }
                            else {
                                txtAddress.setText("Staționează în stația");
                            }
                            TextView txtStation = layout.findViewById(R.id.statie);
                            txtStation.setVisibility(View.VISIBLE);
                            txtStation.setText(vehicle.driverName);
                        }
                    }
                    else {
                        txtAddress.setVisibility(View.GONE);
                        layout.findViewById(R.id.statie).setVisibility(View.GONE);
                    }
                }
                else if (vehicle.status.intValue() == 1) {
                    final TextView txtAddress = layout.findViewById(R.id.labelStatie);
                    txtAddress.setVisibility(View.VISIBLE);
                    txtAddress.setText("Localizată de");
                    final TextView txtByName = layout.findViewById(R.id.statie);
                    txtByName.setVisibility(View.VISIBLE);
                    txtByName.setText(String.format("taxiul cu indicativul %d", vehicle.capacity));
                }
                else if (vehicle.status.intValue() == 2) {
                    final TextView txtAddress = layout.findViewById(R.id.labelStatie);
                    txtAddress.setVisibility(View.VISIBLE);
                    txtAddress.setText("Localizată");
                    final TextView txtByName = layout.findViewById(R.id.statie);
                    txtByName.setVisibility(View.VISIBLE);
                    // For addresses, a positive capacity credits the taxi that located it;
                    // otherwise an empty plate credits a supervisor and a non-empty plate is shown
                    // as the user name.
                    if (vehicle.capacity > 0) {
                        txtByName.setText(String.format("de taxiul cu indicativul %d", vehicle.capacity));
                    }
                    else {
                        if (TextUtils.isEmpty(vehicle.plate)) {
                            txtByName.setText(String.format("de supervizor"));
                        }
                        else {
                            txtByName.setText(String.format("de utilizatorul \"%s\"", vehicle.plate));
                        }
                    }
                }
            }
            else {
                // A marker found in neither map is treated as a client position: clients see "my
                // location", other roles see "client location", and every other field is hidden.
                final TextView txtName = layout.findViewById(R.id.indicativ);
                final ImageView btnDelete = layout.findViewById(R.id.sterge);
                final ImageView btnValidate = layout.findViewById(R.id.valideaza);
                if (!MainActivity.appSettings.userType.equals("client")) {
                    txtName.setText("Locație client");
                }
                else {
                    txtName.setText("Locația mea");
                }
                btnDelete.setVisibility(View.GONE);
                btnValidate.setVisibility(View.GONE);

                final TextView txtDate = layout.findViewById(R.id.data);
                txtDate.setVisibility(View.GONE);

                final TextView txtAddress = layout.findViewById(R.id.labelStatie);
                txtAddress.setVisibility(View.GONE);

                layout.findViewById(R.id.statie).setVisibility(View.GONE);
            }
            FontHelper.applyFont(mapFragment.getActivity().getApplicationContext(), layout);
        }
        return layout;
    }
}
