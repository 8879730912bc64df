/*
 * Positive-button handler of the message dialog. Empty input shows a long toast; otherwise the
 * text is added to the messages tab's chat fragment as a "driver" message tagged with the
 * vehicle's score.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

class SendMessageConfirmListener implements DialogInterface.OnClickListener {

    final SendMessageClickListener parent;

    private final UserProfile vehicle;

    private final EditText input;

    SendMessageConfirmListener(SendMessageClickListener parent, EditText input, UserProfile vehicle) {
        this.parent = parent;
        this.input = input;
        this.vehicle = vehicle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // get user input
        String value = input.getText().toString();
        // isEmpty treats null and "" alike, so text made only of spaces passes and is added.
        if (TextUtils.isEmpty(value)) {
            Toast.makeText(parent.fragment.getActivity().getApplicationContext(), "V\u0103 rug\u0103m s\u0103 introduce\u021bi mesajul", Toast.LENGTH_LONG).show();
        } else {
            try {
                // The chat fragment is found by the messages tab tag; if it is not created,
                // nothing is added. Any exception, such as a null activity or null score, is
                // printed and swallowed.
                ChatFragment chatFragment = (ChatFragment) parent.fragment.getActivity().getSupportFragmentManager().findFragmentByTag(
                        MainActivity.tabManager.makeFragmentTag(MainActivity.messagesTabIndex));
                if (chatFragment != null) {
                    chatFragment.addMessage(value.toString(), Integer.toString(vehicle.score.intValue()), "driver", 0);
                }
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
        }
    }

}
