/*
 * Starts the app's launcher activity under Robolectric, draws its window into a PNG file and
 * prints the non-empty texts it shows. `start` resolves the launcher activity through the package
 * manager and builds it with the same intent. It idles the main looper so work posted during
 * startup has run, then renders the decor view and hands it to `printTexts`. `printTexts` walks
 * the visible view tree depth first.
 */
package net.soldavia.handwrite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as its host: the manifest's launcher activity with the
 * manifest's Application. Writes a picture of the screen to target/launcher.png and prints the
 * texts it shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = ApplicationProvider.getApplicationContext();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Takes the first activity that answers MAIN/LAUNCHER in this package; if none resolves,
		// `get(0)` throws `IndexOutOfBoundsException` and the run fails here.
		ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
		// Makes the intent explicit, so the activity is built with an intent naming its own class,
		// as a home-screen launch would deliver it.
		launch.setClassName(context, info.activityInfo.name);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// `setup()` runs create, start, postCreate, resume and makes the window visible, so the
		// decor view has been measured and laid out before it is drawn below.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs tasks the activity posted to the main looper during startup; without this the
		// picture and texts could show the state before those tasks ran.
		shadowOf(Looper.getMainLooper()).idle();

		View decor = activity.getWindow().getDecorView();
		// Width and height come from the layout done by `setup()`; `Bitmap.createBitmap` rejects a
		// zero size, so a window that was never laid out fails here rather than writing an empty
		// image.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Resolved against the working directory; `FileOutputStream` throws
		// `FileNotFoundException` if `target` does not exist there.
		File png = new File("target/launcher.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(context.getApplicationContext().getClass().getName() + " started "
				+ activity.getClass().getName() + "; screen: " + png.getAbsolutePath());
		printTexts(decor);
	}

	/**
	 * Pre-order walk: a view that is INVISIBLE or GONE returns at once, so nothing beneath it is
	 * printed. Any `TextView` subclass with text, such as a button, is printed, indented by two
	 * spaces.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
