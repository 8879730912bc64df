/*
 * Click handler that first checks the stored connection password. If the password is empty, it
 * shows a short toast and starts nothing; otherwise it starts a DriverStatusTask with argument 1.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

class ConnectClickListener implements View.OnClickListener {
    final MapFragment fragment;
    ConnectClickListener(MapFragment parent) { fragment = parent; }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(MainActivity.appSettings.password)) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), "Parola de conectare nu este setată", Toast.LENGTH_SHORT).show();
        } else {
            // From Honeycomb on, execute() runs tasks one at a time, so the thread-pool executor
            // lets this task run alongside other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new DriverStatusTask(fragment, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new DriverStatusTask(fragment, 1).execute();
        }
    }
}
