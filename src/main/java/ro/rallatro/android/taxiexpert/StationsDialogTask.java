/*
 * Turns each Task in the fragment's dialogData.rates into a row map keyed strada, detalii and
 * indicativ, filled from its description, note and formatted kind. It feeds those rows to a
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
 * Runnable dispatched on the UI thread after {@link LoadStationsTask} completes.
 * Builds and displays an {@link AlertDialog} wrapping a
 * {@link ColorFadeListView} + {@link FilterableMapAdapter}; clicking or
 * long-clicking a row dismisses the dialog. Empty fetches show a Toast
 * rather than an empty dialog.
 */
class StationsDialogTask implements Runnable {
    final LoadStationsTask loader;

    StationsDialogTask(LoadStationsTask loader) {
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
                item.put("detalii", DispatchClient.orEmpty(t.note));
                item.put("indicativ", DispatchClient.formatShort(t.kind));
                data.add(item);
            }
        }
        // Zero rows covers both a null dialogData, such as after a failed fetch, and an empty
        // rates list.
        if (data.size() == 0) {
            Toast toast = Toast.makeText(this.loader.owner.owner.fragment.rootView.getContext(), "Nu sunt indicative în stații", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.loader.owner.owner.fragment.rootView.getContext())
                    .setTitle("Indicative în stații")
                    .setCancelable(true);
            LayoutInflater inflater = this.loader.owner.owner.fragment.getActivity().getLayoutInflater();
            // Inflated without a parent, because the builder's setView attaches the layout to the
            // dialog.
            @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.list_custom, null);
            builder.setView(layout);
            ColorFadeListView gridView = (ColorFadeListView) layout.findViewById(R.id.listView_custom);
            // Keys and view ids pair up by position: strada goes to item_statie, detalii to
            // item_indicative and indicativ to item_numar.
            final FilterableMapAdapter adapter = new FilterableMapAdapter(this.loader.owner.owner.fragment.getActivity().getApplicationContext(), data, R.layout.item_indicative_statii,
                    new String[]{"strada", "detalii", "indicativ"},
                    new int[]{R.id.item_statie, R.id.item_indicative, R.id.item_numar});
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Row listeners are attached after show() because both need the shown dialog in order
            // to dismiss it.
            final AlertDialog dialog = builder.show();
            dialog.setCanceledOnTouchOutside(true);
            MainActivity.applyDialogStyle(this.loader.owner.owner.fragment.getActivity().getApplicationContext(), dialog);
            gridView.setOnItemClickListener(new StationsItemClickListener(this, dialog));
            gridView.setOnItemLongClickListener(new StationsItemLongClickListener(this, dialog));
        }
    }

}
