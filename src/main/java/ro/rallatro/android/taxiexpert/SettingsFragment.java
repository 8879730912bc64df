/*
 * Builds the settings screen from R.xml.preferences, shapes it for the user role and keeps
 * MainActivity.appSettings in step with edits. Edits reach a SettingsChangeListener that is
 * registered only between onResume and onPause. onCreate looks up the header methods by reflection
 * and loads the XML. Unless header mode is reported, it then runs the role method and hooks the
 * privacy entry to PrivacyPolicyClickListener. Each role method removes entries the role must not
 * see, adds or enables the ones it uses and fills summaries from appSettings. The client method
 * also fills the dispatcher list, whose changes go to DispatcherChangeListener.
 */
package ro.rallatro.android.taxiexpert;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads R.xml.preferences and shows, hides or locks entries by MainActivity.appSettings.userType:
 * "client", "driver" or "supervizor". Any other role leaves the screen exactly as loaded.
 */
public class SettingsFragment extends PreferenceFragment
{
    /**
     * Host activity, used for the application context, the assets and the dialogs. After the
     * no-argument constructor it is null until onCreate fills it from getActivity().
     */
    PreferencesActivity activity;

    /**
     * Public methods found by name on this class in onCreate. Each stays null when no such method
     * exists, and then isHeaderMode reports false.
     */
    protected Method loadHeadersMethod = null;
    protected Method hasHeadersMethod = null;

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly. A listener
     * created inline at registration could be garbage-collected and stop receiving changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SettingsChangeListener(this);

    /**
     * The no-argument form lets the framework recreate the fragment; activity is then resolved in
     * onCreate.
     */
    public SettingsFragment() {
        this.activity = null;
    }

    public SettingsFragment(PreferencesActivity activity) {
        this.activity = activity;
    }

    /**
     * Loads R.xml.preferences into the given header list through the reflected
     * loadHeadersFromResource, then runs the role method for appSettings.userType. It needs
     * onCreate to have run first, since loadHeadersMethod is only looked up there. The three
     * reflection exceptions are swallowed, so a failed header load silently skips the role step.
     */
    @SuppressWarnings("NullableProblems")
    public void applyRoleSettings(List headers)
    {
        try
        {
            loadHeadersMethod.invoke(this, R.xml.preferences, headers);
            if ( MainActivity.appSettings.userType.equals("client")) {
                configureClientPreferences();
            }
            else if ( MainActivity.appSettings.userType.equals("driver")) {
                configureDriverPreferences();
            }
            else if ( MainActivity.appSettings.userType.equals("supervizor")) {
                configureSupervizorPreferences();
            }
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignore) {
        }
    }

    /**
     * Reports header mode only when both reflected methods were found and hasHeaders returns true.
     * A missing method or a failed call gives false, so onCreate then configures the single screen
     * directly.
     */
    public boolean isHeaderMode()
    {
        if ( hasHeadersMethod != null && loadHeadersMethod != null)
        {
            try {
                return (Boolean)hasHeadersMethod.invoke(this);
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignore) {
            }
        }
        return false;
    }

