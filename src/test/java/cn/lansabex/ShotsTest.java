package cn.lansabex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import cn.lansabex.yrkj.MainActivity;
import cn.lansabex.yrkj.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotsTest extends AppTest {

	static void save(Activity activity, String file) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void shots() throws Exception {
		Intent intent = signIn("driver01", "abc123");
		final MainActivity main = launch(MainActivity.class, intent);
		waitFor(() -> ((TextView) main.findViewById(R.id.tv_order)).getText().toString().startsWith("已接单 5"));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		save(main, "/tmp/main.png");
	}
}
