/*
 * Tests of OrderDetailActivity, opened the way an accepted-order tap opens it: an OrderInfo is
 * built from the stub server's JSON and put on the intent, after signing in driver01 before each
 * test. The fragment in layout_content depends on the order. O2001 shows WaitOrderFragment, and
 * O2002 shows AgencyFragment with its photo grid. Starting service replaces the content with
 * BeginOrderFragment through a flip animation, so waits on that step draw the screen on every
 * poll. Results are checked both on the screen and in the stub server's stored order.
 */
package cn.lansabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lansabex.activity.EndGalleryActivity;
import cn.lansabex.activity.OrderDetailActivity;
import cn.lansabex.fragment.AgencyFragment;
import cn.lansabex.fragment.BeginOrderFragment;
import cn.lansabex.fragment.WaitOrderFragment;
import cn.lansabex.mode.OrderInfo;
import cn.lansabex.tools.JsonUtil;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** The order detail screen, its waiting and agency parts, up to starting the service. */
public class OrderDetailTest extends AppTest {

	@Before
	public void signedIn() throws Exception {
		signIn("driver01", "abc123");
	}

	/** Opens the detail as a tap on an accepted order does. */
	static OrderDetailActivity detail(String orderNo) throws Exception {
		// getModelFomJO maps the stub's order JSON onto OrderInfo, which goes on the intent under
		// "ORDERINFO".
		OrderInfo order = JsonUtil.getModelFomJO(OrderInfo.class, StubServer.order(orderNo));
		return launch(OrderDetailActivity.class, new Intent().putExtra("ORDERINFO", order));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static Fragment content(OrderDetailActivity detail) {
		// The fragment shown in layout_content at the moment of the call; it changes after the
		// flip to service.
		return detail.getSupportFragmentManager().findFragmentById(R.id.layout_content);
	}

	static Callable<Boolean> flippedToService(final OrderDetailActivity detail) {
		// Holds once the content is a BeginOrderFragment; render always returns true and only
		// draws the frame.
		return () -> render(detail) && content(detail) instanceof BeginOrderFragment;
	}

	@Test
	public void theDetailShowsTheOrderChangesTheContactAndCancels() throws Exception {
		final OrderDetailActivity detail = detail("O2001");
		View root = detail.getWindow().getDecorView();
		assertEquals("订单号:O2001", text(root, R.id.tv_order_num));
		assertEquals("待服务", text(root, R.id.tv_status));
		assertEquals("服务类型 : 故障救援", text(root, R.id.tv_type));
		assertEquals("陈经理", text(root, R.id.tv_to_name));
		assertTrue(content(detail) instanceof WaitOrderFragment);
		// The customer phone view and the contact phone view each start their own dial intent.
		detail.findViewById(R.id.tv_phone).performClick();
		assertEquals("tel:13900000001", shadowOf(detail).getNextStartedActivity().getData().toString());
		detail.findViewById(R.id.tv_to_phone).performClick();
		assertEquals("tel:05925550123", shadowOf(detail).getNextStartedActivity().getData().toString());

		detail.findViewById(R.id.bt_modify).performClick();
		Dialog modify = ShadowDialog.getLatestDialog();
		assertEquals("厦门市集美区杏林湾维修厂", text(modify.getWindow().getDecorView(), R.id.et_destination));
		((TextView) modify.findViewById(R.id.et_destination)).setText("厦门市湖里区汽修城");
		((TextView) modify.findViewById(R.id.et_tel)).setText("12345");
		modify.findViewById(R.id.bt_ok).performClick();
		assertEquals("请输入有效的手机号码或者电话号码！", toast());
		((TextView) modify.findViewById(R.id.et_tel)).setText("13912345678");
		modify.findViewById(R.id.bt_ok).performClick();
		waitFor(toastIs("修改成功！"));
		assertEquals("厦门市湖里区汽修城", StubServer.order("O2001").getString("destinationDesc"));
		assertEquals("13912345678", StubServer.order("O2001").getString("contactTel"));

		detail.findViewById(R.id.bt_cancel).performClick();
		Dialog cancel = ShadowDialog.getLatestDialog();
		// Confirming with radio1 finishes the activity. The stub order gets status "7" and that
		// option's reason in informationDesc.
		cancel.findViewById(R.id.radio1).performClick();
		cancel.findViewById(R.id.bt_ok).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals("订单取消成功！", toast());
		assertEquals("7", StubServer.order("O2001").getString("status"));
		assertEquals("无法联系到客户", StubServer.order("O2001").getString("informationDesc"));
	}

	@Test
	public void aCancelReasonIsSentAsLastEdited() throws Exception {
		final OrderDetailActivity detail = detail("O2001");
		detail.findViewById(R.id.bt_cancel).performClick();
		Dialog cancel = ShadowDialog.getLatestDialog();
		TextView reason = (TextView) cancel.findViewById(R.id.et_charge_content);
		// The radios are switched away and back, with the text edited each time. Only the last
		// edit, present when OK is tapped, is saved.
		cancel.findViewById(R.id.radio2).performClick();
		reason.setText("客户改约");
		cancel.findViewById(R.id.radio0).performClick();
		cancel.findViewById(R.id.radio2).performClick();
		reason.setText("客户改约明天");
		cancel.findViewById(R.id.bt_ok).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals("客户改约明天", StubServer.order("O2001").getString("informationDesc"));
	}

	@Test
	public void aDetailWithoutAnOrderOpensAndStartsNothing() throws Exception {
		// No ORDERINFO extra: the wait fragment still shows, and the start button opens no dialog.
		OrderDetailActivity detail = launch(OrderDetailActivity.class, new Intent());
		assertTrue(content(detail) instanceof WaitOrderFragment);
		detail.findViewById(R.id.bt_start).performClick();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown == null || !shown.isShowing());
	}

