/*
 * Checks in the background for a newer app version and, if one exists, downloads it and offers to
 * install it. The background step fetches the XML at versionUrl, reads the android version under
 * the single aplicatie element and compares it with the installed versionName. If the remote
 * version is newer, it downloads args[0] into downloadDir over plain or secure HTTP, per
 * updateType. onPostExecute then shows the install dialog, or finishes the activity when result is
 * empty. Each choice in the dialog also finishes the activity.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateChecker extends AsyncTask<String, Void, Void> {
    /**
     * Holds null or the download directory. InstallClickListener reads it to locate the file, and
     * a non-empty value is what makes the dialog appear.
     */
    String result = null;
    final MainActivity activity;
    Context context;
    private String downloadDir;
    private String versionUrl;
    private String updateType;

    public UpdateChecker(MainActivity taxi, Context ctx, String dldDir, String url, String updType) {
        activity = taxi;
        context = ctx;
        downloadDir = dldDir;
        versionUrl = url;
        updateType = updType;
    }

    /**
     * Joins all lines with no line breaks between them. A bad URL or a read error is swallowed,
     * and the method returns whatever was read so far, possibly nothing.
     */
    public String downloadText(String URL) {
        String readLine = new String();
        try {
            String line;
            URL url = new URL(URL);
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            try {
                while ((line = in.readLine()) != null)
                    readLine += line;
            } finally {
                in.close();
            }
        } catch (MalformedURLException mue) {
        } catch (IOException ioe) {
        }
        return readLine;
    }

    protected Void checkForUpdate(String... args) {
        try {
            result = null;
            StreamReader streamReader = new StreamReader(activity.getApplicationContext());
            Document doc = streamReader.parseDocument(downloadText(versionUrl));
            NodeList nl = doc.getElementsByTagName("aplicatie");
            // Anything other than exactly one aplicatie element, with exactly one android element
            // inside it, leaves result null and so skips the update.
            if (null != nl && nl.getLength() == 1) {
                Element appElem = (Element) nl.item(0);
                NodeList androidNl = appElem.getElementsByTagName("android");
                if (androidNl.getLength() == 1) {
                    Element androidElem = (Element) androidNl.item(0);
                    String updatedVersion = streamReader.readString(androidElem, "versiune");
                    String currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                    // Example: "1.10" against "1.9" compares 10 with 9 as numbers and counts as
                    // newer. An equal or older remote version leaves result null.
                    if (!TextUtils.isEmpty(currentVersion) && !TextUtils.isEmpty(updatedVersion) && compareVersions(updatedVersion, currentVersion) > 0) {
                        // result is set before the download starts. If the download throws, the
                        // exception is logged below, but result still names the directory.
                        result = downloadDir;
                        // Any updateType other than "http" uses the secure download.
                        if (updateType.equals("http"))
                            DispatchClient.downloadFile(args[0], result);
                        else
                            DispatchClient.downloadFileSecure(args[0], result);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("UpdateAPP",
                    "Update error! " + e.getMessage());
        }
        return null;
    }

    protected void showUpdateDialog(Void Void) {
        super.onPostExecute(Void);
        if (!TextUtils.isEmpty(result)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setMessage(
                    "O nouă versiune a aplicației \"" + activity.getResources().getString(R.string.app_name) + "\"" +
                            "este disponibilă.\nDoriți să o instalați?");
            dialogBuilder.setPositiveButton("Da", new InstallClickListener(UpdateChecker.this));
            dialogBuilder.setNegativeButton("Nu", new CancelUpdateListener(UpdateChecker.this));
            dialogBuilder.setTitle(activity.getResources().getString(R.string.app_name));
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
            // Cancelling by back key or outside touch goes to UpdateDismissListener, which also
            // finishes the activity.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new UpdateDismissListener(UpdateChecker.this));
            MainActivity.applyDialogStyle(activity, dialog);
        } else {
            activity.finish();
        }
    }

    /**
     * Compares dot-separated parts from left to right, padding the shorter version with "0", and
     * returns the first non-zero result. Example: "1.2" and "1.2.0" are equal.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            // Parts of one to 18 digits compare as numbers, which always fits in a long. Otherwise
            // the parts compare as strings, so "2a" sorts after "10" because '2' is greater than
            // '1'.
            int c = x.matches("\\d{1,18}") && y.matches("\\d{1,18}")
                    ? Long.valueOf(x).compareTo(Long.valueOf(y)) : x.compareTo(y);
            if (c != 0)
                return c;
        }
        return 0;
    }

    @Override
    protected Void doInBackground(String... args) {
        return checkForUpdate(args);
    }

    @Override
    protected void onPostExecute(Void Void) {
        showUpdateDialog(Void);
    }
}
