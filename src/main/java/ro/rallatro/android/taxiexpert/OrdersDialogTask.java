/*
 * Turns each Task in the fragment's dialogData.rates into a row map keyed strada, detalii and
 * indicativ, filled from its description, label and formatted kind. It feeds those rows to a
 * titled, cancelable list dialog. The dialogData it reads was stored in the fragment by the loader
 * thread before this task was posted.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Runnable dispatched on the UI thread after {@link LoadOrdersTask} completes.
 * Builds and displays an {@link AlertDialog} wrapping a
 * {@link ColorFadeListView} + {@link FilterableMapAdapter}; clicking or
 * long-clicking a row dismisses the dialog. If the fetch returned no orders,
 * shows a Toast instead.
 */
class OrdersDialogTask implements Runnable {
    final LoadOrdersTask loader;

    OrdersDialogTask(LoadOrdersTask loader) {
        super();
        this.loader = loader;
    }

    @Override
    @SuppressLint("InflateParams")
    @SuppressWarnings("unchecked")
    public void run() {
        ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
        if (this.loader.owner.owner.fragment.dialogData != null) {
            // The cast is unchecked, so every element of rates must be a Task, or the loop throws
            // ClassCastException.
            for (Task t : (ArrayList<Task>) this.loader.owner.owner.fragment.dialogData.rates) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("strada", DispatchClient.orEmpty(t.description));
                item.put("detalii", DispatchClient.orEmpty(t.label));
                item.put("indicativ", DispatchClient.formatShort(t.kind));
                data.add(item);
            }
        }
        // Zero rows covers both a null dialogData, such as after a failed fetch, and an empty
        // rates list.
        if (data.size() == 0) {
            Toast toast = Toast.makeText(this.loader.owner.owner.fragment.rootView.getContext(), "Nu sunt comenzi în curs de onorare", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.loader.owner.owner.fragment.rootView.getContext())
                    .setTitle("Comenzi în curs de onorare")
                    .setCancelable(true);
            LayoutInflater inflater = this.loader.owner.owner.fragment.getActivity().getLayoutInflater();
            // Inflated without a parent, because the builder's setView attaches the layout to the
            // dialog.
            @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.list_custom, null);
            builder.setView(layout);
            ColorFadeListView gridView = (ColorFadeListView) layout.findViewById(R.id.listView_custom);
            // Keys and view ids pair up by position: strada goes to item_strada, detalii to
            // item_detalii and indicativ to item_indicativ.
            final FilterableMapAdapter adapter = new FilterableMapAdapter(this.loader.owner.owner.fragment.getActivity().getApplicationContext(), data, R.layout.item_comanda_slim,
                    new String[]{"strada", "detalii", "indicativ"},
                    new int[]{R.id.item_strada, R.id.item_detalii, R.id.item_indicativ});
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Row listeners are attached after show() because both need the shown dialog in order
            // to dismiss it.
            final AlertDialog dialog = builder.show();
            dialog.setCanceledOnTouchOutside(true);
            MainActivity.applyDialogStyle(this.loader.owner.owner.fragment.getActivity().getApplicationContext(), dialog);
            gridView.setOnItemClickListener(new OrdersItemClickListener(this, dialog));
            gridView.setOnItemLongClickListener(new OrdersItemLongClickListener(this, dialog));
        }
    }

}
