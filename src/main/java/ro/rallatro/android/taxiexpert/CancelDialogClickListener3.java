/*
 * Handles the "No" button of the remove-favorite confirmation by closing that prompt, leaving the
 * favorites list and its dialog as they were.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class CancelDialogClickListener3 implements DialogInterface.OnClickListener {

    final FavoriteItemLongClickListener parent;

    CancelDialogClickListener3(FavoriteItemLongClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
