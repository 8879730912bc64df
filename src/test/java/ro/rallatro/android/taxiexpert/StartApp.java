/*
 * Runs the app once as a seeded role, or as a first start when no role property is given, and
 * records what it shows. After setup it sleeps 100 ms and idles the main looper thirty times,
 * about three seconds, so background work and posted UI updates can land. It then draws either the
 * activity's window or, when a dialog is still showing, that dialog's window into an ARGB bitmap
 * saved as a PNG under target. Finally it prints the action bar's title and subtitle and every
 * visible non-empty text of both windows through printTexts.
 */
package ro.rallatro.android.taxiexpert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, with Robolectric as its host: `mvn test -Dtest=StartApp [-Drole=client|driver|supervizor]`.
 * It starts the stand-in server, leaves the settings of the role's seeded account (none: a first
 * start), builds MainActivity, lets it run a few seconds, writes the screen to
 * target/start-ROLE.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		// The role is null when -Drole is not given; the screenshot's name then uses "first".
		String role = System.getProperty("role");
		AppHost.start();
		AppHost.saveSettings(role);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		View screen = activity.getWindow().getDecorView();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A showing dialog takes the activity's place in the screenshot, since drawing only the
		// activity's decor view would leave the dialog out.
		if (dialog != null && dialog.isShowing())
			screen = dialog.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		String file = "target/start-" + (role == null ? "first" : role) + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 is passed, which PNG's lossless compression ignores.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + file);
		System.out.println("Title: " + activity.getSupportActionBar().getTitle() + " / " + activity.getSupportActionBar().getSubtitle());
		printTexts(activity.getWindow().getDecorView());
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}
	}

	/**
	 * Walks the view tree depth first; a view that is not VISIBLE is skipped together with all its
	 * children, so hidden or gone branches print nothing.
	 */
	private static void printTexts(View view)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
