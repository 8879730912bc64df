/*
 * Handles taps in the settings menu list by position. Position 0 opens the preferences screen for
 * a result with request code 4. Position 1 shows an about dialog with the app version, and
 * position 2 calls handleBackNavigation(true). Any other position does nothing. The navigation
 * drawer is closed after each of these cases.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class SettingsMenuClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    SettingsMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                // Cleared before the preferences screen starts, so that screen reads false.
                MainActivity.appSettings.openedFromMenu = false;
                Intent intent = new Intent(
                        activity,
                        PreferencesActivity.class
                );
                // SINGLE_TOP reuses an instance already at the top of the stack instead of
                // stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                activity.startActivityForResult(intent, 4);
                break;
            case 1:
                String version = "";
                String versionName = "";
                try {
                    versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;  // Application info
                    version = "versiunea " + versionName + "<br/>";
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();  //No version info
                }
                AlertDialog aboutDialog = new AlertDialog.Builder(activity)
                        .setMessage(Html.fromHtml(
                                version + "&copy;A.B. 2013-2017"
                        ))
                        .setTitle(activity.getResources().getString(R.string.app_name))
                        .setIcon(R.drawable.ic_launcher)
                        .setCancelable(true)
                        .show();
                aboutDialog.setCanceledOnTouchOutside(true);
                //Make the textview clickable. Must be called after show()
                TextView textView = (TextView) aboutDialog.findViewById(android.R.id.message);
                textView.setGravity(Gravity.CENTER);  // Simply auto-center the text content
                // LinkMovementMethod makes any links in the rendered message respond to taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                MainActivity.applyDialogStyle(activity.getApplicationContext(), aboutDialog);
                break;
            case 2:
                activity.handleBackNavigation(true);
                break;
            default:
                //Do nothing
                break;
        }
        // Runs after every case, including unknown positions.
        MainActivity.drawerLayout.closeDrawer(MainActivity.drawerPanel);
    }
}
