/*
 * Cancels the dialog this button belongs to, then has the map fragment open its order alternatives
 * dialog with a fixed prompt.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class CancelCommandClickListener implements DialogInterface.OnClickListener {

    final MapFragment fragment;

    CancelCommandClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        fragment.showOrderAlternativesDialog("Pute\u021bi efectua o comand\u0103 aleg\u00e2nd una dintre op\u021biunile de mai jos");
    }

}
