/*
 * Long-press handler that flips the fragment's followPerson flag. It then shows gps_auto on the
 * pressed image when following and gps_light when not.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;
import android.widget.ImageView;

class GpsToggleLongClickListener implements View.OnLongClickListener {

    final MapFragment fragment;
    GpsToggleLongClickListener(MapFragment parent) { fragment = parent; }

    @SuppressWarnings("deprecation")
    public boolean onLongClick (View view) {
        // The flag is saved before the two calls below and written back after them. Whatever those
        // calls do to followPerson therefore has no effect on the toggle that follows.
        Boolean forceFollow = fragment.followPerson;

        fragment.stopTripEstimate();
        fragment.updatePersonLocation();

        fragment.followPerson = forceFollow;

        ImageView image = (ImageView) view;
        fragment.followPerson = !fragment.followPerson;
        if (fragment.followPerson) {
            image.setImageDrawable(fragment.getResources().getDrawable(R.drawable.gps_auto));
        } else {
            image.setImageDrawable(fragment.getResources().getDrawable(R.drawable.gps_light));
        }
        return true;
    }
}
