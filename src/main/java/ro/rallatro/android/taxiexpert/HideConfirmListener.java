/*
 * Carries out a confirmed hide. It starts a HideOrderTask for the order id and line captured when
 * confirmHide built the dialog, and then closes the dialog.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.AsyncTask;

class HideConfirmListener implements DialogInterface.OnClickListener {
	final HistoryFragment owner;
	private final Integer orderId;
	private final short line;

	HideConfirmListener(HistoryFragment owner, Integer orderId, short line) {
		this.owner = owner;
		this.orderId = orderId;
		this.line = line;
	}

	public void onClick(DialogInterface dialog, int id) {

		// On Honeycomb and later the task goes to the thread pool so it does not queue behind
		// other AsyncTasks.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			// Multi threaded
			new HideOrderTask(owner, orderId, line)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
			// Single threaded
			new HideOrderTask(owner, orderId, line).execute(new Void[0]);

		dialog.dismiss();
	}

}
