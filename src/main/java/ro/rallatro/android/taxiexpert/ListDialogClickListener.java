package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * Dispatches the dialog list items. Index 0 kicks
 * {@link LoadOrdersTask}, index 1 kicks {@link LoadStationsTask} — both
 * handed a {@link android.os.Handler} on which the resulting list dialog
 * is shown once the background fetch completes.
 */
class ListDialogClickListener implements DialogInterface.OnClickListener {
    final OrdersDialogClickListener owner;

    ListDialogClickListener(OrdersDialogClickListener o) {
        super();
        this.owner = o;
    }

    @Override
    @SuppressLint("InflateParams")
    public void onClick(DialogInterface dialog, int which) {
        // This handler is created on the thread running onClick, which is the UI thread, so the
        // loaders post their dialogs back onto it.
        Handler handler = new Handler();
        switch (which) {
            case 0:
                new Thread(new LoadOrdersTask(this, handler)).start();
                break;
            case 1:
                new Thread(new LoadStationsTask(this, handler)).start();
                break;
            // Any other position does nothing.
            default:
                break;
        }
    }
}
