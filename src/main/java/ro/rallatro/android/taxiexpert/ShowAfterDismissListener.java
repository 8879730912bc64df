/*
 * Closes the pressed dialog and shows again the progress dialog of the BackKeyListener's owner.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class ShowAfterDismissListener implements DialogInterface.OnClickListener
{
    final BackKeyListener host;

    ShowAfterDismissListener (BackKeyListener backKeyListener)
    {
        host = backKeyListener;
    }

    @Override
    public void onClick (DialogInterface dialog, int which)
    {
        dialog.dismiss();
        host.owner.progressDialog.show();
    }
}
