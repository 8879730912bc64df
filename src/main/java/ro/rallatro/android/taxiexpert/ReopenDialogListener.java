/*
 * Handles "Nu" in the order confirmation: it closes the question and shows the order task's
 * progress dialog again.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class ReopenDialogListener implements DialogInterface.OnClickListener
{
    final OrderDismissListener host;

    ReopenDialogListener (OrderDismissListener orderDismissListener)
    {
        host = orderDismissListener;
    }

    @Override
    public void onClick (DialogInterface dialog, int which)
    {
        dialog.dismiss();
        host.host.progressDialog.show();
    }
}
