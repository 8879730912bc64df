package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Shows the "Comenzi în curs de onorare" / "Indicative în stații" dialog
 * with a two-row list that fires {@link ListDialogClickListener} -> background
 * loader tasks.
 */
class OrdersDialogClickListener implements View.OnClickListener {
    final MapFragment fragment;

    OrdersDialogClickListener(MapFragment f) {
        super();
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        // Position matters: ListDialogClickListener maps index 0 to the orders loader and index 1
        // to the stations loader.
        String[] items = new String[] {
                "Comenzi în curs de onorare", "Indicative în stații"
        };

        DialogItemAdapter adapter = new DialogItemAdapter(this, this.fragment.getActivity(), R.layout.dialog_list_item, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());
        builder.setAdapter(adapter, new ListDialogClickListener(this));
        AlertDialog dialog = builder.create();

        dialog.show();
        // The style is applied only after show(), once the dialog's views have been built.
        MainActivity.applyDialogStyle(fragment.getActivity(), dialog);
    }

}
