/*
 * Negative-button handler of the confirmation dialog built by OrderConfirmClickListener; it only
 * dismisses that dialog, so no order is sent.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final OrderConfirmClickListener parent;

    DismissClickListener(OrderConfirmClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
