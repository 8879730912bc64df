/*
 * A long press on any history row only closes the dialog. Returning true marks the long press as
 * consumed.
 */
package ro.rallatro.android.taxiexpert;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class HistoryItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final HistoryLoadTask task;
	private final AlertDialog dialog;
	
	HistoryItemLongClickListener(HistoryLoadTask task, AlertDialog dialog) {
		this.task = task;
		this.dialog = dialog;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		return true;
	}
}
