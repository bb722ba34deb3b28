package cn.lansabex;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.lansabex.yrkj.LoginActivity;
import cn.lansabex.yrkj.MainActivity;
import cn.lansabex.yrkj.WelcomeActivity;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void sameVersionRoutesToLoginThenMain() throws Exception {
		WelcomeActivity welcome = launch(WelcomeActivity.class, null);
		Intent next = nextStarted(welcome);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), signIn("driver01", "abc123").getComponent().getClassName());
	}
}
