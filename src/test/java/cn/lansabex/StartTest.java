/*
 * Tests the splash screen's version check and the login screen against the stub server. The
 * version the stub reports and its forced-update flag come from the system properties stub.softVer
 * and stub.isUseable. sameVersion clears both after every test so the next one sees the stub's
 * default. Each test launches WelcomeActivity or LoginActivity and inspects the next started
 * activity, the update dialog, toasts, or the stored user.
 */
package cn.lansabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lansabex.mode.UserInfo;
import cn.lansabex.tools.SQLTools;
import cn.lansabex.tools.Tools;
import cn.lansabex.yrkj.LoginActivity;
import cn.lansabex.yrkj.MainActivity;
import cn.lansabex.yrkj.R;
import cn.lansabex.yrkj.WelcomeActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** The version check on the splash screen, and login. */
public class StartTest extends AppTest {

	@After
	public void sameVersion() {
		System.clearProperty("stub.softVer");
		System.clearProperty("stub.isUseable");
	}

	@Test
	public void sameVersionRoutesToLoginThenToMainOnceSignedIn() throws Exception {
		// With no stored sign-in the splash routes to login. After signIn, the same splash routes
		// to the home screen.
		assertEquals(LoginActivity.class.getName(), nextStarted(launch(WelcomeActivity.class, null)).getComponent().getClassName());
		signIn("driver01", "abc123");
		assertEquals(MainActivity.class.getName(), nextStarted(launch(WelcomeActivity.class, null)).getComponent().getClassName());
	}

	@Test
	public void versionsCompareByTheirNumbers() throws Exception {
		// Installed version 1.10 against server 1.9. As strings, "1.9" would sort after "1.10",
		// but part by part 10 is greater than 9. So no update is offered and the route is login.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.10";
		System.setProperty("stub.softVer", "1.9");
		assertEquals(LoginActivity.class.getName(), nextStarted(launch(WelcomeActivity.class, null)).getComponent().getClassName());
	}

	@Test
	public void aFailedVersionCheckSaysSoAndCloses() throws Exception {
		// With the stub down the check fails. A toast reports it and the splash finishes itself.
		StubServer.stop();
		WelcomeActivity welcome = launch(WelcomeActivity.class, null);
		waitFor(toastIs("请求通讯连接失败！"));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void newerVersionDownloadsAndAsksToInstall() throws Exception {
		System.setProperty("stub.softVer", "1.1");
		final WelcomeActivity welcome = launch(WelcomeActivity.class, null);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog shows the server's version and its release notes, with the two notes
		// separated by a newline.
		assertEquals("新版本：1.1", ((TextView) dialog.findViewById(R.id.tv_soft_ver)).getText().toString());
		assertEquals("1. 优化接单流程\n2. 修复已知问题", ((TextView) dialog.findViewById(R.id.tv_soft_content)).getText().toString());
		dialog.findViewById(R.id.button2).performClick();
		ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progressbar_updata);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// the installer is asked first, then the app goes on to login
		assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		// This is the installer intent for the downloaded package. Its file must hold 256 KiB, and
		// the bar must have reached 100.
		Intent install = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(256 * 1024, new File(install.getData().getPath()).length());
		assertEquals(100, progress.getProgress());
	}

	@Test
	public void cancellingAnOptionalUpdateGoesOn() throws Exception {
		System.setProperty("stub.softVer", "1.1");
		WelcomeActivity welcome = launch(WelcomeActivity.class, null);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// On an optional update, button1 cancels and the splash goes on to login.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
	}

	@Test
	public void cancellingAForcedUpdateClosesTheApp() throws Exception {
		System.setProperty("stub.softVer", "1.1");
		// stub.isUseable set to 1 makes the update forced. button1 then reads close, and tapping
		// it finishes the splash without starting anything.
		System.setProperty("stub.isUseable", "1");
		WelcomeActivity welcome = launch(WelcomeActivity.class, null);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		TextView cancel = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.button1);
		assertEquals("关闭", cancel.getText().toString());
		cancel.performClick();
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void loginStoresTheDriverAndTheDrawerShowsTheName() throws Exception {
		// Sign-in stores D001 as the current user and saves the driver's UserInfo in the local
		// database. The home drawer shows the driver's name.
		final MainActivity main = launch(MainActivity.class, signIn("driver01", "abc123"));
		assertEquals("D001", Tools.getInstance().getUserId());
		UserInfo stored = SQLTools.getInstance().selectObject(UserInfo.class, "D001", SQLTools.getInstance().getDB());
		assertEquals("13800000001", stored.getPhone());
		assertEquals("张师傅", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		((TextView) login.findViewById(R.id.et_user_name)).setText("driver01");
		// With the password empty, login is refused locally with a synchronous toast.
		login.findViewById(R.id.bt_login).performClick();
		assertEquals("用户名，密码不能为空！", toast());
		((TextView) login.findViewById(R.id.et_user_pwd)).setText("wrong1");
		// A wrong password is refused by the stub. The login screen starts nothing and the stored
		// user id stays empty.
		login.findViewById(R.id.bt_login).performClick();
		waitFor(toastIs("密码错误"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", Tools.getInstance().getUserId());
	}
}
