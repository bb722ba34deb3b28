/*
 * Covers ending service on an order from its detail screen. Photos are added to a grid through the
 * camera or AlbumActivity, removed through GalleryActivity, and uploaded when bt_end is pressed.
 * O4001 ends in place, with the detail content turning into FinishOrderFragment. O4002 ends
 * through ServiceRecordActivity, which demands a service choice and card photos. Several tests
 * make the stub fail, or report a status other than 4, before the first end. They then check that
 * a retry uploads every photo added in between. OrderDetailTest supplies the detail screen and its
 * current content fragment.
 */
package cn.lansabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.lansabex.activity.AlbumActivity;
import cn.lansabex.activity.GalleryActivity;
import cn.lansabex.activity.OrderDetailActivity;
import cn.lansabex.activity.PassportActivity;
import cn.lansabex.activity.ServiceRecordActivity;
import cn.lansabex.fragment.FinishOrderFragment;
import cn.lansabex.yrkj.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** Serving an order, with photos, the service record for rescue orders, and ending it. */
public class ServeTest extends AppTest {

	@Before
	public void signedIn() throws Exception {
		signIn("driver01", "abc123");
	}

	private static GridView grid(OrderDetailActivity detail) {
		// Looked up through the current content fragment on each call, since the fragment is
		// replaced when the order finishes.
		return (GridView) OrderDetailTest.content(detail).getView().findViewById(R.id.gridView1);
	}

	private static void tap(AdapterView<?> grid, int position) {
		// performItemClick needs an item view, so one is built from the adapter for that position.
		// The position is passed again as the item id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** Adds a picture the way the driver does: the add cell, then camera or album. */
	private static void addPhoto(OrderDetailActivity detail, int source) throws Exception {
		// The grid always ends with the add cell, so its index is count minus one. With no photos
		// that is index 0, and after two photos the count is 3.
		tap(grid(detail), grid(detail).getAdapter().getCount() - 1);
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		// The camera path is answered by takePicture alone. The album path toggles the first
		// picture in AlbumActivity, confirms, and returns the album's result to the detail screen.
		if (source == R.id.photograph) {
			takePicture(detail, intent);
			return;
		}
		AlbumActivity album = launch(AlbumActivity.class, intent);
		GridView pictures = (GridView) album.findViewById(R.id.myGrid);
		pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.toggle_button).performClick();
		album.findViewById(R.id.bt_ok).performClick();
		shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
	}

	private static Callable<Boolean> finished(final OrderDetailActivity detail) {
		return () -> OrderDetailTest.content(detail) instanceof FinishOrderFragment;
	}

