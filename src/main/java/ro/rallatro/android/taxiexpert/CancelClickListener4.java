/*
 * Handles the negative button of the stop-emergency confirmation: it closes the confirmation and
 * shows the panic task's own dialog again.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class CancelClickListener4 implements DialogInterface.OnClickListener
{
    final EmergencyKeyListener parent;

    CancelClickListener4(EmergencyKeyListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton)
    {
        dialogInterface.dismiss();
        parent.controller.dialog.show();
    }
}
