/*
 * Shows a cancelable, styled dialog with the privacy text when its preference is clicked. The HTML
 * asset html/politica.html is read through StreamReader and rendered with Html.fromHtml. If that
 * asset cannot be opened or read, the politica_confidentialitate string resource is shown instead.
 */
package ro.rallatro.android.taxiexpert;

import android.content.res.AssetManager;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

class PrivacyPolicyClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    PrivacyPolicyClickListener (SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        final AssetManager assetManager = fragment.activity.getAssets();
        @SuppressWarnings("UnusedAssignment")
        String text = fragment.getResources().getString(R.string.politica_confidentialitate);
        try {
            InputStream inputStream = assetManager.open("html/politica.html");
            text = StreamReader.readStream(inputStream);
        }
        catch (IOException e) {
            Log.e("message: ", e.getMessage());
        }
        AlertDialog dialog = new AlertDialog.Builder(fragment.getActivity())
                .setMessage(Html.fromHtml(text))
                .setTitle(fragment.getResources().getString(R.string.politica_confidentialitate))
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(true)
                .show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        MainActivity.applyDialogStyle(fragment.activity.getApplicationContext(), dialog);
        // Returning true marks the click as handled.
        return true;
    }
}
