/*
 * Cancels the settings dialog, then opens an SMS composer through ACTION_SENDTO with an empty
 * smsto: recipient. The composer is prefilled in the sms_body extra with the app's store name and
 * a market search link. When a dispatcher is selected, its name is added after the app name with a
 * dash.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

class ShareClickListener implements View.OnClickListener {
    final MainActivity activity;
    private final AlertDialog settingsDialog;

    ShareClickListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        settingsDialog = dialog;
    }

    @Override
    public void onClick(View view) {
        settingsDialog.cancel();
        //noinspection HardCodedStringLiteral
        Uri uri = Uri.parse("smsto:");
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        // getSelectedDispatcher may return null; the body then uses the shorter two-part format
        // without a dispatcher name.
        Dispatcher dispatcher = MainActivity.dispatcherList.getSelectedDispatcher();
        if (dispatcher != null) {
            it.putExtra(
                    "sms_body",
                    String.format(
                            "%s - %s\n%s",
                            activity.getResources().getString(R.string.app_play_name),
                            dispatcher.name,
                            "http://market.android.com/search?q=pname:ro.rallatro.android.taxiexpert"
                    )
            );
        } else {
            // Same layout as above minus the dispatcher name, so the link always sits on the
            // second line.
            it.putExtra(
                    "sms_body",
                    String.format(
                            "%s\n%s",
                            activity.getResources().getString(R.string.app_play_name),
                            "http://market.android.com/search?q=pname:ro.rallatro.android.taxiexpert"
                    )
            );
        }
        activity.startActivity(it);
    }
}
