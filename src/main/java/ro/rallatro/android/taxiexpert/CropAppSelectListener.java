/*
 * When the user picks an entry in the crop app chooser, starts that ChooserItem's appIntent for a
 * result with request code 2, so the result returns to the activity under that code.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.content.Intent;

import crop.image.options.ChooserItem;

import java.util.ArrayList;

class CropAppSelectListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    /**
     * Indexed by the chosen position, so each element must be a ChooserItem in the same order as
     * the dialog's entries.
     */
    private final ArrayList dialogList;

    CropAppSelectListener(MainActivity activity, ArrayList items) {
        this.activity = activity;
        dialogList = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = ((ChooserItem) dialogList.get(which)).appIntent;
        activity.startActivityForResult(intent, 2);
    }
}
