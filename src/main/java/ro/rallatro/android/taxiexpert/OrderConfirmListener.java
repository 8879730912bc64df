/*
 * Handles a pick from a list of time choices for an order. It opens a second Yes/No dialog that
 * quotes the address and shows the picked entry as a number of minutes. Yes leads to
 * OrderSubmitListener, which receives the stored address, minutes, phone, entry array and index;
 * No leads to CancelOrderListener.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

class OrderConfirmListener implements DialogInterface.OnClickListener {
    final MapFragment mapFragment;
    private final String[] stationArray;
    private final String address;
    private final int minutes;
    private final String phone;

    OrderConfirmListener(MapFragment mapFragment,
                         String[] stationArray, String address, int minutes, String phone) {
        this.mapFragment = mapFragment;
        this.stationArray = stationArray;
        this.address = address;
        this.minutes = minutes;
        this.phone = phone;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Indexes outside the array, such as the negative codes that dialogs use for buttons, skip
        // the confirmation and only close the list.
        if (which >= 0 && which < stationArray.length) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mapFragment.getActivity());
            builder.setMessage(String.format("Confirmați preluarea comenzii:\n adresa \"%s\" în %s minute?", address, stationArray[which]))
                    .setPositiveButton("Da", new OrderSubmitListener(this, address, minutes, phone, stationArray, which))
                    .setNegativeButton("Nu", new CancelOrderListener(this))
                    .setTitle(mapFragment.getResources().getString(R.string.app_name));
            AlertDialog dialog2confirm = builder.create();
            dialog2confirm.show();
            MainActivity.applyDialogStyle(mapFragment.getActivity(), dialog2confirm);
        }
        dialog.dismiss();
    }
}
