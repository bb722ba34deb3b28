/*
 * Checks how pushed notifications become order cards. push imitates the push service's broadcast.
 * Tests then check which activity the home screen or the application starts next, what
 * MapDialogActivity shows, and what the stub and the local database hold afterwards. Orders are
 * copied from the stub with their driver field removed, and are used either as push extras or
 * parsed into OrderInfo to launch a card directly. The decline tests go on from the card into
 * ChargebackDialogActivity. Every test is signed in as driver01, whose user id D001 keys the local
 * notice and notification tables.
 */
package cn.lansabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.lansabex.activity.ChargebackDialogActivity;
import cn.lansabex.activity.MapDialogActivity;
import cn.lansabex.activity.MessageActivity;
import cn.lansabex.mode.NotifactionOrder;
import cn.lansabex.mode.OfflineNotice;
import cn.lansabex.mode.OrderInfo;
import cn.lansabex.tools.SQLTools;
import cn.lansabex.tools.Tools;
import cn.lansabex.yrkj.MainActivity;
import cn.lansabex.yrkj.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/** Pushed orders, the map order card with decline, and the message list. */
public class PushTest extends AppTest {

	private Intent mainIntent;

	@Before
	public void signedIn() throws Exception {
		// Kept so that tests which push first can launch the home screen afterwards with the
		// signed-in intent.
		mainIntent = signIn("driver01", "abc123");
	}

	/** The broadcast the push service sends when a notification arrives. */
	private static void push(String action, String alert, JSONObject extras, int id) {
		// Builds the broadcast with the alert text, the order JSON as a string extra, and the
		// notification id. It is sent through the application so any receiver registered in the
		// app gets it.
		Intent intent = new Intent(action);
		intent.putExtra(JPushInterface.EXTRA_ALERT, alert);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extras.toString());
		intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	private static JSONObject order(String orderNo) throws Exception {
		// Reparsing the string makes a separate JSONObject, so removing driver does not touch the
		// stub's own record.
		JSONObject order = new JSONObject(StubServer.order(orderNo).toString());
		order.remove("driver");
		return order;
	}

	private static MapDialogActivity card(Intent intent) {
		// Fails at once if the next intent is not for MapDialogActivity, then launches the card
		// from that intent.
		assertEquals(MapDialogActivity.class.getName(), intent.getComponent().getClassName());
		return launch(MapDialogActivity.class, intent);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aNewOrderOpensTheCardAtOnceAndACancelTurnsItAround() throws Exception {
		final MainActivity main = launch(MainActivity.class, mainIntent);
		// With the home screen running, a new-order push starts the card directly, and no offline
		// notice is stored for D001.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "您有新的订单", order("O1002"), 7);
		MapDialogActivity card = card(nextStarted(main));
		assertFalse(SQLTools.getInstance().isPresence(OfflineNotice.class, "D001", SQLTools.getInstance().getDB()));
		assertEquals("事故救援", text(card, R.id.tv_order_type));
		assertEquals("客       户 : 王女士", text(card, R.id.tv_user_name));
		assertEquals(View.VISIBLE, card.findViewById(R.id.bt_ok).getVisibility());
		// For a pushed order, the grab button shows and type_back_layout stays hidden. The
		// assigned-order test expects the reverse.
		assertEquals(View.GONE, card.findViewById(R.id.type_back_layout).getVisibility());

		// A push with sendType 1002 and the same order number is treated by the open card as
		// taken. The card relabels itself, disables bt_ok, deletes its stored notification,
		// closes, and flags the order list for refresh.
		JSONObject grabbed = new JSONObject().put("orderNo", "O1002").put("sendType", "1002");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "订单已被抢", grabbed, 8);
		waitFor(() -> "订单被抢".equals(text(card, R.id.tv_order_type)));
		assertFalse(card.findViewById(R.id.bt_ok).isEnabled());
		assertFalse(SQLTools.getInstance().isItem(new NotifactionOrder(), "orderNo", "O1002", "D001", SQLTools.getInstance().getDB()));
		waitFor(() -> card.isFinishing());
		assertTrue(Tools.getInstance().isRefreshOrder());

		// Both pushes were logged. Item 0 ends with the second alert, so the newest message comes
		// first.
		ListView messages = (ListView) launch(MessageActivity.class, null).findViewById(R.id.lv_message);
		assertEquals(2, messages.getAdapter().getCount());
		assertTrue(((String) messages.getAdapter().getItem(0)).endsWith("订单已被抢"));
	}

