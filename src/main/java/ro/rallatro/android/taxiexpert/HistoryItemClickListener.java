/*
 * Opens a per-order options dialog when a history row is tapped. The listener reads the row's
 * string map built by LoadHistoryTask and picks option labels and matching action codes from the
 * user type and the order's state. It hands the labels to an OptionsAdapter and the codes, with
 * the row's fields, to an OptionClickListener, which dispatches on the code at the chosen
 * position.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

@SuppressWarnings("rawtypes")
class HistoryItemClickListener implements AdapterView.OnItemClickListener {
    final LoadHistoryTask task;
	
	HistoryItemClickListener(LoadHistoryTask task) {
        this.task = task;
    }
    @Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
    	// Parallel arrays: actions[k] is the code for the label options[k], and the codes are the
    	// case numbers in OptionClickListener.onClick, so the two arrays must stay aligned.
    	int[] actions = null;
    	String[] options = null;
		try {
	        // Row maps hold only strings, stored under the keys written in
	        // LoadHistoryTask.showHistory; a missing key throws and is caught below.
	        final HashMap map = (HashMap) parent.getItemAtPosition(position);
	        final String phone = ((String) map.get("telefon")).toString();
	        final Integer orderId = Integer.parseInt(((String) map.get("apel")).toString());
	        final String distance = ((String) map.get("indicativ")).toString();
	        // An empty indicativ maps to 0, and otherwise the text is parsed, so "12" gives 12.
	        final Integer favoriteId = TextUtils.isEmpty(distance) ? 0 : Integer.parseInt(distance);
	        final String driver = ((String) map.get("sofer")).toString();
	        // An empty value also maps to 0 here; LoadHistoryTask already writes "0" when there is
	        // no value.
	        final Integer favoriteBId = TextUtils.isEmpty(driver) ? 0 : Integer.parseInt(driver);
	        final String routeAddress = ((String) map.get("strada")).toString();
	        final String details = ((String) map.get("detalii")).toString();
	        final String clientName = ((String) map.get("nume")).toString();
	        final String dateTime = ((String) map.get("data")).toString();
	        final String state = ((String) map.get("stare")).toString();
	        // Supervisors get seven options; the labels at positions 4 to 6 carry codes 6, 7 and
	        // 8, so a position and its code differ.
	        if(MainActivity.appSettings.userType.equals("supervizor")) {
	        	options = new String[7];
	        	actions = new int[7];
	        	options[0] = "Afișează istoric preluare apel";
	        	actions[0] = 0;
	        	options[1] = "Apelează telefonic clientul";
	        	actions[1] = 1;
	        	options[2] = "Comandă taxi de la aceeași adresă";
	        	actions[2] = 2;
	        	options[3] = "Afișează locații adresă";
	        	actions[3] = 3;
	        	options[4] = "Blochează client";
	        	actions[4] = 6;
	        	options[5] = "Trimite un mesaj clientului";
	        	actions[5] = 7;
	        	options[6] = "Timite un mesaj șoferului";
	        	actions[6] = 8;
	        } else if(MainActivity.appSettings.userType.equals("driver")) {
	        	// An empty phone or one containing * cannot be dialled or messaged, so drivers
	        	// then see only the pickup history.
	        	if(!TextUtils.isEmpty(phone) && phone.indexOf("*") < 0) {
	        		options = new String[3];
		        	actions = new int[3];
		        	options[0] = "Afișează istoric preluare apel";
		        	actions[0] = 0;
		        	options[1] = "Apelează telefonic clientul";
		        	actions[1] = 1;
		        	options[2] = "Trimite un mesaj clientului";
		        	actions[2] = 7;
	        	} else {
	        		options = new String[1];
		        	actions = new int[1];
		        	options[0] = "Afișează istoric preluare apel";
		        	actions[0] = 0;
	        	}
	        } else if(MainActivity.appSettings.userType.equals("client")) {
	        	// For clients, a completed order ("onorată") adds car and driver feedback;
	        	// otherwise the driver message option appears only when a nonzero car indicativ
	        	// was recorded.
	        	if(state.equals("onorată")) {
	        		options = new String[5];
		        	actions = new int[5];
		        	options[0] = "Comandă taxi de la aceeași adresă";
		        	actions[0] = 2;
		        	options[1] = "Caracterizează mașina de taxi";
		        	actions[1] = 4;
		        	options[2] = "Caracterizează șoferul";
		        	actions[2] = 5;
		        	options[3] = "Trimite un mesaj șoferului";
		        	actions[3] = 8;
		        	options[4] = "Ascunde comandă taxi";
		        	actions[4] = 9;
	        	} else if(favoriteId == null || favoriteId == 0) {
	        		options = new String[2];
		        	actions = new int[2];
		        	options[0] = "Comandă taxi de la aceeași adresă";
		        	actions[0] = 2;
		        	options[1] = "Ascunde comandă taxi";
		        	actions[1] = 9;
	        	} else {
	        		options = new String[3];
		        	actions = new int[3];
		        	options[0] = "Comandă taxi de la aceeași adresă";
		        	actions[0] = 2;
		        	options[1] = "Trimite un mesaj șoferului";
		        	actions[1] = 8;
		        	options[2] = "Ascunde comandă taxi";
		        	actions[2] = 9;
	        	}
	        }
	        // Any other user type leaves options null, so no dialog is shown.
	        if(options != null) {
	        	final int[] actionCodes = actions;
	        	OptionsAdapter adapter = new OptionsAdapter(this, task.owner.getActivity(), R.layout.dialog_list_item, options);
	        	AlertDialog.Builder builder = new AlertDialog.Builder(task.owner.getActivity());
	        	builder.setTitle("Opțiuni comandă taxi");
	        	// Arguments line up by position: the row's details fill the listener's area field
	        	// and the client name fills its details field.
	        	builder.setAdapter(adapter, new OptionClickListener(this, actionCodes,
	        			orderId, dateTime, phone, routeAddress, details, clientName, favoriteId, favoriteBId));
	        	AlertDialog dialog = builder.create();
	        	dialog.show();
	        	MainActivity.applyDialogStyle(task.owner.getActivity(), dialog);
	        }
        } catch (Exception ex) {
        	// A missing key, a non-numeric id or a detached fragment lands here; the tap is then
        	// ignored apart from the console log.
        	System.out.println(ex.toString());
        }
    }
}
