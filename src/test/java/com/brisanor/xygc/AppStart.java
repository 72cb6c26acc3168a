/*
 * Runs the app headless: starts the stub backend, launches the launcher activity under
 * Robolectric, follows every activity the app starts, then draws the final screen into
 * target/app-start.png. Each round advances the main looper by 100 ms and sleeps 50 ms so
 * background threads can post their results. The loop stops after 50 rounds in a row with no new
 * activity, and each new activity resets that count.
 */
package com.brisanor.xygc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.StubBackend;

/**
 * The start command (README): runs the stub backend, then the app from its launcher under
 * Robolectric, starting each activity the app asks for, and writes the last screen to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubBackend.start();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brisanor.xygc");
		Activity shown = launch(intent);
		for (int quiet = 0; quiet < 50; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			// Both the application and the shown activity are checked, since either may have
			// started the next screen.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(shown).getNextStartedActivity();
			}
			// Intents without a component are skipped, since launch needs a class name.
			if (next != null && next.getComponent() != null) {
				shown = launch(next);
				quiet = 0;
			} else {
				quiet++;
			}
		}
		View root = shown.getWindow().getDecorView();
		// The size comes from Robolectric's layout of the window; ARGB_8888 keeps full colour and
		// alpha for the PNG.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/app-start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + png.getAbsolutePath());
	}

	private Activity launch(Intent intent) throws ClassNotFoundException {
		// Loads the class named by the intent's component, and setup drives it through create,
		// start, resume and visible.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("activity shown: " + type.getSimpleName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
