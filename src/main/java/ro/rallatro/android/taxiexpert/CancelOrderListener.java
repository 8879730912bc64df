/*
 * Negative-button handler for the order confirmation dialog that its owner builds; pressing it
 * only closes the dialog, so no order is sent.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class CancelOrderListener implements DialogInterface.OnClickListener {
    final OrderConfirmListener owner;

    CancelOrderListener(OrderConfirmListener orderConfirmListener) {
        this.owner = orderConfirmListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
