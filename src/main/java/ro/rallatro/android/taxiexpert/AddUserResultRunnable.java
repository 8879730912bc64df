/*
 * Applies the outcome of an add-user request on the thread that owns the handler it was posted to.
 * A null result shows a failure toast. A negative result shows a not-found toast, and the
 * indicative flag picks the wording for a user name or an indicativ. Zero reports that the user is
 * already a member. A positive result appends a row to the list the dialog's adapter displays and
 * refreshes the list.
 */
package ro.rallatro.android.taxiexpert;

import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

class AddUserResultRunnable implements Runnable {
    final AddUserRunnable runnable;
    private final Integer result;
    private final short indicativeFlag;
    private final String user;
    private final ArrayList items;
    private final ColorFadeListView listView;

    AddUserResultRunnable(AddUserRunnable runnable, Integer result, short indicativeFlag, String user, ArrayList items, ColorFadeListView colorFadeListView) {
        this.runnable = runnable;
        this.result = result;
        this.indicativeFlag = indicativeFlag;
        this.user = user;
        this.items = items;
        this.listView = colorFadeListView;
    }

    public void run() {
        if (this.result == null) {
            // Null is also what arrives when the network was unavailable or both server attempts
            // failed.
            Toast.makeText(this.runnable.listener.task.fragment.getActivity().getApplicationContext(), "Eroare la inserarea utilizatorului ca participant la grupul de discu\u021bii", Toast.LENGTH_LONG).show();
        } else if (this.result.intValue() < 0) {
            if (this.indicativeFlag == 0) {
                Toast.makeText(this.runnable.listener.task.fragment.getActivity().getApplicationContext(), "Utilizatorul inserat nu exist\u0103 sau este invalid", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this.runnable.listener.task.fragment.getActivity().getApplicationContext(), "Indicativul inserat nu exist\u0103 sau este invalid", Toast.LENGTH_LONG).show();
            }
        } else if (this.result.intValue() == 0) {
            Toast.makeText(this.runnable.listener.task.fragment.getActivity().getApplicationContext(), "Utilizatorul inserat este deja participant la grupul de discu\u021bii", Toast.LENGTH_LONG).show();
        } else {
            HashMap map = new HashMap();
            String label = this.user;
            // With flag 1 the row gets a prefix: user "12" becomes the label "indicativ 12", and
            // flag 0 keeps "12" as is.
            if (this.indicativeFlag == 1) {
                label = String.format("indicativ %s", this.user);
            }
            // The key must match the "utilizator" from-key given to the SimpleAdapter in
            // UsersDialogTask, or the new row shows no text.
            map.put("utilizator", label);
            // items is the same list the adapter wraps, so adding here and then notifying the
            // adapter shows the new row.
            this.items.add(map);
            ((SimpleAdapter) this.listView.getAdapter()).notifyDataSetChanged();
        }
    }
}
