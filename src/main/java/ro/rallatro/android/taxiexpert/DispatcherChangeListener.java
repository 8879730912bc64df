/*
 * Handles a new pick in the dispatcher list. It stores the chosen id in the shared
 * MainActivity.appSettings, saves the settings and selects that id in MainActivity.dispatcherList.
 * When a matching dispatcher is found, it copies the routing URL, applies the tracking config and
 * shows "city - name" as the summary.
 */
package ro.rallatro.android.taxiexpert;

import android.preference.ListPreference;
import android.preference.Preference;

class DispatcherChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;

    DispatcherChangeListener (SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        //noinspection UnnecessaryLocalVariable
        ListPreference pList = (ListPreference)preference;
        // The value is set here by hand because the method returns false, and false tells the
        // framework not to store the new value itself.
        pList.setValue(o.toString());

        MainActivity.appSettings.dispatcherChanged = true;
        MainActivity.appSettings.dispatcher = o.toString();
        MainActivity.appSettings.savePrefs(fragment.activity.getApplicationContext());
        MainActivity.dispatcherList.setSelectedKey(o.toString());
        Dispatcher dispatcher = MainActivity.dispatcherList.getSelectedDispatcher();
        if ( dispatcher != null ) {
            MainActivity.appSettings.routingUrl = dispatcher.routingUrl;
            MainActivity.trackingPolicy.applyConfig(fragment.activity.getApplicationContext(), dispatcher);
            preference.setSummary(String.format("%s - %s", dispatcher.city, dispatcher.name));
        }
        return false;
    }
}
