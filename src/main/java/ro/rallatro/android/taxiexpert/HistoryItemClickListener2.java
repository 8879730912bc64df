/*
 * Handles a tap on a row of the history dialog built by HistoryLoadTask. It reads the AddressEntry
 * at the same position in task.results.bookings. When that entry has an origin street and a
 * positive zone, it relaunches MainActivity with a taxi-order intent carrying the address, note
 * and extra.
 */
package ro.rallatro.android.taxiexpert;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class HistoryItemClickListener2 implements AdapterView.OnItemClickListener {
	final HistoryLoadTask task;
	private final AlertDialog dialog;
	
	HistoryItemClickListener2(HistoryLoadTask task, AlertDialog dialog) {
		this.task = task;
		this.dialog = dialog;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only rows whose view id is item_comanda_slim are handled; any other id does nothing and
		// leaves the dialog open.
		switch (view.getId()) {
		case R.id.item_comanda_slim: {
			// The dialog is closed before validation, so it is gone whether an intent or a toast
			// follows.
			dialog.dismiss();
			int numar = 0;
			try {
				numar = ((AddressEntry) task.results.bookings.get(position)).zone;
			} catch (NumberFormatException e) {
				numar = 0;
			}
			// Example: an entry with an origin but zone 0 fails this check and gets a long toast
			// instead of an intent, as does an entry with an empty origin.
			if (!TextUtils.isEmpty(((AddressEntry) task.results.bookings.get(position)).origin) && numar > 0)
			{
				Intent intent = new Intent(task.fragment.getActivity(), MainActivity.class);
				intent.putExtra("tip", "comandaTaxi");
				intent.putExtra("strada", ((AddressEntry) task.results.bookings.get(position)).origin);
				intent.putExtra("numar", numar);
				intent.putExtra("detalii",
						((AddressEntry) task.results.bookings.get(position)).note);
				intent.putExtra("nume", ((AddressEntry) task.results.bookings.get(position)).extra);
				// SINGLE_TOP delivers the intent to an existing MainActivity at the top of the
				// stack instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				task.fragment.startActivity(intent);
			}
			else	        	Toast.makeText(task.fragment.getActivity(), "Adres\u0103 incomplet\u0103", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
}
