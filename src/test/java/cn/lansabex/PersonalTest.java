/*
 * Drives the personal screen under Robolectric against the stub server, covering password changes
 * and a new portrait from the camera or the album. Before each test, openPersonal signs in as
 * driver01, opens the personal screen from the home screen, and stores main, open and personal for
 * the test to use. Password tests refill the change dialog through changePassword, then read
 * toasts or the stub's stored data. Portrait tests follow each started intent, from the chooser
 * dialog to ClipActivity and back. They hand results over with receiveResult, since the shadowed
 * activities start nothing by themselves.
 */
package cn.lansabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansabex.activity.ClipActivity;
import cn.lansabex.activity.PersonalActivity;
import cn.lansabex.mode.UserInfo;
import cn.lansabex.tools.PictureUtil;
import cn.lansabex.tools.SQLTools;
import cn.lansabex.yrkj.MainActivity;
import cn.lansabex.yrkj.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** The personal screen, changing the password and the portrait. */
public class PersonalTest extends AppTest {

	private MainActivity main;
	private Intent open;
	private PersonalActivity personal;

	@Before
	public void openPersonal() throws Exception {
		// The intent that signIn returns starts the home screen as the signed-in driver.
		// MainActivity is kept so the portrait test can later check its img_photo.
		main = launch(MainActivity.class, signIn("driver01", "abc123"));
		main.findViewById(R.id.tv_personal_info).performClick();
		// Kept in a field because the portrait test must return PersonalActivity's result to main
		// against this same request intent.
		open = shadowOf(main).getNextStartedActivity();
		personal = launch(PersonalActivity.class, open);
	}

	/**
	 * Clicks bt_passwd on each call so the dialog opens afresh, then fills the old, new and
	 * repeated password. This lets one test try several changes in a row on the newest dialog.
	 */
	private void changePassword(String old, String fresh, String again) {
		personal.findViewById(R.id.bt_passwd).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_old_pwd)).setText(old);
		((TextView) dialog.findViewById(R.id.et_new_pwd)).setText(fresh);
		((TextView) dialog.findViewById(R.id.et_new_pwd2)).setText(again);
		dialog.findViewById(R.id.bt_ok).performClick();
	}

	@Test
	public void thePasswordChangesOnTheServer() throws Exception {
		// The name and phone are the ones the stub holds for driver01, read before any change is
		// made.
		assertEquals("张师傅", ((TextView) personal.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("13800000001", ((TextView) personal.findViewById(R.id.user_phone)).getText().toString());
		changePassword("abc123", "xyz789", "xyz789");
		waitFor(toastIs("密码修改成功！"));
		// Signing in with the new password is what shows the stub server stored the change.
		signIn("driver01", "xyz789");
	}

	@Test
	public void aPasswordChangeIsCheckedBeforeAndByTheServer() throws Exception {
		// 123456 is all digits, which fails the 6 to 16 letters-and-digits rule. It is refused
		// before any request, so the toast can be read at once without waitFor.
		changePassword("abc123", "123456", "123456");
		assertEquals("无效密码,请输入6-16字母数字组合的有效密码！", toast());
		// A repeat that differs (xyz789 against xyz788) is also caught locally with a synchronous
		// toast.
		changePassword("abc123", "xyz789", "xyz788");
		assertEquals("新密码两次输入不同，请重新输入！", toast());
		// Only a well-formed change with a wrong old password reaches the stub. Its refusal
		// arrives later, so this step waits for the toast.
		changePassword("wrong1", "xyz789", "xyz789");
		waitFor(toastIs("原密码错误"));
		// After the three refused attempts, the stub's stored pin for the first driver must still
		// equal this fixed value.
		assertEquals(StubServer.data().getJSONArray("drivers").getJSONObject(0).getString("pin"), "e99a18c428cb38d5f260853678922e03");
	}

	@Test
	public void aNewPortraitFromTheCameraIsCroppedUploadedAndShownInTheDrawer() throws Exception {
		// The portrait button opens a chooser dialog. Its photograph entry starts the camera
		// intent that takePicture answers.
		personal.findViewById(R.id.bt_portrait).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
		takePicture(personal, shadowOf(personal).getNextStartedActivity());
		// The camera result makes PersonalActivity start ClipActivity. This intent object is also
		// the request key passed back in receiveResult below.
		Intent clip = shadowOf(personal).getNextStartedActivity();
		final ClipActivity crop = launch(ClipActivity.class, clip);
		// Cropping waits until the clip layout has been measured, so bt_ok acts on a laid-out
		// image.
		waitFor(() -> crop.findViewById(R.id.clipImageLayout).getWidth() > 0);
		crop.findViewById(R.id.bt_ok).performClick();
		shadowOf(personal).receiveResult(clip, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		// The upload finishes in the background. The test polls until D001's stored UserInfo
		// points at a real image, then checks that the stub saved an imagePath.
		waitFor(() -> PictureUtil.isImage(SQLTools.getInstance().selectObject(UserInfo.class, "D001",
				SQLTools.getInstance().getDB()).getImageOriPath()));
		assertTrue(StubServer.data().getJSONArray("drivers").getJSONObject(0).getJSONObject("user")
				.getString("imagePath").startsWith("img"));

		// The menu button closes the screen with RESULT_OK and puts the updated UserInfo under
		// USERINFO. Handing that result to main must replace img_photo's drawable, which
		// assertNotSame checks by identity.
		personal.findViewById(R.id.img_menu).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(personal).getResultCode());
		Intent result = shadowOf(personal).getResultIntent();
		UserInfo user = (UserInfo) result.getSerializableExtra("USERINFO");
		assertTrue(PictureUtil.isImage(user.getImageOriPath()));
		Drawable before = ((ImageView) main.findViewById(R.id.img_photo)).getDrawable();
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);
		assertNotSame(before, ((ImageView) main.findViewById(R.id.img_photo)).getDrawable());
	}

	@Test
	public void aPortraitPickedFromTheAlbumIsCroppedIntoANewFile() throws Exception {
		personal.findViewById(R.id.bt_portrait).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.albums).performClick();
		Intent pick = shadowOf(personal).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The album path starts ACTION_GET_CONTENT. It is answered here with a media-store content
		// URI, which gets a file path on the way to ClipActivity.
		shadowOf(personal).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent clip = shadowOf(personal).getNextStartedActivity();
		final ClipActivity crop = launch(ClipActivity.class, clip);
		waitFor(() -> crop.findViewById(R.id.clipImageLayout).getWidth() > 0);
		crop.findViewById(R.id.bt_ok).performClick();
		// ClipActivity returns the cropped copy's path, which must lie in the album directory and
		// be an image. The picked original, AppTest's picture, must still exist.
		String path = shadowOf(crop).getResultIntent().getStringExtra("path");
		assertTrue(path.startsWith(PictureUtil.getAlbumDir().getPath()));
		assertTrue(PictureUtil.isImage(path));
		assertTrue(picture.exists());
	}

	@Test
	public void aPickedPictureWithoutAFilePathStillOpensTheClipScreen() throws Exception {
		personal.findViewById(R.id.bt_portrait).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.albums).performClick();
		Intent pick = shadowOf(personal).getNextStartedActivity();
		// A content URI from a provider that yields no file path must still start ClipActivity.
		// The clip screen then reports a load failure by toast.
		shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker.example/1")));
		Intent clip = shadowOf(personal).getNextStartedActivity();
		assertEquals(ClipActivity.class.getName(), clip.getComponent().getClassName());
		launch(ClipActivity.class, clip);
		assertEquals("图片加载失败", toast());
	}
}
