/*
 * Button handler that cancels its dialog, which also runs that dialog's cancel listener if one is
 * set.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
