/*
 * Closes the unblock confirmation dialog when the user answers No, leaving the blocked-client list
 * as it was.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
  final BlockedClientsFragment fragment;

  CancelClickListener(BlockedClientsFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
