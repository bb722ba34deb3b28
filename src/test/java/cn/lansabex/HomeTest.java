/*
 * Tests of MainActivity after a real sign-in as driver01 against the stub server. home() waits
 * until the tv_order label starts with the count 5, so both order pages are loaded before any test
 * body runs. Rows are tapped through views the adapters build, and started intents are read back
 * from the activity's shadow. Effects are checked on the screen, in the stub server's data, or in
 * the app's local database through SQLTools.
 */
package cn.lansabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.lansabex.activity.MapDialogActivity;
import cn.lansabex.activity.MessageActivity;
import cn.lansabex.activity.MyOrderActivity;
import cn.lansabex.activity.OrderDetailActivity;
import cn.lansabex.activity.PersonalActivity;
import cn.lansabex.activity.StatisticsActivity;
import cn.lansabex.fragment.HendleOrderFragment;
import cn.lansabex.fragment.ReceptionOrderFragment;
import cn.lansabex.mode.CarInfo;
import cn.lansabex.mode.OrderInfo;
import cn.lansabex.mode.SItude;
import cn.lansabex.mode.UserInfo;
import cn.lansabex.service.LocationService;
import cn.lansabex.tools.JsonUtil;
import cn.lansabex.tools.SQLTools;
import cn.lansabex.tools.Tools;
import cn.lansabex.yrkj.LoginActivity;
import cn.lansabex.yrkj.MainActivity;
import cn.lansabex.yrkj.R;
import cn.lansabex.yrkj.WelcomeActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** The home screen: the order tabs, going on and off duty, the car in use and the drawer menu. */
public class HomeTest extends AppTest {

	/**
	 * A fresh home screen for each test, launched with the intent the login screen produced.
	 */
	private MainActivity main;

