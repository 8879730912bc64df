/*
 * Hosts SettingsFragment in a screen with a toolbar whose up arrow, tinted yellow_dark, closes the
 * activity. The toolbar is kept in a static field, which onDestroy clears only while it still
 * belongs to this instance. onActivityResult only logs when a screen-lock request comes back with
 * RESULT_OK.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

/**
 * Activitatea pentru fereastra de setari
 */
public class PreferencesActivity extends ActionBarActivity 
{
	private final static int REQUEST_SCREEN_LOCK = 1;
	/**
	 * Static, so it outlives the activity unless onDestroy clears it.
	 */
	static Toolbar toolbar;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK)
			return;
		
		switch (requestCode)
		{
		case REQUEST_SCREEN_LOCK:
			Log.i("Taxi", "Drept de blocare ecran activat");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_pref);

	    toolbar = (Toolbar)findViewById(R.id.toolbar);
	    if (toolbar != null) {
			setSupportActionBar(toolbar);
	    }
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		// SRC_ATOP recolors the arrow's opaque pixels with yellow_dark while keeping its shape.
		upArrow.setColorFilter(getResources().getColor(R.color.yellow_dark), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);

		// replace rather than add, so the container holds only this fragment.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, new SettingsFragment(this))
				.commit();
	}
	
	@Override
	protected void onDestroy()
	{
		// Clears the field only if it still points at this activity's toolbar, so a newer
		// instance's toolbar is not dropped.
		if (toolbar == findViewById(R.id.toolbar))
			toolbar = null;
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// Up closes the activity instead of navigating to a parent.
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
