/*
 * Handles the update dialog's positive button by asking the system package installer to open the
 * downloaded TaxiExpert.apk, then finishing the checker's activity.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

class InstallClickListener implements DialogInterface.OnClickListener {
    final UpdateChecker updater;

    InstallClickListener(UpdateChecker u) {
        updater = u;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent promptInstall = new Intent(Intent.ACTION_VIEW);
        // The directory in result is joined to the file name with no separator, so it must already
        // end with one.
        promptInstall.setDataAndType(Uri.fromFile(
                new File(updater.result + "TaxiExpert.apk")), "application/vnd.android.package-archive");
        // The flag lets startActivity run from a context that may not be an Activity.
        promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        updater.context.startActivity(promptInstall);

        updater.activity.finish();
    }
}
