/*
 * Places a phone call to the station's number when a view is clicked, by starting a call intent
 * through the map fragment that owns this listener.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

class CallDriverListener implements View.OnClickListener {
    final MapFragment mapFragment;
    private final UserProfile station;

    CallDriverListener(MapFragment mapFragment, UserProfile station) {
        this.mapFragment = mapFragment;
        this.station = station;
    }

    // implementarea metodei onClick din interfata View.OnClickListener
    @Override
    public void onClick(View v) {
        // Without a phone number no intent is built, so the click does nothing.
        if (!TextUtils.isEmpty(station.phone)) {
            String uri = "tel:" + station.phone;
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
            mapFragment.startActivity(intent);
        }
    }
}