	@Test
	public void anOrderWithOneCoordinateOpensButCannotBeNavigated() throws Exception {
		OrderInfo order = JsonUtil.getModelFomJO(OrderInfo.class, StubServer.order("O2001"));
		// Blanking jdAddr leaves the order with an incomplete location, so the map button shows a
		// toast instead of offering apps.
		order.setJdAddr("");
		OrderDetailActivity detail = launch(OrderDetailActivity.class, new Intent().putExtra("ORDERINFO", order));
		detail.findViewById(R.id.bt_map).performClick();
		assertEquals("地目的不明确，导航失败！", toast());
	}

	@Test
	public void navigationOffersTheInstalledMapAppsAndStartingFlipsToService() throws Exception {
		// Both packages are installed before the detail opens, so the map chooser lists two apps.
		for (String app : new String[] { "com.baidu.BaiduMap", "com.autonavi.minimap" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		final OrderDetailActivity detail = detail("O2001");
		detail.findViewById(R.id.bt_map).performClick();
		ListView apps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_map);
		assertEquals(2, apps.getAdapter().getCount());
		// Row 1 is the second package. Its intent targets that package, with a route uri that
		// contains &t=0&.
		apps.performItemClick(apps.getAdapter().getView(1, null, apps), 1, 1);
		Intent navigate = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", navigate.getPackage());
		assertTrue(navigate.getData().toString().startsWith("androidamap://route?"));
		assertTrue(navigate.getData().toString().contains("&t=0&"));

		// Starting flips the content to service, sets status "4" on the stub and updates the
		// status label.
		detail.findViewById(R.id.bt_start).performClick();
		waitFor(flippedToService(detail));
		assertEquals("4", StubServer.order("O2001").getString("status"));
		assertEquals("服务中", text(detail.getWindow().getDecorView(), R.id.tv_status));
	}

	@Test
	public void anAgencyOrderShowsItsCertificatesAndStartsService() throws Exception {
		final OrderDetailActivity detail = detail("O2002");
		assertTrue(content(detail) instanceof AgencyFragment);
		// An agency order hides the address block, and its grid fills with 2 photos once they
		// load.
		assertEquals(View.GONE, detail.findViewById(R.id.inc_order_address).getVisibility());
		final AdapterView<?> grid = (AdapterView<?>) content(detail).getView().findViewById(R.id.gridView1);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// Tapping photo 1 opens the gallery with the whole list under "LIST" and the tapped index
		// under "POSITION".
		grid.performItemClick(null, 1, 1);
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		assertEquals(EndGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		ArrayList<?> photos = gallery.getParcelableArrayListExtra("LIST");
		assertEquals(2, photos.size());
		assertEquals(1, gallery.getIntExtra("POSITION", -1));

		detail.findViewById(R.id.bt_start).performClick();
		waitFor(flippedToService(detail));
		assertEquals("4", StubServer.order("O2002").getString("status"));
	}

	@Test
	public void leavingBeforeTheStartIsAnsweredIsNoCrash() throws Exception {
		OrderInfo order = JsonUtil.getModelFomJO(OrderInfo.class, StubServer.order("O2002"));
		ActivityController<OrderDetailActivity> screen = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("ORDERINFO", order)).setup();
		// The hold is set before the click, so the start request waits behind the marker until the
		// screen is paused, stopped and destroyed. After release and drain, the server has still
		// recorded status "4" without the reply crashing anything.
		CountDownLatch held = holdRequests();
		screen.get().findViewById(R.id.bt_start).performClick();
		screen.pause().stop().destroy();
		held.countDown();
		drainRequests();
		assertEquals("4", StubServer.order("O2002").getString("status"));
	}
}
