/*
 * Applies the outcome of a remove-user request on the UI thread. A null, negative or zero result
 * only shows a toast. A positive result deletes the long-pressed row from the list the dialog
 * adapter wraps and refreshes the list view.
 */
package ro.rallatro.android.taxiexpert;

import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;

class RemoveUserResultRunnable implements Runnable {
    final RemoveUserRunnable runnable;
    private final Integer result;
    private final ArrayList items;
    /**
     * The row index captured at the long press, used to delete that row once the server confirms.
     */
    private final int position;
    private final ColorFadeListView listView;

    RemoveUserResultRunnable(RemoveUserRunnable runnable, Integer result, ArrayList items, int position, ColorFadeListView colorFadeListView) {
        this.runnable = runnable;
        this.result = result;
        this.items = items;
        this.position = position;
        this.listView = colorFadeListView;
    }

    public void run() {
        // Null also covers an unavailable network or two failed server attempts.
        if (this.result == null) {
            Toast.makeText(this.runnable.listener.task.fragment.getActivity().getApplicationContext(), "Eroare la inserarea utilizatorului ca participant la grupul de discu\u021bii", Toast.LENGTH_LONG).show();
        } else if (this.result.intValue() < 0) {
            Toast.makeText(this.runnable.listener.task.fragment.getActivity().getApplicationContext(), "Utilizatorul inserat nu exist\u0103 sau este invalid", Toast.LENGTH_LONG).show();
        } else if (this.result.intValue() == 0) {
            Toast.makeText(this.runnable.listener.task.fragment.getActivity().getApplicationContext(), "Utilizatorul inserat este deja participant la grupul de discu\u021bii", Toast.LENGTH_LONG).show();
        } else {
            // Removal is by index, so the list must still hold the pressed row at this position
            // when the result arrives.
            this.items.remove(this.position);
            ((SimpleAdapter) this.listView.getAdapter()).notifyDataSetChanged();
        }
    }
}