    /**
     * Client layout. The auth group keeps the dispatcher list, phone, email and name, and loses
     * the single dispatcher entry, call sign, supervisor user and password. The general group
     * loses my-location and auto-rotate and keeps the radius enabled. Removed entries can no
     * longer be found with findPreference on this screen, so a later role call cannot bring them
     * back.
     */
    public void configureClientPreferences()
    {
        PreferenceScreen prefRoot = getPreferenceScreen();
        if ( prefRoot != null ) {
            PreferenceGroup pgAuth = (PreferenceGroup) prefRoot.findPreference("category_auth");
            if ( pgAuth != null ) {
                ListPreference plDispatcher = (ListPreference) findPreference("pref_dispecerate");
                // The two lists are filled side by side, so index i in the ids and index i in the
                // labels name the same dispatcher, as ListPreference expects of values and
                // entries.
                final ArrayList<String> entryValues = new ArrayList<>();
                final ArrayList<String> entries = new ArrayList<>();
                // This summary is used when no dispatcher id matches the stored one, including
                // when the stored id is empty.
                String strDispatcherName = "Numele dispeceratului";
                for (Dispatcher dispatcher : MainActivity.dispatcherList.dispatchers.values() ) {
                    entryValues.add(dispatcher.dispatcherId);
                    entries.add(String.format("%s - %s", dispatcher.city, dispatcher.name));
                    if ( ! TextUtils.isEmpty(MainActivity.appSettings.dispatcher) && MainActivity.appSettings.dispatcher.equals(dispatcher.dispatcherId) ) {
                        // Example: a stored id equal to that of a dispatcher with city "C" and
                        // name "N" sets the summary to "C - N".
                        strDispatcherName = String.format("%s - %s", dispatcher.city, dispatcher.name);
                    }
                }
                String[] dispatcherIds = entryValues.toArray(new String[entryValues.size()]);
                String[] dispatcherEntries = entries.toArray(new String[entries.size()]);
                plDispatcher.setEntryValues(dispatcherIds);
                plDispatcher.setEntries(dispatcherEntries);
                // setValue does not call the change listener, so the listener attached below only
                // sees choices the user makes.
                plDispatcher.setValue(MainActivity.appSettings.dispatcher);
                plDispatcher.setSummary(strDispatcherName);
                plDispatcher.setOnPreferenceChangeListener(new DispatcherChangeListener(this));

                Preference pDispecerat = findPreference("pref_dispecerat");
                if ( pDispecerat != null ) {
                    pgAuth.removePreference(pDispecerat);
                }

                Preference pTelefon = findPreference("pref_telefon");
                if ( pTelefon != null ) {
                    // The stored phone is encrypted, so it is decrypted with the device key before
                    // being compared.
                    String strPhone = getPreferenceScreen().getSharedPreferences().getString("pref_telefon", "");
                    if ( ! TextUtils.isEmpty(strPhone) ) {
                        CryptoHelper.initDeviceKey(activity.getApplicationContext());
                        String strPhone0 = CryptoHelper.decryptForDevice(strPhone);
                        // The ten-zero value keeps the entry editable, like an empty one. Only a
                        // phone equal to appSettings.getPhoneNumber locks the entry and shows the
                        // number in the summary.
                        if ( strPhone0.equals("0000000000") ) {
                            pTelefon.setEnabled(true);
                        }
                        else if ( MainActivity.appSettings.getPhoneNumber(activity.getApplicationContext()).equals(strPhone0) ) {
                            pTelefon.setSummary("Numărul de telefon este "+strPhone0);
                            pTelefon.setEnabled(false);
                        }
                        else {
                            pTelefon.setEnabled(true);
                        }
                    }
                    else
                    {
                        pTelefon.setEnabled(true);
                    }
                }

                Preference pEmail = findPreference("pref_email");
                if ( pEmail != null ) {
                    pgAuth.addPreference(pEmail);
                    pEmail.setEnabled(true);
                }

                Preference pName = findPreference("pref_nume");
                if ( pName != null ) {
                    pgAuth.addPreference(pName);
                    pName.setEnabled(true);
                }

                Preference pCarIndicator = findPreference("pref_indicativ");
                if ( pCarIndicator != null ) {
                    pgAuth.removePreference(pCarIndicator);
                }

                Preference pSupervizorUsername = findPreference("pref_utilizator");
                if ( pSupervizorUsername != null ) {
                    pgAuth.removePreference(pSupervizorUsername);
                }

                Preference pPassword = findPreference("pref_parola");
                if ( pPassword != null ) {
                    pgAuth.removePreference(pPassword);
                }

            }

            // The general group is set up even when the auth group is missing, since the two
            // checks are independent.
            PreferenceGroup pgGeneral = (PreferenceGroup) prefRoot.findPreference("category_general");
            if ( pgGeneral != null ) {
                Preference pLocation = findPreference("pref_showmylocation");
                if ( pLocation != null ) {
                    pgGeneral.removePreference(pLocation);
                }

                Preference pAutoRotate = findPreference("pref_autorotate");
                if ( pAutoRotate != null ) {
                    pgGeneral.removePreference(pAutoRotate);
                }

                Preference pRaza = findPreference("pref_raza");
                if ( pRaza != null ) {
                    pgGeneral.addPreference(pRaza);
                    pRaza.setEnabled(true);
                }

            }
        }
    }

