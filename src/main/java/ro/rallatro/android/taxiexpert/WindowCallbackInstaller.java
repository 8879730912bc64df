/*
 * Wraps an AppCompatActivity's window callback in a MenuKeyWindowCallback, which receives the
 * original callback and the activity. It finds the window by reflection: it reads the private
 * mDelegate field, then mWindow on an ancestor class of the delegate, and how far up that class
 * sits depends on the SDK level.
 */
package ro.rallatro.android.taxiexpert;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import java.lang.reflect.Field;

public class WindowCallbackInstaller {

    private static final String DELEGATE_FIELD = "mDelegate";
    private static final String WINDOW_FIELD = "mWindow";

    private WindowCallbackInstaller(AppCompatActivity activity) {
        try {
            Field fieldDelegate = AppCompatActivity.class.getDeclaredField(DELEGATE_FIELD);
            fieldDelegate.setAccessible(true);
            Object delegateInstance = fieldDelegate.get(activity);
            Field fieldWindow;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From Honeycomb on, mWindow is looked up two superclasses above the delegate's
                // runtime class, and one above before that. If the field is not declared there,
                // the exception is printed and the callback stays unchanged.
                fieldWindow = delegateInstance.getClass().getSuperclass().getSuperclass().getDeclaredField(WINDOW_FIELD);
            } else {
                fieldWindow = delegateInstance.getClass().getSuperclass().getDeclaredField(WINDOW_FIELD);
            }
            fieldWindow.setAccessible(true);
            Window windowInstance = (Window) fieldWindow.get(delegateInstance);

            Window.Callback originalCallback = windowInstance.getCallback();
            windowInstance.setCallback(new MenuKeyWindowCallback(this, originalCallback,activity));

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void install(AppCompatActivity activity) {
        new WindowCallbackInstaller(activity);
    }

}