	@Test
	public void aBroadcastFromAnotherAppOpensNoCard() throws Exception {
		MainActivity main = launch(MainActivity.class, mainIntent);
		// Installs a second package and broadcasts MESSAGE_RECEIVED_ACTION from that package's
		// context. The home screen must not open a card for a broadcast from another app.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
		Context outside = RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0);
		outside.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
				.putExtra(MainActivity.KEY_EXTRAS, order("O1002").toString()));
		// An always-true wait, used here only so that any queued delivery runs before the
		// assertion.
		waitFor(() -> true);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aCardWithoutAnOrderIgnoresACancelAndSendsNothing() throws Exception {
		// A card launched with an empty intent holds no order. Neither the cancel push nor a tap
		// on bt_ok may close it or change the stub's status of O1002, which stays 1.
		MapDialogActivity card = launch(MapDialogActivity.class, new Intent());
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "订单已被抢", new JSONObject().put("orderNo", "O1002").put("sendType", "1002"), 8);
		card.findViewById(R.id.bt_ok).performClick();
		waitFor(() -> true);
		assertFalse(card.isFinishing());
		assertEquals("1", StubServer.order("O1002").getString("status"));
	}

	@Test
	public void aPushWhileAwayIsShownOnTheNextResume() throws Exception {
		// No screen is open when this push arrives, so it is stored as an offline notice for D001.
		// The next home screen start turns it into a card and deletes the notice.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "您有新的订单", order("O1001"), 9);
		waitFor(() -> SQLTools.getInstance().isPresence(OfflineNotice.class, "D001", SQLTools.getInstance().getDB()));
		MainActivity main = launch(MainActivity.class, mainIntent);
		MapDialogActivity card = card(nextStarted(main));
		assertEquals("O1001", ((OrderInfo) card.getIntent().getParcelableExtra("ORDERINFO")).getOrderNo());
		assertFalse(SQLTools.getInstance().isPresence(OfflineNotice.class, "D001", SQLTools.getInstance().getDB()));
	}

	@Test
	public void openingTheNotificationBringsTheHomeScreenWithTheOrder() throws Exception {
		// Opening the notification starts MainActivity through the application and sets the static
		// isNewIntent flag. When that intent is launched, the home screen carries the order on to
		// a card.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "您有新的订单", order("O1001"), 9);
		Intent intent = nextStarted(RuntimeEnvironment.getApplication());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(MainActivity.isNewIntent);
		MapDialogActivity card = card(nextStarted(launch(MainActivity.class, intent)));
		assertEquals("O1001", ((OrderInfo) card.getIntent().getParcelableExtra("ORDERINFO")).getOrderNo());
	}

	@Test
	public void acceptingAnAssignedOrderGivesItToTheDriver() throws Exception {
		// An order passed straight in shows the accept and decline row. Accepting makes the stub
		// record status 2 with driver D001, and flags the list for refresh.
		Intent intent = new Intent().putExtra("ORDERINFO", orderInfo("O1001"));
		MapDialogActivity card = launch(MapDialogActivity.class, intent);
		assertEquals(View.VISIBLE, card.findViewById(R.id.type_back_layout).getVisibility());
		card.findViewById(R.id.bt_order_ok).performClick();
		waitFor(() -> card.isFinishing());
		assertEquals("2", StubServer.order("O1001").getString("status"));
		assertEquals("D001", StubServer.order("O1001").getString("driver"));
		assertTrue(Tools.getInstance().isRefreshOrder());
	}

	@Test
	public void grabbingAnOrderAlreadyTakenShowsTheRefusal() throws Exception {
		// The stub already gives O1003 to D002. Grabbing it is refused by toast, the card stays
		// open, and the driver is unchanged.
		MapDialogActivity card = launch(MapDialogActivity.class, new Intent().putExtra("ORDERINFO", orderInfo("O1003")));
		card.findViewById(R.id.bt_ok).performClick();
		waitFor(toastIs("该订单已被其他司机接走"));
		assertFalse(card.isFinishing());
		assertEquals("D002", StubServer.order("O1003").getString("driver"));
	}

	@Test
	public void decliningWithAReasonTakesTheOrderOffTheList() throws Exception {
		MapDialogActivity card = launch(MapDialogActivity.class, new Intent().putExtra("ORDERINFO", orderInfo("O1001")));
		// Declining opens ChargebackDialogActivity. Picking radio1 and confirming sends that
		// reason, which the stub stores as informationDesc.
		card.findViewById(R.id.bt_order_back).performClick();
		Intent next = shadowOf(card).getNextStartedActivity();
		assertEquals(ChargebackDialogActivity.class.getName(), next.getComponent().getClassName());
		ChargebackDialogActivity decline = launch(ChargebackDialogActivity.class, next);
		decline.findViewById(R.id.radio1).performClick();
		decline.findViewById(R.id.bt_ok).performClick();
		waitFor(toastIs("退单成功！"));
		assertTrue(decline.isFinishing());
		assertEquals("正在服务其他订单", StubServer.order("O1001").getString("informationDesc"));
		// After the decline, the home screen's pending-order label settles on a count of 1.
		MainActivity main = launch(MainActivity.class, mainIntent);
		waitFor(() -> text(main, R.id.tv_close_order).startsWith("待接单 1"));
	}

	@Test
	public void decliningNeedsAReasonAndCancelReturnsToTheCard() throws Exception {
		Intent intent = new Intent().putExtra("ORDERINFO", orderInfo("O1001")).putExtra("TOPPAD", 5);
		ChargebackDialogActivity decline = launch(ChargebackDialogActivity.class, intent);
		// radio2 is the free-text reason. It enables et_charge_content, and confirming with the
		// field empty is refused locally.
		decline.findViewById(R.id.radio2).performClick();
		assertTrue(decline.findViewById(R.id.et_charge_content).isEnabled());
		decline.findViewById(R.id.bt_ok).performClick();
		assertEquals("请输入其他原因！", toast());
		// Cancel reopens the card with the same order. The stub's status is still 1, so no decline
		// was sent.
		decline.findViewById(R.id.bt_cancel).performClick();
		Intent back = shadowOf(decline).getNextStartedActivity();
		assertEquals(MapDialogActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("O1001", ((OrderInfo) back.getParcelableExtra("ORDERINFO")).getOrderNo());
		assertEquals("1", StubServer.order("O1001").getString("status"));
	}

	private static OrderInfo orderInfo(String orderNo) throws Exception {
		// Uses the app's own JsonUtil, so directly launched cards get the same OrderInfo the app
		// builds from order JSON.
		return cn.lansabex.tools.JsonUtil.getModelFomJO(OrderInfo.class, order(orderNo));
	}
}