    /**
     * Driver layout. The auth group keeps the call sign, read-only with appSettings.callSign in
     * its summary, and an editable password. The dispatcher, phone, email, name and supervisor
     * user entries are removed. In the general group, auto-rotate and radius stay enabled and
     * my-location follows pref_showindicative.
     */
    public void configureDriverPreferences()
    {
        PreferenceScreen prefRoot = getPreferenceScreen();
        if ( prefRoot != null ) {
            PreferenceGroup pgAuth = (PreferenceGroup) prefRoot.findPreference("category_auth");
            if ( pgAuth != null ) {
                ListPreference plDispatcher = (ListPreference) findPreference("pref_dispecerate");
                if ( plDispatcher != null ) {
                    pgAuth.removePreference(plDispatcher);
                }

                Preference pDispecerat = findPreference("pref_dispecerat");
                if ( pDispecerat != null ) {
                    pgAuth.removePreference(pDispecerat);
                }

                Preference pTelefon = findPreference("pref_telefon");
                if ( pTelefon != null ) {
                    pgAuth.removePreference(pTelefon);
                }

                Preference pEmail = findPreference("pref_email");
                if ( pEmail != null ) {
                    pgAuth.removePreference(pEmail);
                }

                Preference pName = findPreference("pref_nume");
                if ( pName != null ) {
                    pgAuth.removePreference(pName);
                }

                Preference pCarIndicator = findPreference("pref_indicativ");
                if ( pCarIndicator != null ) {
                    pgAuth.addPreference(pCarIndicator);
                    pCarIndicator.setEnabled(false);
                    pCarIndicator.setSummary("Indicativul mașinii este "+MainActivity.appSettings.callSign);
                }

                Preference pSupervizorUsername = findPreference("pref_utilizator");
                if ( pSupervizorUsername != null ) {
                    pgAuth.removePreference(pSupervizorUsername);
                }

                Preference pPassword = findPreference("pref_parola");
                if ( pPassword != null ) {
                    pgAuth.addPreference(pPassword);
                    pPassword.setEnabled(true);
                }
            }

            PreferenceGroup pgGeneral = (PreferenceGroup) prefRoot.findPreference("category_general");
            if ( pgGeneral != null ) {
                // The location entry is only touched when the show-indicative entry exists on this
                // screen.
                if ( findPreference("pref_showindicative") != null ) {
                    // Here an unset pref_showindicative counts as false, so my-location starts
                    // disabled until the user turns it on. SettingsChangeListener then enables or
                    // disables it on each later change of that key.
                    boolean bShowIndicative = getPreferenceScreen().getSharedPreferences().getBoolean("pref_showindicative", false);
                    if (bShowIndicative) {
                        Preference pLocation = findPreference("pref_showmylocation");
                        if ( pLocation != null ) {
                            pLocation.setEnabled(true);
                        }
                    } else {
                        Preference pLocation = findPreference("pref_showmylocation");
                        if ( pLocation != null ) {
                            pLocation.setEnabled(false);
                        }
                    }
                }

                Preference pAutoRotate = findPreference("pref_autorotate");
                if ( pAutoRotate != null ) {
                    pgGeneral.addPreference(pAutoRotate);
                    pAutoRotate.setEnabled(true);
                }

                Preference pRaza = findPreference("pref_raza");
                if ( pRaza != null ) {
                    pgGeneral.addPreference(pRaza);
                    pRaza.setEnabled(true);
                }
            }
        }
    }

