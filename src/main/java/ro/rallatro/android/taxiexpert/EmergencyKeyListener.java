/*
 * Key listener for the panic task's dialog. On a key-down, a user whose type is not "driver" who
 * presses back while MapFragment.panicTask exists and is unfinished gets a yes/no confirmation;
 * CancelClickListener4 handles its no button and ConfirmStopClickListener its yes button. Every
 * other key-down shows the panic dialog again.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

class EmergencyKeyListener implements DialogInterface.OnKeyListener
{
    final PanicTask controller;

    EmergencyKeyListener(PanicTask controller)
    {
        this.controller = controller;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // On back, a non-driver with a running panic task is asked whether to stop it;
        // otherwise the dialog is shown again
        boolean warned = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // Drivers never get the confirmation, and a missing or finished panic task also falls
            // through to showing the dialog again.
            if (!MainActivity.appSettings.userType.equals("driver") &&
                    (keyCode == KeyEvent.KEYCODE_BACK) &&
                    (MapFragment.panicTask != null) &&
                        (MapFragment.panicTask.getStatus() != AsyncTask.Status.FINISHED))
            {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(controller.mapFragment.getActivity());
                builder.setMessage("Dori\u021bi s\u0103 opri\u021bi starea de urgen\u021b\u0103?");
                builder.setTitle(controller.mapFragment.getResources().getString(R.string.app_name));
                builder.setNegativeButton("Nu", new CancelClickListener4(this));
                builder.setPositiveButton("Da", new ConfirmStopClickListener(this));

                AlertDialog alert = builder.create();
                alert.show();
                MainActivity.applyDialogStyle(controller.mapFragment.getActivity(), alert);
                warned = true;
            }
            else
            {
                controller.dialog.show();
            }
        }
        // True only when the confirmation was shown, which consumes the key; key-up events and the
        // re-show path return false, so the dialog's default key handling still runs.
        return warned;
    }
}
