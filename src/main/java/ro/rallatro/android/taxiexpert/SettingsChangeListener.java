/*
 * Copies each changed shared preference into the static MainActivity.appSettings while the
 * settings screen is resumed. Most known keys update one field each. The password and phone are
 * stored encrypted and are decrypted with the device key first. Any other key reloads all settings
 * through loadPrefs, and for some keys it then toggles the location entry or shows a restart
 * notice.
 */
package ro.rallatro.android.taxiexpert;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final SettingsFragment fragment;

    SettingsChangeListener (SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Keys are tested in this order and only the first match runs; a key not listed falls
        // through to the final branch.
        if ( key.equals("pref_nume") ) {
            MainActivity.appSettings.fullName = sharedPreferences.getString(key, "");
        }
        else if ( key.equals("pref_accelerare") ) {
            MainActivity.appSettings.accelerationEnabled = sharedPreferences.getBoolean(key, true);
        }
        else if ( key.equals("pref_autorotate") ) {
            MainActivity.appSettings.autoRotate = sharedPreferences.getBoolean(key, true);
        }
        else if ( key.equals("pref_raza") ) {
            // The radius is stored as a string. Non-numeric text falls back to 2000.
            // Zero or negative values fall back to 2000: "-5" gives 2000,
            // "1500" stays 1500.
            try {
                MainActivity.appSettings.radius = Integer.parseInt(sharedPreferences.getString(key,"2000"));
            } catch (NumberFormatException e) {
                MainActivity.appSettings.radius = 2000;
            }
            if ( MainActivity.appSettings.radius <= 0 ){
                MainActivity.appSettings.radius = 2000;
            }
        }
        else if ( key.equals("pref_parola") )
        {
            MainActivity.appSettings.password = sharedPreferences.getString(key, "");
            // An empty stored password stays empty and never reaches the decryptor.
            if ( ! TextUtils.isEmpty(MainActivity.appSettings.password) ) {
                // The device key is initialised from the application context before the stored
                // text is decrypted, the same order used for the phone below.
                CryptoHelper.initDeviceKey(fragment.activity.getApplicationContext());
                MainActivity.appSettings.password = CryptoHelper.decryptForDevice(MainActivity.appSettings.password);
            }
        }
        else if ( key.equals("pref_telefon") )
        {
            String strPhone = sharedPreferences.getString(key, "");
            // An empty stored phone changes nothing in appSettings.
            if ( ! TextUtils.isEmpty(strPhone) ) {
                CryptoHelper.initDeviceKey(fragment.activity.getApplicationContext());
                strPhone = CryptoHelper.decryptForDevice(strPhone);
                // A phone that fails isValidPhone only raises a long toast, and appSettings.phone
                // keeps its earlier value.
                if ( ! MainActivity.appSettings.isValidPhone(strPhone) ) {
                    Toast.makeText(fragment.activity.getApplicationContext(), "Numărul de telefon nu este valid", Toast.LENGTH_LONG).show();
                }
                else
                {
                    MainActivity.appSettings.phone = strPhone;
                }
            }
        }
        else if ( key.equals("pref_blocare_ecran") ) {
            // nothing to apply for the screen lock setting
        }
        else
        {
            // Every key not matched above, including pref_showindicative, pref_senzorGPS and
            // pref_follow, reloads the whole settings object from storage before the extra steps
            // below.
            MainActivity.appSettings.loadPrefs(fragment.activity.getApplicationContext());
            if ( key.equals("pref_showindicative") ) {
                // change the location setting based on "show indicative" setting
                PreferenceScreen prefRoot = fragment.getPreferenceScreen();
                if ( prefRoot == null ) {
                    // With no preference screen there is nothing to enable or disable, so the
                    // handler ends here.
                    return;
                }
                PreferenceGroup pgGeneral = (PreferenceGroup) prefRoot.findPreference("category_general");
                if ( pgGeneral != null ) {
                    // An unset key counts as true here, so the location entry is enabled.
                    boolean bShowIndicative = sharedPreferences.getBoolean("pref_showindicative", true);
                    if (bShowIndicative) {
                        Preference pLocation = fragment.findPreference("pref_showmylocation");
                        if ( pLocation != null) {
                            pLocation.setEnabled(true);
                        }
                    } else {
                        Preference pLocation = fragment.findPreference("pref_showmylocation");
                        if ( pLocation != null) {
                            pLocation.setEnabled(false);
                        }
                    }
                }
            }
            if ( key.equals("pref_senzorGPS") || key.equals("pref_follow") ) {
                // For these two keys the new value is only loaded into appSettings; the toast
                // tells the user it takes effect after a restart.
                Toast.makeText(fragment.activity.getApplicationContext(), "Are efect după repornirea aplicației", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
