/*
 * Handles Yes in the unblock confirmation dialog by closing the dialog and starting
 * UnblockClientTask for the stored phone number.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

class UnblockConfirmClickListener implements DialogInterface.OnClickListener
{
  final BlockedClientsFragment fragment;
  private final String phone;

  UnblockConfirmClickListener(BlockedClientsFragment fragment, String phone)
  {
    this.fragment = fragment;
    this.phone = phone;
  }

  @SuppressLint("NewApi")
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    // From Honeycomb on, AsyncTasks run one at a time unless the thread pool executor is asked
    // for, so this task doesn't queue behind another.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      new UnblockClientTask(fragment, phone).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    else
    {
      new UnblockClientTask(fragment, phone).execute();
    }
  }
}
