/*
 * Reject button handler. With no password set, it only shows a toast. Otherwise it looks for a
 * booking with rating 0 in the previous driver state. If one exists, a Yes/No dialog asks for
 * confirmation before DriverStatusTask runs with argument 0; if none exists, the task starts at
 * once.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

class RejectOrderClickListener implements View.OnClickListener {
    final MapFragment fragment;
    RejectOrderClickListener(MapFragment parent) { fragment = parent; }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(MainActivity.appSettings.password)) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), "Parola de conectare nu este setată", Toast.LENGTH_SHORT).show();
        } else {

            boolean foundOrderAllocated = false;
            if (fragment.driverStateOld != null) {
                // Any booking with rating 0 counts as an order allocated to this driver. For
                // example, ratings [3, 0] trigger the dialog and [3, 5] do not, and a null
                // driverStateOld also skips it.
                for (AddressEntry route : (ArrayList<AddressEntry>) fragment.driverStateOld.bookings) {
                    if (route.rating == 0)
                        foundOrderAllocated = true;
                }
            }

            if (foundOrderAllocated) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setMessage("Refuzați comanda alocată indicativului dumneavoastră?")
                        .setPositiveButton("Da", new RejectYesClickListener(this))
                        .setNegativeButton("Nu", new RejectNoClickListener(this))
                        .setTitle(fragment.getResources().getString(R.string.app_name));
                final AlertDialog dialog = builder.create();
                dialog.show();

                // The font is applied after show(), so the dialog's views have been built when the
                // font is set on them.
                FontHelper.applyFontWithFlags(fragment.getActivity().getApplicationContext(), dialog.getWindow().getDecorView(), 0);

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new DriverStatusTask(fragment, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new DriverStatusTask(fragment, 0).execute();
            }
        }
    }
}
