/*
 * Tapping the photo starts MainActivity with a tip extra naming the image request;
 * FLAG_ACTIVITY_SINGLE_TOP delivers it to the existing instance when MainActivity is already on
 * top.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Intent;
import android.view.View;

class PhotoClickListener implements View.OnClickListener {
	final DriverFragment fragment;
	
	PhotoClickListener(DriverFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("tip", "selecteazaImagineSiDecupeaza");
		fragment.startActivity(intent);
	}
}
