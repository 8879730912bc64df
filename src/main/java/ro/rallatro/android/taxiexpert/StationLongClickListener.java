/*
 * Long-tap handler for station rows. For supervisor users, a row still marked unvalidated opens a
 * confirmation dialog. Its positive button hands the station name and row position to
 * ValidateDialogClickListener, and its negative button only closes it.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class StationLongClickListener implements AdapterView.OnItemLongClickListener {
	final StationListTask task;
	StationLongClickListener(StationListTask task) {
		this.task = task;
	}
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (MainActivity.appSettings.userType.equals("supervizor")) {
            // Rows are the HashMaps built by StationListTask. An empty "validat" text marks a
            // station that is already validated, so no dialog is shown.
            HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
            String validat = item.get("validat").toString();
            if (!TextUtils.isEmpty(validat)) {
                String statie = item.get("statie").toString();
                if (!TextUtils.isEmpty(statie)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(task.owner.getActivity());
                    AlertDialog alertDialog = builder.setMessage(String.format("Locațiile din jurul stației %s sunt valide?", statie))
                            .setPositiveButton("Da", new ValidateDialogClickListener(this, statie, position))
                            .setNegativeButton("Nu încă", new CancelDialogClickListener2(this))
				                            .setTitle(task.owner.getResources().getString(R.string.app_name)).create();
                    alertDialog.show();
                    // The style is applied after show.
                    MainActivity.applyDialogStyle(task.owner.getActivity(), alertDialog);
                }
            }
        }
        // Returning true consumes the long tap in every case, so no regular item click follows it.
        return true;
    }
}
