/*
 * Window callback wrapper that routes MENU key events to an AppCompatActivity held weakly. Other
 * keys, and MENU keys the activity does not handle, go to the wrapped callback.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.WindowCallbackWrapper;
import android.view.KeyEvent;
import android.view.Window;

import java.lang.ref.WeakReference;

class MenuKeyWindowCallback extends WindowCallbackWrapper {

    final WindowCallbackInstaller owner;

    private WeakReference activityRef;

    public MenuKeyWindowCallback(WindowCallbackInstaller owner, Window.Callback wrapped, AppCompatActivity compat) {
        super(wrapped);
        this.owner = owner;
        // The weak reference keeps the activity from being held alive by this callback; once it is
        // collected, every event goes to the wrapped callback.
        activityRef = new WeakReference(compat);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        AppCompatActivity activity = (AppCompatActivity) this.activityRef.get();
        // A BACK key, for example, fails the key code test and goes straight to super; a MENU key
        // reaches super only when the activity's dispatchKeyEvent returns false.
        return activity != null && keyCode == KeyEvent.KEYCODE_MENU && activity.dispatchKeyEvent(event) ? true : super.dispatchKeyEvent(event);
    }
}
