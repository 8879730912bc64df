/*
 * On cancelling the crop dialog, deletes the file at activity.imageUri's path if it exists and
 * then clears imageUri. The delete result is ignored, and imageUri must be non-null when this
 * runs.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

import java.io.File;

class CropCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    CropCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        File f = new File(activity.imageUri.getPath());
        if (f.exists()) {
            //noinspection ResultOfMethodCallIgnored
            f.delete();
        }
        activity.imageUri = null;
    }
}