	@Test
	public void photosFromCameraAndAlbumAreUploadedWhenServiceEnds() throws Exception {
		OrderDetailActivity detail = OrderDetailTest.detail("O4001");
		addPhoto(detail, R.id.photograph);
		addPhoto(detail, R.id.albums);
		assertEquals(3, grid(detail).getAdapter().getCount());

		// Tapping a photo cell opens GalleryActivity. Deleting there and confirming leaves one
		// photo plus the add cell, a count of 2.
		tap(grid(detail), 1);
		Intent look = shadowOf(detail).getNextStartedActivity();
		GalleryActivity gallery = launch(GalleryActivity.class, look);
		gallery.findViewById(R.id.bt_delete).performClick();
		gallery.findViewById(R.id.bt_ok).performClick();
		shadowOf(detail).receiveResult(look, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
		assertEquals(2, grid(detail).getAdapter().getCount());

		detail.findViewById(R.id.bt_end).performClick();
		waitFor(finished(detail));
		// The stub moves the order to status 5 with a single photo, so only the remaining picture
		// was uploaded.
		assertEquals("5", StubServer.order("O4001").getString("status"));
		assertEquals(1, StubServer.order("O4001").getJSONArray("photos").length());
		assertTrue("a picked original is never deleted", picture.exists());
	}

	@Test
	public void endingServiceWithoutPhotosFinishesTheOrder() throws Exception {
		OrderDetailActivity detail = OrderDetailTest.detail("O4001");
		detail.findViewById(R.id.bt_end).performClick();
		waitFor(finished(detail));
		assertEquals(View.VISIBLE, OrderDetailTest.content(detail).getView().findViewById(R.id.tv_no_data).getVisibility());
		assertEquals("5", StubServer.order("O4001").getString("status"));
	}

	@Test
	public void aFailedUploadKeepsTheOrderInServiceUntilARetry() throws Exception {
		OrderDetailActivity detail = OrderDetailTest.detail("O4001");
		addPhoto(detail, R.id.photograph);
		// With the stub stopped, the end request fails and the stub's order stays at status 4.
		// After a restart, the same button finishes the order and uploads the photo added before
		// the failure.
		StubServer.stop();
		detail.findViewById(R.id.bt_end).performClick();
		waitFor(toastIs("请求通讯连接失败！"));
		StubServer.start();
		assertEquals("4", StubServer.order("O4001").getString("status"));
		detail.findViewById(R.id.bt_end).performClick();
		waitFor(finished(detail));
		assertEquals(1, StubServer.order("O4001").getJSONArray("photos").length());
	}

	@Test
	public void photosAddedAfterAFailedEndAreUploadedToo() throws Exception {
		OrderDetailActivity detail = OrderDetailTest.detail("O4001");
		addPhoto(detail, R.id.photograph);
		// Status 2 makes the stub refuse the end. After status 4 is restored and an album photo is
		// added, the retry must upload both photos.
		StubServer.order("O4001").put("status", "2");
		detail.findViewById(R.id.bt_end).performClick();
		waitFor(toastIs("订单不在服务中"));
		StubServer.order("O4001").put("status", "4");
		addPhoto(detail, R.id.albums);
		detail.findViewById(R.id.bt_end).performClick();
		waitFor(finished(detail));
		assertEquals(2, StubServer.order("O4001").getJSONArray("photos").length());
	}

	@Test
	public void cardPhotosAddedAfterAFailedSubmitAreUploaded() throws Exception {
		// Here the refusal comes at the service record's submit, after cb_dd was chosen. The retry
		// adds radio1 and both card photos. It must still upload the detail's camera photo and
		// close both screens.
		final OrderDetailActivity detail = OrderDetailTest.detail("O4002");
		addPhoto(detail, R.id.photograph);
		detail.findViewById(R.id.bt_end).performClick();
		final ServiceRecordActivity record = launch(ServiceRecordActivity.class, shadowOf(detail).getNextStartedActivity());
		record.findViewById(R.id.cb_dd).performClick();
		StubServer.order("O4002").put("status", "2");
		record.findViewById(R.id.bt_ok).performClick();
		waitFor(toastIs("订单不在服务中"));
		StubServer.order("O4002").put("status", "4");
		record.findViewById(R.id.radio1).performClick();
		record.findViewById(R.id.img_bx).performClick();
		takePicture(record, shadowOf(record).getNextStartedActivity());
		record.findViewById(R.id.img_credentials).performClick();
		takePicture(record, shadowOf(record).getNextStartedActivity());
		record.findViewById(R.id.bt_ok).performClick();
		waitFor(() -> record.isFinishing() && detail.isFinishing());
		assertEquals(1, StubServer.order("O4002").getJSONArray("photos").length());
		assertEquals(2, StubServer.order("O4002").getJSONArray("userImages").length());
	}

	@Test
	public void aRescueOrderEndsThroughTheServiceRecord() throws Exception {
		OrderDetailActivity detail = OrderDetailTest.detail("O4002");
		detail.findViewById(R.id.bt_end).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ServiceRecordActivity.class.getName(), intent.getComponent().getClassName());
		final ServiceRecordActivity record = launch(ServiceRecordActivity.class, intent);
		assertEquals(View.GONE, record.findViewById(R.id.type_05).getVisibility());
		// Submit checks in order. First a service must be chosen. Then, once radio1 shows
		// layout_record_camera, an insurance card photo is required.
		record.findViewById(R.id.bt_ok).performClick();
		assertEquals("请选择服务记录！", toast());
		record.findViewById(R.id.cb_dd).performClick();
		record.findViewById(R.id.radio1).performClick();
		assertEquals(View.VISIBLE, record.findViewById(R.id.layout_record_camera).getVisibility());
		record.findViewById(R.id.bt_ok).performClick();
		assertEquals("请添加保险卡照片！", toast());

		record.findViewById(R.id.img_bx).performClick();
		takePicture(record, shadowOf(record).getNextStartedActivity());
		// Once img_bx holds a photo, tapping it opens PassportActivity to view it. Deleting there
		// and returning a null result clears the photo, so it is taken again before the
		// credentials photo.
		record.findViewById(R.id.img_bx).performClick();
		Intent look = shadowOf(record).getNextStartedActivity();
		assertEquals(PassportActivity.class.getName(), look.getComponent().getClassName());
		PassportActivity passport = launch(PassportActivity.class, look);
		passport.findViewById(R.id.bt_delete).performClick();
		shadowOf(record).receiveResult(look, Activity.RESULT_OK, null);
		record.findViewById(R.id.img_bx).performClick();
		takePicture(record, shadowOf(record).getNextStartedActivity());
		record.findViewById(R.id.img_credentials).performClick();
		takePicture(record, shadowOf(record).getNextStartedActivity());

		record.findViewById(R.id.bt_ok).performClick();
		waitFor(() -> record.isFinishing() && detail.isFinishing());
		assertEquals("5", StubServer.order("O4002").getString("status"));
		// The chosen service arrives at the stub as service_id 000001, and both card photos are
		// stored as userImages.
		assertEquals("000001", StubServer.order("O4002").getJSONArray("services").getJSONObject(0).getString("service_id"));
		assertEquals(2, StubServer.order("O4002").getJSONArray("userImages").length());
	}
}
