/*
 * Switches the map between normal and color-inverted tiles. The flag is flipped under the
 * fragment's write lock. Then, if a map exists, the station label colors are swapped for contrast,
 * the tile overlay's color filter is set or cleared, the map is redrawn and the new state is saved
 * under the preference key pref_tip_harta.
 */
package ro.rallatro.android.taxiexpert;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.concurrent.locks.Lock;

import org.osmdroid.views.overlay.TilesOverlay;

class TileInvertListener implements View.OnClickListener {
    final MapFragment owner;

    TileInvertListener(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    @Override
    public void onClick(View v) {
        Lock lock = owner.stateWriteLock.writeLock();
        lock.lock();
        owner.tileInverted = !owner.tileInverted;
        // A local copy is taken before unlocking, so the branch below follows the value that this
        // click set.
        Boolean tileInvertedLocal = owner.tileInverted;
        lock.unlock();

        OutlineTextView tvStname = (OutlineTextView) owner.findView(R.id.textStatie);
        // Without a map the flag still flips, but neither the label colors nor the saved
        // preference change.
        if (owner.mapView != null) {
            if (!tileInvertedLocal) {
                // revenim la modul normal
                tvStname.setTextColor(owner.getResources().getColor(R.color.gri));
                tvStname.setShadowLayer(3, 0, 0, owner.getResources().getColor(R.color.white));
                tvStname.setOutlineColor(owner.getResources().getColor(R.color.white));
                owner.mapView.getOverlayManager().getTilesOverlay().setColorFilter(null);
                owner.mapView.invalidate();
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(owner.getActivity().getApplicationContext());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("pref_tip_harta", owner.tileInverted);
                // commit writes synchronously, so the setting is on disk before the click returns.
                editor.commit();
            } else {
                tvStname.setTextColor(owner.getResources().getColor(R.color.white));
                tvStname.setShadowLayer(3, 0, 0, owner.getResources().getColor(R.color.black));
                tvStname.setOutlineColor(owner.getResources().getColor(R.color.black));
                owner.mapView.getOverlayManager().getTilesOverlay().setColorFilter(TilesOverlay.INVERT_COLORS);
                owner.mapView.invalidate();
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(owner.getActivity().getApplicationContext());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("pref_tip_harta", owner.tileInverted);
                editor.commit();
            }
        }
    }
}
