package cn.lansabex;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import cn.lansabex.yrkj.MainActivity;
import cn.lansabex.yrkj.R;

import org.junit.Test;

public class HomeTest extends AppTest {

	@Test
	public void ordersFillBothTabs() throws Exception {
		Intent intent = signIn("driver01", "abc123");
		final MainActivity main = launch(MainActivity.class, intent);
		waitFor(() -> ((TextView) main.findViewById(R.id.tv_order)).getText().toString().startsWith("已接单 5"));
		assertEquals("待接单 2  ", ((TextView) main.findViewById(R.id.tv_close_order)).getText().toString());
		assertEquals("张师傅", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
	}
}