    /**
     * Supervisor layout. The auth group keeps the phone, handled as for clients, a read-only
     * supervisor user entry with appSettings.username quoted in its summary, and an editable
     * password. The dispatcher, email, name and call sign entries are removed. The general group
     * is set up as for drivers.
     */
    public void configureSupervizorPreferences()
    {
        PreferenceScreen prefRoot = getPreferenceScreen();
        if ( prefRoot != null ) {
            PreferenceGroup pgAuth = (PreferenceGroup) prefRoot.findPreference("category_auth");
            if ( pgAuth != null ) {
                ListPreference plDispatcher = (ListPreference) findPreference("pref_dispecerate");
                if ( plDispatcher != null ) {
                    pgAuth.removePreference(plDispatcher);
                }

                Preference pDispecerat = findPreference("pref_dispecerat");
                if ( pDispecerat != null ) {
                    pgAuth.removePreference(pDispecerat);
                }

                Preference pTelefon = findPreference("pref_telefon");
                if ( pTelefon != null ) {
                    // Same phone rule as the client screen: decrypt, then lock the entry only when
                    // it equals the device phone number.
                    String strPhone = getPreferenceScreen().getSharedPreferences().getString("pref_telefon", "");
                    if ( ! TextUtils.isEmpty(strPhone) ) {
                        CryptoHelper.initDeviceKey(activity.getApplicationContext());
                        String strPhone0 = CryptoHelper.decryptForDevice(strPhone);
                        if ( strPhone0.equals("0000000000") ) {
                            pTelefon.setEnabled(true);
                        }
                        else if ( MainActivity.appSettings.getPhoneNumber(activity.getApplicationContext()).equals(strPhone0) ) {
                            pTelefon.setSummary("Numărul de telefon este "+strPhone0);
                            pTelefon.setEnabled(false);
                        }
                        else {
                            pTelefon.setEnabled(true);
                        }
                    }
                    else
                    {
                        pTelefon.setEnabled(true);
                    }
                }

                Preference pEmail = findPreference("pref_email");
                if ( pEmail != null ) {
                    pgAuth.removePreference(pEmail);
                }

                Preference pName = findPreference("pref_nume");
                if ( pName != null ) {
                    pgAuth.removePreference(pName);
                }

                Preference pCarIndicator = findPreference("pref_indicativ");
                if ( pCarIndicator != null ) {
                    pgAuth.removePreference(pCarIndicator);
                }

                Preference pSupervizorUsername = findPreference("pref_utilizator");
                if ( pSupervizorUsername != null ) {
                    pgAuth.addPreference(pSupervizorUsername);
                    pSupervizorUsername.setEnabled(false);
                    pSupervizorUsername.setSummary("Contul de utilizator al supervizorului este \""+ MainActivity.appSettings.username+"\"");
                }

                Preference pPassword = findPreference("pref_parola");
                if ( pPassword != null ) {
                    pgAuth.addPreference(pPassword);
                    pPassword.setEnabled(true);
                }

            }

            PreferenceGroup pgGeneral = (PreferenceGroup) prefRoot.findPreference("category_general");
            if ( pgGeneral != null ) {
                if ( findPreference("pref_showindicative") != null ) {
                    // Unlike the driver screen, an unset pref_showindicative counts as true here,
                    // so my-location starts enabled.
                    boolean bShowIndicative = getPreferenceScreen().getSharedPreferences().getBoolean("pref_showindicative", true);
                    if (bShowIndicative) {
                        Preference pLocation = findPreference("pref_showmylocation");
                        if ( pLocation != null ) {
                            pLocation.setEnabled(true);
                        }
                    } else {
                        Preference pLocation = findPreference("pref_showmylocation");
                        if ( pLocation != null ) {
                            pLocation.setEnabled(false);
                        }
                    }
                }

                Preference pAutoRotate = findPreference("pref_autorotate");
                if ( pAutoRotate != null ) {
                    pgGeneral.addPreference(pAutoRotate);
                    pAutoRotate.setEnabled(true);
                }

                Preference pRaza = findPreference("pref_raza");
                if ( pRaza != null ) {
                    pgGeneral.addPreference(pRaza);
                    pRaza.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // getMethod finds only public methods, inherited ones included. If the first lookup
        // throws, the second is skipped and both fields stay null before isHeaderMode reads them.
        try {
            loadHeadersMethod = getClass().getMethod("loadHeadersFromResource", int.class, List.class);
            hasHeadersMethod = getClass().getMethod("hasHeaders");
        }
        catch (NoSuchMethodException ignore) {
        }

        super.onCreate(savedInstanceState);
        // Covers recreation through the no-argument constructor, where no activity was passed in.
        if ( activity == null ) {
            activity = (PreferencesActivity) getActivity();
        }
        // The XML is loaded before the role methods, which only remove, re-add or edit entries
        // this call created.
        addPreferencesFromResource(R.xml.preferences);

        // In header mode neither the role setup nor the privacy click hook runs here.
        if ( ! isHeaderMode() ) {
            if (MainActivity.appSettings.userType.equals("client")) {
                configureClientPreferences();
            } else if (MainActivity.appSettings.userType.equals("driver")) {
                configureDriverPreferences();
            } else if (MainActivity.appSettings.userType.equals("supervizor")) {
                configureSupervizorPreferences();
            }

            Preference privacyPolicyPreference  = findPreference("pref_politicaConfidentialitate");
            privacyPolicyPreference.setOnPreferenceClickListener(new PrivacyPolicyClickListener(this));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once unregistered, edits made while the fragment is not resumed are no longer copied
        // into appSettings by the listener.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume to pair with the unregister in onPause.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
    }
}
