package ro.rallatro.android.taxiexpert;

import android.view.View;

/**
 * Click listener that hands the tap over to {@link MapFragment#reload()}.
 */
class ReloadClickListener implements View.OnClickListener {
    final MapFragment fragment;

    ReloadClickListener(MapFragment f) {
        super();
        this.fragment = f;
    }

    @Override
    public void onClick(View view) {
        // Every tap calls reload(); repeated taps are not merged, so each one triggers its own
        // reload.
        this.fragment.refreshData();
    }
}
