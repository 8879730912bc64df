/*
 * Submit handler of the suspension form. It reads a call sign, a period in hours and a reason from
 * the form view, and checks each one with a toast on failure. Any failed check returns before
 * dismiss is called. Once all checks pass, it dismisses the dialog and starts a SuspendTask. While
 * the fragment's suspending flag is set, read under its read lock, the click does nothing.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.concurrent.locks.Lock;

class SubmitSuspendFormListener implements DialogInterface.OnClickListener {

    final MapFragment fragment;

    private final View view;

    SubmitSuspendFormListener(MapFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String msg = "";
        int callsign = 0, hours = 0;
        String details = "";

        // The read lock is held only to read suspending and is released on both paths before any
        // UI work.
        Lock l = fragment.suspendLock.readLock();
        l.lock();
        if (fragment.suspending) {
            l.unlock();
            return;
        }
        l.unlock();

        EditText editText = (EditText) view.findViewById(R.id.edit_indicativ);
        msg = editText.getText().toString();
        try {
            // The call sign must parse as an integer above zero: "0" or "-3" gets the
            // invalid-value toast, while empty or "abc" gets the missing-value toast.
            callsign = Integer.parseInt(msg);
            if (callsign <= 0) {
                Toast.makeText(fragment.getActivity(), "Completa\u021bi indicativul cu o valoare valid\u0103", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(fragment.getActivity(), "Completa\u021bi indicativul", Toast.LENGTH_LONG).show();
            return;
        }
        editText = (EditText) view.findViewById(R.id.edit_perioada_suspendare);
        msg = editText.getText().toString();
        try {
            // Zero hours is accepted; only negative or non-numeric text is rejected.
            hours = Integer.parseInt(msg);
            if (hours < 0) {
                Toast.makeText(fragment.getActivity(), "Completa\u021bi perioada cu o valoare valid\u0103", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(fragment.getActivity(), "Completa\u021bi perioada de suspendare \u00een ore", Toast.LENGTH_LONG).show();
            return;
        }
        editText = (EditText) view.findViewById(R.id.edit_motiv);
        details = editText.getText().toString();
        // A reason is required only for a positive period: hours 0 with an empty reason passes,
        // while hours 2 with an empty reason is refused.
        if (TextUtils.isEmpty(details) && hours > 0) {
            Toast.makeText(fragment.getActivity(), "Completa\u021bi motivul", Toast.LENGTH_LONG).show();
            return;
        }
        dialog.dismiss();

        // Since Honeycomb, execute() is serial, so the thread pool executor lets the task run
        // alongside others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new SuspendTask(fragment, callsign, hours, details).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new SuspendTask(fragment, callsign, hours, details).execute();
        }
    }

}
