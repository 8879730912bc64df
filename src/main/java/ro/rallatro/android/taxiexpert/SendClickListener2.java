/*
 * The send button stores the form under the current driver id, rebuilds the profile from
 * preferences with loadDriver and starts an upload through saveDriver.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;

class SendClickListener2 implements View.OnClickListener {
	final DriverFragment fragment;
	
	SendClickListener2(DriverFragment fragment) {
		this.fragment = fragment;
	}

    public void onClick(View view) {
    	// memoreaza modificarile in prefs
    	fragment.storeDriverPrefs(MainActivity.appSettings.driverId);
    	// trimite datele catre server
    	fragment.saveDriver(MainActivity.appSettings.driverId, fragment.loadDriver(), true);
    }
}
