/*
 * Handles a tap on a row of the order-history dialog by first closing the dialog. When the tapped
 * booking has a street and a positive number, it starts MainActivity with a taxi-order intent
 * prefilled from that booking. Otherwise it shows an incomplete-address toast.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * Reorders a history entry by relaunching MainActivity with that entry's address. position indexes
 * result.bookings directly, so the list must keep the order of the entries.
 */
class HistoryItemClickListener3 implements AdapterView.OnItemClickListener {
	/**
	 * Gives access to the loaded bookings through result, and to the fragment used as the launch
	 * context.
	 */
	final OrderHistoryTask task;

	private final AlertDialog dialog;

	HistoryItemClickListener3(OrderHistoryTask task, AlertDialog dialog) {
		this.task = task;
		this.dialog = dialog;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View val, int position,
			long id) {

		// Only a row view whose id is item_comanda_slim is handled; any other id does nothing.
		switch (val.getId()) {
		case R.id.item_comanda_slim:
			dialog.dismiss();
			// Stays 0 unless zone is positive, and 0 or below is rejected below as an incomplete
			// address.
			int numarComanda = 0;
			try {
				numarComanda = ((AddressEntry) task.result.bookings.get(position)).zone;
			} catch (NumberFormatException ex) {
			}
			if (!TextUtils.isEmpty(((AddressEntry) task.result.bookings.get(position)).origin)
					&& numarComanda > 0) {
				Intent intent = new Intent(task.fragment.getActivity(),
						MainActivity.class);
				intent.putExtra("tip", "comandaTaxi");
				intent.putExtra("strada",
						((AddressEntry) task.result.bookings.get(position)).origin);
				intent.putExtra("numar", numarComanda);
				intent.putExtra("detalii",
						((AddressEntry) task.result.bookings.get(position)).note);
				intent.putExtra("nume",
						((AddressEntry) task.result.bookings.get(position)).extra);
				// SINGLE_TOP hands the intent to a MainActivity already at the top of the stack
				// instead of creating another one.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				task.fragment.startActivity(intent);
			} else
				Toast.makeText(task.fragment.getActivity(), "Adres\u0103 incomplet\u0103",
						Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}
}
