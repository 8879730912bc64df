/*
 * Stops the user from moving a seek bar. Touching it records the current progress and brings up
 * MainActivity with a request to show the taxi-order dialog. Any drag by the user snaps back to
 * the recorded value.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Intent;
import android.widget.SeekBar;

class OrderSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MapFragment mapFragment;
    int progress;

    OrderSeekBarListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Changes made by code pass through; only changes made by touch are reverted.
            seekBar.setProgress(this.progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.progress = seekBar.getProgress();
        Intent intent = new Intent(mapFragment.getActivity(), MainActivity.class);
        intent.putExtra("tip", "showComandaTaxiDialog");
        // pentru ca activity-ul să nu fie recreat ci pornit cel rulând
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mapFragment.startActivity(intent);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
