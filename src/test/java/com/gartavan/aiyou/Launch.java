package com.gartavan.aiyou;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README), the host's part of a device's launcher: AppHost starts the stub
 * servers and Robolectric the Application from the manifest; this opens the launcher activity,
 * runs the main looper past the splash delay, prints the screen that shows (its class and visible
 * texts) and saves a picture of it as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppHost {

	@Test
	public void start() throws Exception {
		Activity screen = open(launch());
		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		visibleTexts(root, texts);
		System.out.println("Screen: " + screen.getClass().getName() + "\n" + texts);
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void visibleTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
