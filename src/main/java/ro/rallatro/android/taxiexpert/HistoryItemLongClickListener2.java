/*
 * Closes the order-history dialog on a long press of any row and returns true, so the press is
 * consumed and no click handling follows.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class HistoryItemLongClickListener2 implements AdapterView.OnItemLongClickListener {
	final OrderHistoryTask task;

	private final AlertDialog dialog;

	HistoryItemLongClickListener2(OrderHistoryTask task, AlertDialog dialog) {
		this.task = task;
		this.dialog = dialog;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View val,
			int position, long id) {
		dialog.dismiss();
		return true;
	}
}
