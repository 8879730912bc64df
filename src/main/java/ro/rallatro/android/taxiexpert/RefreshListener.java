/*
 * Click handler that calls the map fragment's startPanic, with no checks of its own.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;

class RefreshListener implements View.OnClickListener {
    final MapFragment mapFragment;

    RefreshListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    // implementarea metodei onClick din interfata View.OnClickListener
    public void onClick(View v) {
        mapFragment.startPanic();
    }
}
