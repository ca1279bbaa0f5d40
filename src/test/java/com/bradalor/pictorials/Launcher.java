/*
 * Starts the app's launcher activity on the test server and waits until loading has finished and a
 * wallpaper title is on screen. It then prints every visible non-empty text and renders the decor
 * view into target/screen.png. NATIVE graphics mode makes the drawing produce real pixels, and the
 * qualifiers fix the screen that the bitmap size comes from.
 */
package com.bradalor.pictorials;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the API server stand-in, then the launcher activity as Android
 * starts it (Robolectric is the host). Prints the texts on screen and writes target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher extends ServerTest {

	@Test
	public void launch() throws Exception {
		MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		System.out.println("API server stand-in at " + server.url());
		// The title view exists only once the first pictorial has been bound, and the splash hides
		// after that, so both are needed before the screen is captured.
		waitFor(() -> activity.findViewById(R.id.wallpaper_title) != null
				&& activity.splash.getVisibility() == View.GONE);
		View root = activity.getWindow().getDecorView();
		print(root);
		// The bitmap takes the decor view's measured size, which follows the configured 360x640 dp
		// screen at xhdpi.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect on the file.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	/**
	 * Walks the view tree depth first in child order and prints each text on its own line with two
	 * leading spaces.
	 */
	private static void print(View view) {
		// A view that is not shown hides its whole subtree, so nothing under it is printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
