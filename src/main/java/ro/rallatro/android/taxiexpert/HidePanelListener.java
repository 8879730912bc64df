package ro.rallatro.android.taxiexpert;

import android.view.View;

class HidePanelListener implements View.OnClickListener {
    final MapFragment mapFragment;

    HidePanelListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    // implementarea metodei onClick din interfata View.OnClickListener
    public void onClick(View v) {
        // Delegates to hideAlertButton on the fragment.
        mapFragment.hideAlertButton();
    }
}
