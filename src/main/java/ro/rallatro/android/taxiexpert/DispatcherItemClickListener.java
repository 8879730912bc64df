/*
 * Handles taps on the dispatcher list, choosing the action by the id of the tapped row's view: a
 * company row opens its website in a browser, and a phone row starts a call to its number.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class DispatcherItemClickListener implements AdapterView.OnItemClickListener {

	final PhonesFragment owner;

	DispatcherItemClickListener(PhonesFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The switch relies on the tapped row view carrying item_dispecerat or item_telefoane as
		// its id; any other id does nothing.
		int type = view.getId();
		switch (type) {
		case R.id.item_dispecerat:
			// Sa-i dam cu web
			TextView webView = (TextView) view.findViewById(R.id.dispecerat_site);
			// Verificam sa fie nenul
			String url = (String) webView.getText();
			if (!TextUtils.isEmpty(url)) {
				// verificam daca are protocol
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				owner.startActivity(intent);
			}
			break;
		case R.id.item_telefoane:
			// Sa-i dam cu telefon
			TextView phoneView = (TextView) view.findViewById(R.id.telefon_numar);
			String phoneNumber = "tel:" + (String) phoneView.getText();
			// ACTION_CALL places the call directly instead of opening the dialer, and needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNumber));
			owner.startActivity(intent);
			break;
		default:
			// Nimic
			break;
		}
	}
}
