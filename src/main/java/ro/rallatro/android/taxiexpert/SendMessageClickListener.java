/*
 * View click handler that builds and shows a message input dialog for a vehicle. The dialog_input
 * layout supplies a caption and an EditText. The positive button passes that EditText and the
 * vehicle to SendMessageConfirmListener, and the negative button uses CancelMessageClickListener.
 * The shown dialog cancels on outside touches and is styled by MainActivity.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class SendMessageClickListener implements View.OnClickListener {

    final MapFragment fragment;

    private final UserProfile vehicle;

    SendMessageClickListener(MapFragment fragment, UserProfile vehicle) {
        this.fragment = fragment;
        this.vehicle = vehicle;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {
        // build the message input dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getActivity());
        alertDialogBuilder.setTitle(fragment.getResources().getString(R.string.app_name));
        LayoutInflater li = fragment.getActivity().getLayoutInflater();
        // Inflating with a null root leaves the view without parent layout params; the
        // InflateParams suppression covers the lint warning for this.
        View dialogView = li.inflate(R.layout.dialog_input, null);
        alertDialogBuilder.setView(dialogView);

        // set dialog message
        TextView text = (TextView) dialogView.findViewById(R.id.mesaj);
        // The caption formats vehicle.score with %d, so a score of 42 ends the text with 42, and a
        // null score prints "null".
        text.setText(String.format("Mesaj pentru indicativul %d", vehicle.score));

        // The same EditText instance goes to the confirm listener, which reads its text only when
        // the positive button is pressed.
        final EditText userInput = (EditText) dialogView.findViewById(R.id.input);

        alertDialogBuilder.setPositiveButton("Trimite mesajul", new SendMessageConfirmListener(this, userInput, vehicle));

        alertDialogBuilder.setNegativeButton("Renun\u021b\u0103", new CancelMessageClickListener(this));

        final AlertDialog alertDialog = alertDialogBuilder.show();
        // Outside touches are allowed to cancel the dialog; set after show() on the returned
        // dialog.
        alertDialog.setCanceledOnTouchOutside(true);
        MainActivity.applyDialogStyle(fragment.getActivity(), alertDialog);
    }

}
