/*
 * Robolectric tests that check the app's shared helpers, protocol parsers, list adapters, timer,
 * image loader, SQLite tables and picture cleanup through their public calls, running in-process
 * against the application context. Most tests build their own inputs, with helper methods making
 * order stubs and date strings relative to the current day. The tests share no state except the
 * SQLTools singleton's database and the files in PictureUtil's album folder. The protocol test
 * finds each class's delegate type by reflection and records the calls it receives through a
 * dynamic proxy.
 */
package cn.lansabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import cn.lansabex.adapter.MainOrderAdapter;
import cn.lansabex.adapter.MyOrderAdapter;
import cn.lansabex.adapter.PhotoGridAdapter;
import cn.lansabex.imagcache.ImageLoader;
import cn.lansabex.mode.CarInfo;
import cn.lansabex.mode.GCJLatLng;
import cn.lansabex.mode.ImagePhotos;
import cn.lansabex.mode.OrderInfo;
import cn.lansabex.mode.PushMessage;
import cn.lansabex.protocols.ProtocolAgencyOrder;
import cn.lansabex.protocols.ProtocolAllOrder;
import cn.lansabex.protocols.ProtocolBase;
import cn.lansabex.protocols.ProtocolCarList;
import cn.lansabex.protocols.ProtocolChangePwd;
import cn.lansabex.protocols.ProtocolEndOrder;
import cn.lansabex.protocols.ProtocolImageUp;
import cn.lansabex.protocols.ProtocolLogin;
import cn.lansabex.protocols.ProtocolModifyAddress;
import cn.lansabex.protocols.ProtocolOrder;
import cn.lansabex.protocols.ProtocolOrderData;
import cn.lansabex.protocols.ProtocolOrderNum;
import cn.lansabex.protocols.ProtocolOrderOperation;
import cn.lansabex.protocols.ProtocolUpCarInfo;
import cn.lansabex.protocols.ProtocolUpData;
import cn.lansabex.protocols.ProtocolUploadPhoto;
import cn.lansabex.protocols.ProtocolUserEvl;
import cn.lansabex.protocols.ProtocolWork;
import cn.lansabex.tools.JsonUtil;
import cn.lansabex.tools.MyTimer;
import cn.lansabex.tools.PictureUtil;
import cn.lansabex.tools.SQLTools;
import cn.lansabex.tools.Tools;
import cn.lansabex.yrkj.R;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/** A record with a field of a type the tables do not store, followed by another. */
	public static class Record {
		/**
		 * The order of the fields matters: the tables test expects columns _id, userId, time,
		 * note, so the long field still gets a column and note follows it.
		 */
		private long time;
		private String note;
	}

	/**
	 * SELECT * reports the table's columns even when it has no rows, so this reads the schema in
	 * the order the table was created; the cursor is closed before the names are returned.
	 */
	private static List<String> columns(SQLiteDatabase db, String table) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + table, null);
		List<String> names = Arrays.asList(cursor.getColumnNames());
		cursor.close();
		return names;
	}

	/**
	 * Every other field keeps OrderInfo's defaults, so the adapter tests depend only on the
	 * status.
	 */
	private static OrderInfo order(String status) {
		OrderInfo order = new OrderInfo();
		order.setStatus(status);
		return order;
	}

	/**
	 * Gives the local date a number of days back, then a space and the given time; for example,
	 * daysAgo(1, "23:59:59") gives yesterday's date and that time. Calendar.add carries the step
	 * across month and year boundaries.
	 */
	private static String daysAgo(int days, String time) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime()) + " " + time;
	}

	@Test
	public void orderTimesSayTodayYesterdayOrTheDate() {
		// Today and yesterday become words with the seconds dropped, while two days back keeps the
		// date and drops only the seconds, so 07:00:00 shows as 07:00.
		assertEquals("今天 08:05", Tools.getHistoryShowDate(daysAgo(0, "08:05:00")));
		assertEquals("昨天 23:59", Tools.getHistoryShowDate(daysAgo(1, "23:59:59")));
		assertEquals(daysAgo(2, "07:00"), Tools.getHistoryShowDate(daysAgo(2, "07:00:00")));
		// getOrderTime drops the year and the seconds and keeps month, day, hours and minutes
		// after its label.
		assertEquals("下单时间 : 03月04日 05:06", Tools.getOrderTime("2026-03-04 05:06:07"));
		// Text that is not a date comes back unchanged, and null becomes the empty string.
		assertEquals("soon", Tools.getHistoryShowDate("soon"));
		assertEquals("", Tools.getHistoryShowDate(null));
	}

	@Test
	public void passwordsAndPhoneNumbersFollowTheirRules() {
		// A password needs both letters and digits; a 4-character mix and a 17-character mix are
		// both rejected, so the accepted lengths lie between them.
		assertTrue(Tools.isPwd("abc123"));
		assertFalse(Tools.isPwd("123456"));
		assertFalse(Tools.isPwd("abcdef"));
		assertFalse(Tools.isPwd("ab12"));
		assertFalse(Tools.isPwd("abcdefgh123456789"));
		// A mobile number needs 11 digits, and 10 digits fail; a landline passes with or without
		// an area-code prefix, but 5 digits fail.
		assertTrue(Tools.isMobileNO("13912345678"));
		assertFalse(Tools.isMobileNO("1391234567"));
		assertTrue(Tools.isPhone("0592-5550123"));
		assertTrue(Tools.isPhone("5550123"));
		assertFalse(Tools.isPhone("12345"));
		// The literal text "null" counts as empty.
		assertTrue(Tools.isEmpty("null"));
	}

	@Test
	public void thePacketCarriesItsPartsAndAReplyThatIsNotJsonIsAFailure() throws Exception {
		// The second argument becomes the packet's marked field, and the fourth is nested as a
		// JSON object under data rather than as a string.
		JSONObject packet = new JSONObject(Tools.getPacket("1", "D001", "1", "{\"messageid\":\"200010\"}", "mac"));
		assertEquals("D001", packet.getString("marked"));
		assertEquals("200010", packet.getJSONObject("data").getString("messageid"));
		// getStrJson trims whitespace around a JSON reply and replaces a body that is not JSON,
		// such as an HTML error page, with an object whose res_code is -1.
		assertEquals("{\"res_code\":\"00\"}", Tools.getStrJson("  {\"res_code\":\"00\"}\n"));
		assertEquals("-1", new JSONObject(Tools.getStrJson("<html>502</html>")).getString("res_code"));
		// Md5 returns the digest as 32 uppercase hex characters.
		assertEquals("E10ADC3949BA59ABBE56E057F20F883E", Tools.Md5("123456"));
	}

	@Test
	public void aReplyThatCannotBeReadReachesEveryCallerAsAFailure() throws Exception {
		// Every protocol class must report a reply it cannot read by making exactly one delegate
		// call whose name ends in Failed.
		Class<?>[] protocols = { ProtocolAgencyOrder.class, ProtocolAllOrder.class, ProtocolCarList.class,
				ProtocolChangePwd.class, ProtocolEndOrder.class, ProtocolImageUp.class, ProtocolLogin.class,
				ProtocolModifyAddress.class, ProtocolOrder.class, ProtocolOrderData.class, ProtocolOrderNum.class,
				ProtocolOrderOperation.class, ProtocolUpCarInfo.class, ProtocolUpData.class, ProtocolUploadPhoto.class,
				ProtocolUserEvl.class, ProtocolWork.class };
		for (Class<?> type : protocols) {
			final List<String> calls = new ArrayList<String>();
			Method setDelegate = null;
			// A class without a public setDelegate leaves this null, and the next line throws,
			// which fails the test.
			for (Method m : type.getMethods()) {
				if (m.getName().equals("setDelegate")) {
					setDelegate = m;
				}
			}
			Class<?> delegate = setDelegate.getParameterTypes()[0];
			// newInstance needs a public no-argument constructor on every protocol class.
			ProtocolBase protocol = (ProtocolBase) type.newInstance();
			setDelegate.invoke(protocol, Proxy.newProxyInstance(delegate.getClassLoader(), new Class<?>[] { delegate },
					(proxy, method, args) -> {
						calls.add(method.getName());
						// Returning null works for void delegate methods; a delegate method that
						// returns a primitive would make the proxy throw.
						return null;
					}));
			// "{res_code}" is not valid JSON, so it is the unreadable reply every parser has to
			// turn into a failure.
			protocol.parseProtocol("{res_code}");
			// The class name is the assertion message, so a failing run names the protocol.
			assertEquals(type.getSimpleName(), 1, calls.size());
			assertTrue(type.getSimpleName(), calls.get(0).endsWith("Failed"));
		}
	}

	@Test
	public void aFailedImageFetchAnswersOnce() throws Exception {
		// The listener runs on the loader's own thread, so the count is an AtomicInteger the test
		// thread can read.
		final AtomicInteger answers = new AtomicInteger();
		new ImageLoader(RuntimeEnvironment.getApplication()).setLoader(bitmap -> answers.incrementAndGet())
				.getLogBitmap("http://images.example:6001/image/none");
		// The test polls every 10 ms for up to 10 seconds for the first answer, then waits 200 ms
		// more so that a second answer, which must not come, would be counted.
		long end = System.currentTimeMillis() + 10000;
		while (answers.get() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		Thread.sleep(200);
		assertEquals(1, answers.get());
	}

	@Test
	public void aDoubleFieldIsReadAsANumber() throws Exception {
		// The JSON numbers must land in the double fields unchanged, so the assertions allow a
		// delta of 0.
		GCJLatLng point = JsonUtil.getModelFomJO(GCJLatLng.class, new JSONObject("{\"gcj_lat\":24.5,\"gcj_lon\":118.1}"));
		assertEquals(24.5, point.getGcj_lat(), 0);
		assertEquals(118.1, point.getGcj_lon(), 0);
	}

	@Test
	public void tablesFollowTheirOwnClassAndRowsReadWithoutANewerColumn() throws Exception {
		SQLTools tools = SQLTools.getInstance();
		SQLiteDatabase db = tools.getDB();
		// The DROP assumes getDB already created PushMessage; the table is then rebuilt without
		// any newer column, and select must still read the row.
		db.execSQL("DROP TABLE PushMessage");
		db.execSQL("CREATE TABLE PushMessage(_id INTEGER PRIMARY KEY AUTOINCREMENT, userId VARCHAR(50), message VARCHAR(100))");
		ContentValues values = new ContentValues();
		values.put("userId", "D001");
		values.put("message", "您有新的订单");
		db.insert("PushMessage", null, values);
		assertEquals("您有新的订单", tools.select(PushMessage.class, "D001", db).get(0).getMessage());

		// creatSql builds each table from its class's fields: Record gets _id, userId and then its
		// own fields in order, and CarInfo's table must not pick up Record's note.
		SQLiteDatabase records = tools.creatSql(RuntimeEnvironment.getApplication(), Record.class);
		SQLiteDatabase cars = tools.creatSql(RuntimeEnvironment.getApplication(), CarInfo.class);
		assertEquals(Arrays.asList("_id", "userId", "time", "note"), columns(records, "Record"));
		assertFalse(columns(cars, "CarInfo").contains("note"));
	}

	@Test
	public void aTimerWithoutAListenerEndsQuietly() {
		Button button = new Button(RuntimeEnvironment.getApplication());
		button.setEnabled(false);
		new MyTimer(2000, 1000, button).start();
		// Robolectric's main looper advances only when told, so idling 3 seconds runs the whole
		// 2-second countdown with no listener set; the button then shows 0 and is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("0", button.getText().toString());
		assertTrue(button.isEnabled());
	}

	@Test
	public void recycledRowsAndCellsShowOnlyTheirOwnState() {
		Context context = RuntimeEnvironment.getApplication();
		MainOrderAdapter rows = new MainOrderAdapter(context);
		rows.setList(new ArrayList<OrderInfo>(Arrays.asList(order("2"), order("1"))));
		final List<Integer> called = new ArrayList<Integer>();
		rows.setCallListener(called::add);
		// Row 1 is built by recycling row 0's view, so a click on its call button must not reach
		// the listener that the status 2 row set up.
		View row = rows.getView(1, rows.getView(0, null, null), null);
		row.findViewById(R.id.call_client).performClick();
		assertTrue(called.isEmpty());
		// Recycling back to the status 2 row must show its status text again.
		row = rows.getView(0, row, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_order_status).getVisibility());

		MyOrderAdapter closed = new MyOrderAdapter(context);
		closed.setIsClosed(true);
		closed.setList(new ArrayList<OrderInfo>(Arrays.asList(order("2"))));
		// INVISIBLE keeps the button's space in the layout, unlike GONE.
		assertEquals(View.INVISIBLE, closed.getView(0, null, null).findViewById(R.id.bt_start).getVisibility());

		PhotoGridAdapter cells = new PhotoGridAdapter(context, null);
		ArrayList<ImagePhotos> photos = new ArrayList<ImagePhotos>();
		for (String path : new String[] { "a.jpg", "b.jpg" }) {
			ImagePhotos photo = new ImagePhotos();
			photo.setImagePath(new File(PictureUtil.getAlbumDir(), path).getPath());
			photos.add(photo);
		}
		cells.setList(photos);
		// After setUpImg(0) the first cell shows its delete button; after setUpImg(1) the same
		// recycled cell must hide it with GONE. The image files need not exist.
		cells.setUpImg(0);
		View cell = cells.getView(0, null, null);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.delete).getVisibility());
		cells.setUpImg(1);
		assertEquals(View.GONE, cells.getView(0, cell, null).findViewById(R.id.delete).getVisibility());
	}

	@Test
	public void onlyTheAppsOwnPicturesAreDeleted() throws Exception {
		File own = new File(PictureUtil.getAlbumDir(), "own.jpg");
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		assertTrue(own.createNewFile() && picked.createNewFile());
		// Only the file under PictureUtil's album folder is removed; a file elsewhere, here in the
		// cache directory, stays.
		PictureUtil.deleteTempFile(RuntimeEnvironment.getApplication(), own.getPath());
		PictureUtil.deleteTempFile(RuntimeEnvironment.getApplication(), picked.getPath());
		assertFalse(own.exists());
		assertTrue(picked.exists());
	}
}
