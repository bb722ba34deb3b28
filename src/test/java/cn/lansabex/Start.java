/*
 * Launches WelcomeActivity with the stub server running and writes a PNG of it. It then builds
 * whichever activity the splash started next and saves that screen too. The next class is resolved
 * by name from the started intent, so the second screen is always the one the splash itself chose.
 * NATIVE graphics mode makes drawing the views into a bitmap produce rendered pixels.
 */
package cn.lansabex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.lansabex.yrkj.WelcomeActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the manifest's launcher screen with the stub server running, lets it route
 * to the next screen, and saves a PNG of each screen under target/. Run it with the README's
 * start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		WelcomeActivity welcome = launch(WelcomeActivity.class, null);
		save(welcome, "target/screen-1-welcome.png");
		Intent next = nextStarted(welcome);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(type, next).setup().get();
		// An always-true wait, used so that startup work queued by the second screen runs before
		// it is drawn.
		waitFor(() -> true);
		save(screen, "target/screen-2-" + type.getSimpleName() + ".png");
	}

	/**
	 * Draws the decor view at its laid-out size into an ARGB_8888 bitmap and writes it as a PNG.
	 * The quality of 100 has no effect on lossless PNG. A view of zero width or height makes
	 * createBitmap throw. A missing target directory makes FileOutputStream throw.
	 */
	private static void save(Activity activity, String file) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + file);
	}
}
