/*
 * A device-admin receiver for the app's right to lock the screen. It answers enabling and
 * disabling with a short toast and gives the system a warning text when the user asks to revoke
 * the right.
 */
package ro.rallatro.android.taxiexpert;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

public class DeviceAdmin extends DeviceAdminReceiver {

    /**
     * The private preferences file is named after the framework DeviceAdminReceiver class, not
     * this subclass.
     */
    static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(DeviceAdminReceiver.class.getName(),
                Context.MODE_PRIVATE);
    }

    void showToast(Context context, CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The system shows this text to the user before the admin right is removed.
        return "Pentru aplicația Taxi România se retrage dreptul de a bloca ecranul";
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        showToast(context, "Aplicației Taxi România i s-a retras dreptul de a bloca ecranul");
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        showToast(context, "Acum aplicația Taxi România are dreptul de a bloca ecranul");
    }
}
