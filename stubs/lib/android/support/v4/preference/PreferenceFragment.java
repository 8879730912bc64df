/*
 * Replacement for the PreferenceFragment of the "android-support-v4-preferencefragment" library
 * (not served), written from SettingsFragment's calls: a support Fragment that inflates a
 * preferences XML into the platform's PreferenceScreen (android.preference.PreferenceManager) and
 * shows it in the ListView of layout/preference_list_fragment.
 */
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ro.rallatro.android.taxiexpert.R;

public class PreferenceFragment extends Fragment
{
	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceManager manager;
	private PreferenceScreen screen;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		manager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.preference_list_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		if (screen != null)
			screen.bind((ListView) view.findViewById(android.R.id.list));
	}

	/** Adds the preferences of the XML resource to the screen (the first call makes the screen). */
	public void addPreferencesFromResource(int preferencesResId)
	{
		screen = manager.inflateFromResource(getActivity(), preferencesResId, screen);
		if (getView() != null)
			screen.bind((ListView) getView().findViewById(android.R.id.list));
	}

	public PreferenceScreen getPreferenceScreen()
	{
		return screen;
	}

	public Preference findPreference(CharSequence key)
	{
		return screen == null ? null : screen.findPreference(key);
	}
}
