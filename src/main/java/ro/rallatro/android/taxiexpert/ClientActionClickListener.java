/*
 * Carries out the action chosen in the blocked-client dialog: index 0 dials the client's phone,
 * and index 1 asks BlockedClientsFragment to confirm an unblock.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

class ClientActionClickListener implements DialogInterface.OnClickListener
{
  final BlockedClientItemClickListener parent;
  private final String phone;

  ClientActionClickListener(BlockedClientItemClickListener parent, String phone)
  {
    this.parent = parent;
    this.phone = phone;
  }

  @SuppressLint("InflateParams")
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    switch (which)
    {
      case 0:
        String uri = "tel:" + this.phone;
        // A call starts only for a non-empty number without '*'; for example "0722***" is skipped
        // silently. ACTION_CALL dials at once and needs the call permission.
        if (!TextUtils.isEmpty(this.phone)
            && this.phone.indexOf("*") == -1)
        {
          Intent intent = new Intent(Intent.ACTION_CALL,
              Uri.parse(uri));
          parent.loader.fragment.startActivity(intent);
        }
        break;
      case 1:
        // Show a dialog to confirm the unblock
        parent.loader.fragment.confirmUnblock(phone);
        break;
    }
  }
}
