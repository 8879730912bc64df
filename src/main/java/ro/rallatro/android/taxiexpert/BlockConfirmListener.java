/*
 * Confirms blocking a client: it reads the reason typed into the dialog, closes the dialog and
 * starts a BlockClientTask with the owner, the client name and that reason.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;

class BlockConfirmListener implements DialogInterface.OnClickListener {
	final HistoryFragment owner;
	
	private final EditText note;
	private final String clientName;
	
	BlockConfirmListener(HistoryFragment owner, EditText note, String clientName) {
		this.owner = owner;
		this.note = note;
		this.clientName = clientName;
    }

	@SuppressLint("NewApi")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The reason is passed on as typed, and an empty reason is not rejected here.
		String reason = note.getText().toString();
		dialog.dismiss();
		// On Honeycomb and later the task runs on the thread pool, so it does not wait behind
		// other AsyncTasks on the default serial executor.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			// Multi threaded
			new BlockClientTask(owner, clientName, reason)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
			// Single threaded
			new BlockClientTask(owner, clientName,
					reason).execute(new Void[0]);
	}

}
