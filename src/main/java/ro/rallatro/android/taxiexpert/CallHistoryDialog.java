/*
 * Builds and shows a dialog listing the call history entries in the activity's startupSkin.events,
 * titled with the given phone number. Each Booking becomes a map keyed by the four column names
 * the adapter binds into the history row layout. With a null startupSkin or no entries, no dialog
 * appears. Tapping or long-pressing a row only dismisses the dialog.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class CallHistoryDialog implements Runnable {
    /**
     * Used only to fill the dialog title.
     */
    private final String phoneNumber;
    final LoadOrderTask owner;

    CallHistoryDialog(LoadOrderTask owner, String phoneNumber) {
        this.owner = owner;
        this.phoneNumber = phoneNumber;
    }

    @SuppressLint("InflateParams")
    @Override
    public void run() {
        ArrayList<HashMap<String, Object>> itemList = new ArrayList<>();
        if (owner.activity.startupSkin != null) {
            //noinspection ForLoopReplaceableByForEach
            for (Iterator<Booking> iterator = owner.activity.startupSkin.events.iterator(); iterator.hasNext(); ) {
                Booking callRecord = iterator.next();
                HashMap<String, Object> item = new HashMap<>();
                // Mapping: data takes destination, indicativ takes passengers, tip takes
                // pickupAddress and detalii takes note; these keys must match the from-array given
                // to the adapter.
                item.put("data", DispatchClient.orEmpty(callRecord.destination));
                // A null or zero passenger count shows an empty cell rather than a formatted 0;
                // any other value goes through formatInteger.
                if (callRecord.passengers == null || callRecord.passengers == 0) {
                    item.put("indicativ", "");
                } else {
                    item.put("indicativ", DispatchClient.formatInteger(callRecord.passengers));
                }
                item.put("tip", DispatchClient.orEmpty(callRecord.pickupAddress));
                item.put("detalii", DispatchClient.orEmpty(callRecord.note));
                itemList.add(item);
            }
        }
        if (itemList.size() > 0) {
            AlertDialog.Builder callDialog = new AlertDialog.Builder(owner.activity)
                    .setTitle(String.format("Istoric preluare apel\r\ndin %s", phoneNumber)).setCancelable(true);
            LayoutInflater factory = owner.activity.getLayoutInflater();
            View listView = factory.inflate(R.layout.list_custom, null);
            callDialog.setView(listView);
            ColorFadeListView listAddress = (ColorFadeListView) listView.findViewById(R.id.listView_custom);
            // The key array and the view id array pair by index (data with item_data, indicativ
            // with item_indicativ, and so on), so a new column must be added to both at the same
            // position.
            MappedListAdapter listAdapter = new MappedListAdapter(owner.activity.getApplicationContext(), itemList,
                    R.layout.item_istoric_apel,
                    new String[] { "data", "indicativ", "tip", "detalii" },
                    new int[] { R.id.item_data, R.id.item_indicativ, R.id.item_tip, R.id.item_detalii });
            listAddress.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
            AlertDialog addressDialog = callDialog.show();
            addressDialog.setCanceledOnTouchOutside(true);
            MainActivity.applyDialogStyle(owner.activity.getApplicationContext(), addressDialog);
            // The listeners are attached after show() because they need the created AlertDialog in
            // order to dismiss it.
            listAddress.setOnItemClickListener(new DismissOnItemClickListener(this, addressDialog));
            listAddress.setOnItemLongClickListener(new DismissOnItemLongClickListener(this, addressDialog));
        }
    }
}
