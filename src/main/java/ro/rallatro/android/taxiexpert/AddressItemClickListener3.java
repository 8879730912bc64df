/*
 * Handles taps in the saved-address dialog. A tap on a row whose view id is item_comanda_slim
 * closes the dialog and reads that row's origin, zone and note. If the address is incomplete, the
 * listener shows a long toast. Otherwise it opens the map fragment's quick order dialog. The map
 * fragment is found by the tag the tab manager builds for the map tab, so if no fragment has that
 * tag, the tap only closes the dialog.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * Turns a picked address row into an order on the map fragment. The row position indexes
 * owner.result.bookings directly.
 */
class AddressItemClickListener3 implements AdapterView.OnItemClickListener {
    /**
     * Supplies both the fetched bookings read by row position and the activity used for toasts and
     * fragment lookup.
     */
    final DataRefreshTask owner;
    private final AlertDialog addressDialog;

    AddressItemClickListener3(DataRefreshTask owner, AlertDialog addressDialog) {
        this.owner = owner;
        this.addressDialog = addressDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose view id is item_comanda_slim act; a tap on any other view leaves the
        // dialog open.
        switch (view.getId()) {
            case R.id.item_comanda_slim:
                // The dialog is dismissed before validation, so it also closes when the entry is
                // then rejected as incomplete.
                addressDialog.dismiss();
                // Zone starts at 0, so if the read below does not complete, the zone <= 0 test
                // rejects the entry.
                int zone = 0;
                try {
                    zone = ((AddressEntry) owner.result.bookings.get(position)).zone;
                } catch (NumberFormatException exc) {
                    //Failed to get zone number, ignoring
                }
                // An entry is ordered only with a non-empty origin and a positive zone; for
                // example, zone 0, or an empty or null origin, leads to the toast instead.
                if (TextUtils.isEmpty(((AddressEntry) owner.result.bookings.get(position)).origin) || zone <= 0) {
                    Toast.makeText(
                            owner.activity,
                            "Adres\u0103 incomplet\u0103",
                            Toast.LENGTH_LONG
                    ).show();
                } else {
                    try {
                        MapFragment mapFragment = (MapFragment) owner.activity.getSupportFragmentManager().findFragmentByTag(
                                MainActivity.tabManager.makeFragmentTag(MainActivity.mapTabIndex)
                        );
                        if (mapFragment != null) {
                            // Passes the entry's origin, zone and note through; the leading two
                            // nulls and the trailing false are fixed for every entry.
                            mapFragment.showQuickOrderDialog(
                                    null,
                                    null,
                                    ((AddressEntry) owner.result.bookings.get(position)).origin,
                                    zone,
                                    ((AddressEntry) owner.result.bookings.get(position)).note,
                                    false
                            );
                        }
                    } catch (Exception exc) {
                        // Any exception from the fragment lookup, the cast or opening the dialog
                        // is printed and swallowed, so the tap never crashes the list.
                        System.out.println(exc.toString());
                    }
                }
                break;
            default:
                //Do nothing
                break;
        }
    }
}
