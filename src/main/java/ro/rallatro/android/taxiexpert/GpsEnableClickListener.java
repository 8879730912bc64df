/*
 * Dialog button handler that opens the system location source settings screen through the stored
 * context, whichever button index was pressed.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class GpsEnableClickListener implements DialogInterface.OnClickListener {
    private final Context context;

    GpsEnableClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }
}
