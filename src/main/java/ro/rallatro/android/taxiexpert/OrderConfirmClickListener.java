/*
 * List-dialog click handler. The tapped index picks a label from options, and a yes/no dialog asks
 * to confirm it. "Da" hands the task id, values and index to OrderSendClickListener, and "Nu" uses
 * DismissClickListener.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

class OrderConfirmClickListener implements DialogInterface.OnClickListener {

    final MapFragment fragment;

    private final String[] options;

    private final int taskId;

    private final int[] values;

    OrderConfirmClickListener(MapFragment fragment, String[] options, int taskId, int[] values) {
        this.fragment = fragment;
        this.options = options;
        this.taskId = taskId;
        this.values = values;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Negative which values, used for dialog buttons, and indices past the options skip the
        // confirmation and only close this dialog.
        if (which >= 0 && which < options.length) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            final AlertDialog alert;
            builder.setMessage(String.format("Comanda este %s?", options[which]))
                    .setPositiveButton("Da", new OrderSendClickListener(this, taskId, values, which)).setNegativeButton("Nu", new DismissClickListener(this))
                    .setTitle(fragment.getResources().getString(R.string.app_name));
            alert = builder.create();
            alert.show();
            MainActivity.applyDialogStyle(fragment.getActivity(), alert);
        }
        // The list dialog is dismissed in every case, including after the confirmation has been
        // shown.
        dialog.dismiss();
    }
}