	@Before
	public void home() throws Exception {
		// Launching with the intent signIn returns gives MainActivity whatever extras the login
		// screen put on it.
		main = launch(MainActivity.class, signIn("driver01", "abc123"));
		// The orders arrive asynchronously, so the test waits on the label rather than asserting
		// at once; the count 5 comes from the stub server's data.
		waitFor(() -> text(R.id.tv_order).startsWith("已接单 5"));
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private ListView page(int index) {
		// Takes the fragments in the order they were added: index 0 and 1 are the two pager pages,
		// and each page's root view is its ListView.
		return (ListView) main.getSupportFragmentManager().getFragments().get(index).getView();
	}

	private void click(ListView list, int position) {
		// Builds a fresh row from the adapter and clicks it, passing the position as both the
		// position and the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void ordersFillBothTabsAndOpenTheirScreens() throws Exception {
		// The two trailing spaces are part of the label text.
		assertEquals("待接单 2  ", text(R.id.tv_close_order));
		ViewPager pager = (ViewPager) main.findViewById(R.id.page_info);
		// The pager opens on page 1; tapping tv_order switches it to page 0.
		assertEquals(1, pager.getCurrentItem());
		main.findViewById(R.id.tv_order).performClick();
		assertEquals(0, pager.getCurrentItem());

		click(page(0), 0);
		// Rows on page 0 open OrderDetailActivity, and rows on page 1 open MapDialogActivity. Both
		// get the order parcelled under "ORDERINFO".
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("O2001", ((OrderInfo) detail.getParcelableExtra("ORDERINFO")).getOrderNo());
		click(page(1), 0);
		Intent card = shadowOf(main).getNextStartedActivity();
		assertEquals(MapDialogActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("O1001", ((OrderInfo) card.getParcelableExtra("ORDERINFO")).getOrderNo());

		// The call button inside a row starts a dial intent with a tel: uri for that order's
		// number.
		page(0).getAdapter().getView(0, null, page(0)).findViewById(R.id.call_client).performClick();
		assertEquals("tel:13900000001", shadowOf(main).getNextStartedActivity().getData().toString());
	}

	@Test
	public void pullingDownReloadsAndFinishes() throws Exception {
		// Assigning O1002 to D001 with status "2" on the stub moves it between the lists on the
		// next reload: the tv_order count goes from 5 to 6 and the tv_close_order count from 2 to
		// 1.
		StubServer.order("O1002").put("driver", "D001").put("status", "2");
		pullDown(main.findViewById(R.id.refresh_view));
		// The header is the first child of refresh_view. It is checked right after the pull, while
		// the reload runs, and again once the reload has ended.
		final TextView head = (TextView) ((android.view.ViewGroup) main.findViewById(R.id.refresh_view)).getChildAt(0);
		assertEquals("正在刷新...", head.getText().toString());
		waitFor(() -> text(R.id.tv_order).startsWith("已接单 6"));
		assertEquals("待接单 1  ", text(R.id.tv_close_order));
		assertEquals("下拉刷新", head.getText().toString());
	}

	@Test
	public void aServerErrorShowsAToastAndEndsTheRefresh() throws Exception {
		// With the server stopped before the pull, the reload fails. The test expects an error
		// toast and the header back in its idle text.
		StubServer.stop();
		pullDown(main.findViewById(R.id.refresh_view));
		waitFor(toastIs("请求通讯连接失败！"));
		TextView head = (TextView) ((android.view.ViewGroup) main.findViewById(R.id.refresh_view)).getChildAt(0);
		assertEquals("下拉刷新", head.getText().toString());
	}

	@Test
	public void onDutyReportsTheLocationAndOffDutyStopsIt() throws Exception {
		// Going on duty flips the tv_work label, starts LocationService and sets workFlag "1" on
		// the stub driver record.
		main.findViewById(R.id.tv_work).performClick();
		waitFor(() -> "下班".equals(text(R.id.tv_work)));
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
		assertEquals("1", StubServer.data().getJSONArray("drivers").getJSONObject(0).getJSONObject("user").getString("workFlag"));

		// Robolectric does not run started services by itself, so the service is built from the
		// intent MainActivity started.
		LocationService service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(24.5);
		location.setLongitude(118.1);
		location.setTime(System.currentTimeMillis());
		// simulateLocation delivers the fix to listeners registered with the LocationManager. The
		// test then waits until the stub driver record has a location, and checks that SItude
		// holds the same latitude.
		shadowOf(manager).simulateLocation(location);
		waitFor(() -> StubServer.data().getJSONArray("drivers").getJSONObject(0).has("location"));
		assertEquals(118.1, StubServer.data().getJSONArray("drivers").getJSONObject(0).getJSONObject("location").getDouble("longitude"), 1e-9);
		assertEquals(24.5, SItude.getInstance().getLatitude(), 1e-9);
		// The service is destroyed by hand before going off duty, which then records
		// LocationService as stopped.
		service.onDestroy();

		main.findViewById(R.id.tv_work).performClick();
		waitFor(() -> "上班".equals(text(R.id.tv_work)));
		assertEquals(LocationService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void theCarInUseCanBeChanged() throws Exception {
		// The car editor reads the cached CarInfo for D001, so the test waits until it is stored
		// locally.
		waitFor(() -> SQLTools.getInstance().isPresence(CarInfo.class, "D001", SQLTools.getInstance().getDB()));
		main.findViewById(R.id.bt_editor).performClick();
		// The first dialog shows the current car. Cancel on it opens a second dialog listing three
		// cars.
		Dialog carInfo = ShadowDialog.getLatestDialog();
		assertEquals("闽D12345", ((TextView) carInfo.findViewById(R.id.tv_car)).getText().toString());
		carInfo.findViewById(R.id.bt_cancel).performClick();
		Dialog cars = ShadowDialog.getLatestDialog();
		ListView list = (ListView) cars.findViewById(R.id.lv_car);
		assertEquals(3, list.getAdapter().getCount());
		// Choosing row 1 and confirming updates the stub's usingCarId, the tv_date label and the
		// stored UserInfo, which keeps its user id.
		click(list, 1);
		cars.findViewById(R.id.bt_ok).performClick();
		waitFor(toastIs("修改成功！"));
		assertEquals("闽D23456", text(R.id.tv_date));
		assertEquals("C002", StubServer.data().getJSONArray("drivers").getJSONObject(0).getJSONObject("user").getString("usingCarId"));
		UserInfo stored = SQLTools.getInstance().selectObject(UserInfo.class, "D001", SQLTools.getInstance().getDB());
		assertEquals("闽D23456", stored.getUsingCarNumber());
		assertEquals("D001", stored.getUserId());
	}

	@Test
	public void orderPagesMadeWithOrdersAlreadyInThemOpen() throws Exception {
		ArrayList<OrderInfo> orders = new ArrayList<OrderInfo>();
		orders.add(JsonUtil.getModelFomJO(OrderInfo.class, StubServer.order("O2001")));
		// Each fragment gets a one-order list. commitNow adds it synchronously, so its view exists
		// on the next line. The tags keep these fragments apart from the pager's own.
		main.getSupportFragmentManager().beginTransaction().add(ReceptionOrderFragment.newInstance(orders), "waiting").commitNow();
		main.findViewById(R.id.tv_order).performClick();
		main.getSupportFragmentManager().beginTransaction().add(HendleOrderFragment.newInstance(orders), "handled").commitNow();
		assertEquals(1, ((ListView) main.getSupportFragmentManager().findFragmentByTag("handled").getView()).getAdapter().getCount());
	}

	@Test
	public void loggingOutClearsThePushAlias() throws Exception {
		// A second controller on the same intent is driven through pause and resume. After that,
		// the test expects the push alias set to the user id, and cleared to an empty string after
		// logout.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		screen.pause().resume();
		waitFor(() -> "D001".equals(JPushInterface.alias));
		screen.get().findViewById(R.id.bt_out).performClick();
		waitFor(() -> "".equals(JPushInterface.alias));
	}

	@Test
	public void drawerMenuOpensTheScreensAndLogsOut() throws Exception {
		main.findViewById(R.id.img_menu).performClick();
		final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerlayout);
		// The drawer's opening animation advances only while drawn, so each poll renders before
		// checking.
		waitFor(() -> render(main) && drawer.isDrawerOpen(GravityCompat.START));
		click(page(0), 0);
		// With the drawer open, tapping an order row starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());

		int[] items = { R.id.tv_menu_data, R.id.tv_menu_message, R.id.tv_menu_order, R.id.tv_personal_info };
		Class<?>[] screens = { StatisticsActivity.class, MessageActivity.class, MyOrderActivity.class, PersonalActivity.class };
		// Each menu item must start its matching screen; every started intent is taken off the
		// queue before the next click.
		for (int i = 0; i < items.length; i++) {
			main.findViewById(items[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}
		main.findViewById(R.id.tv_center).performClick();
		assertEquals("tel:5550100", shadowOf(main).getNextStartedActivity().getData().toString());

		// Logging out starts the login screen, finishes MainActivity and clears the stored user
		// id. A new WelcomeActivity then goes straight to login.
		main.findViewById(R.id.bt_out).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals("", Tools.getInstance().getUserId());
		assertEquals(LoginActivity.class.getName(), nextStarted(launch(WelcomeActivity.class, null)).getComponent().getClassName());
	}
}
