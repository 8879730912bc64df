/*
 * Dialog button handler that opens the system location source settings screen through the context
 * passed in at construction, leaving the dialog and the stored fragment untouched.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsClickListener implements DialogInterface.OnClickListener {

    final MapFragment fragment;

    private final Context context;

    LocationSettingsClickListener(MapFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }
}
