/*
 * Keeps login state in the "yrkj" SharedPreferences file and two in-memory refresh flags on a
 * lazily created singleton. The static helpers build and unwrap request packets, format order
 * times, validate user input, round bitmaps, track activities to close together, and find
 * installed map apps. Preference access goes through SdsApplication.getContext, so it only works
 * after the application's onCreate has run. The refresh flags live only in memory and reset to
 * false when the process restarts.
 */
package cn.lansabex.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.lansabex.application.SdsApplication;
import cn.lansabex.mode.GCJLatLng;
import cn.lansabex.mode.MapAPP;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实例方法：登录用户等保存在 SharedPreferences 中的状态，以及各页面间的刷新标记；
 * 静态方法：通讯包的组装与解析和各种无状态的小工具。
 *
 * 通讯包（与 stubs/server 的服务端一致）：请求体是一个 JSON 对象
 * {"packets_type","marked","type","data":{业务 JSON},"mac"}，应答体就是业务 JSON 对象本身。
 */
public class Tools {

	private static Tools tools;
	/**
	 * Holds strong references to registered activities until finishPayAct or clearAct empties the
	 * list.
	 */
	private static ArrayList<Activity> acts = new ArrayList<Activity>();
	/**
	 * Each row is a package name and its display label. scanMapApp checks them in this order.
	 */
	private static final String[][] MAP_APPS = { { "com.baidu.BaiduMap", "百度地图" },
			{ "com.autonavi.minimap", "高德地图" } };

	/** 首页订单需要刷新 */
	private boolean refreshOrder = false;
	/** 我的订单（待服务）需要刷新 */
	private boolean orderResume = false;

	public static Tools getInstance() {
		if (tools == null) {
			tools = new Tools();
		}
		return tools;
	}

	public SharedPreferences getPreferences() {
		return SdsApplication.getContext().getSharedPreferences("yrkj", Context.MODE_PRIVATE);
	}

	public String getUserId() {
		// Returns "" when no one is logged in. Callers such as PushReceiver test the result with
		// isEmpty.
		return getPreferences().getString("userId", "");
	}

	public void setUserId(String userId) {
		// commit writes synchronously, so the new id is on disk before this method returns.
		getPreferences().edit().putString("userId", userId).commit();
	}

	public String getUserName() {
		return getPreferences().getString("userName", "");
	}

	public void setUserInfo(String userId, String userName, String workFlag) {
		// A single edit writes all three values in one commit.
		getPreferences().edit().putString("userId", userId).putString("userName", userName)
				.putString("workFlag", workFlag).commit();
	}

	public void setUUID(String uuid) {
		getPreferences().edit().putString("UUID", uuid).commit();
	}

	public String getPublicKey() {
		// Returns null, not "", when the key has never been saved.
		return getPreferences().getString("publicKey", null);
	}

	public boolean isRefreshOrder() {
		return refreshOrder;
	}

	public void setRefreshOrder(boolean refreshOrder) {
		this.refreshOrder = refreshOrder;
	}

	public boolean isOrderResume() {
		return orderResume;
	}

	public void setOrderResume(boolean orderResume) {
		this.orderResume = orderResume;
	}

	/** 请求的业务 JSON，由调用方填入 messageid 与参数 */
	public static JSONObject getJson() {
		// Each call returns a new object, so callers never share request state.
		return new JSONObject();
	}

	public static String getPacket(String packetsType, String marked, String type, String json, String mac) {
		JSONObject packet = new JSONObject();
		try {
			packet.put("packets_type", packetsType);
			packet.put("marked", marked);
			packet.put("type", type);
			// The json string is parsed here, so data is a nested object and not a quoted string.
			// For example, {"messageid":"300003"} appears as "data":{"messageid":"300003"}. If
			// json is invalid, the exception is printed and the packet has neither data nor mac.
			packet.put("data", new JSONObject(json));
			packet.put("mac", mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return packet.toString();
	}

	/** 取出应答中的 JSON 对象；应答不是 JSON 时给出一个失败应答 */
	public static String getStrJson(String response) {
		// Tolerates text around the object. For example, xx{"res_code":"0"}yy yields
		// {"res_code":"0"}. response must not be null.
		int start = response.indexOf('{');
		int end = response.lastIndexOf('}');
		if (start < 0 || end < start) {
			// The fallback carries res_code "-1", so callers handle it like a server-side failure.
			return "{\"res_code\":\"-1\",\"res_desc\":\"请求通讯连接失败！\"}";
		}
		return response.substring(start, end + 1);
	}

	/** 包头中的发送方标识：用户 id */
	public static String getMarked(String userid) {
		// Keeps the marked field from ever being null.
		return userid == null ? "" : userid;
	}

	/** 设备的 MAC 地址，传入的值优先 */
	public static String getMac(String mac) {
		// Uses Tools.isEmpty, so a passed "null" counts as missing.
		if (!isEmpty(mac)) {
			return mac;
		}
		WifiManager wifi = (WifiManager) SdsApplication.getContext().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		// Returns "" when the Wi-Fi service or its connection info is unavailable.
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	public static String Md5(String str) {
		try {
			// Produces 32 uppercase hex characters, two per digest byte. On any exception it
			// returns "".
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// Masking gives a value from 0 to 255, so a byte of -1 prints as FF and 10 as 0A.
				builder.append(String.format("%02X", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 圆角（正方形时为圆形）头像 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The radius is half the shorter side. For example, 100x100 gives 50 and a circle, and
		// 200x100 gives 50 and a pill shape.
		float roundPx = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
		canvas.drawRoundRect(rect, roundPx, roundPx, paint);
		// SRC_IN keeps bitmap pixels only where the rounded rectangle was drawn, which cuts off
		// the corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			// Compares full class names, so className must be the form Class.getName returns.
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** 拨号；调用方传入的是应用上下文，所以要新开任务 */
	public static void toTel(String tel, Context context) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** null、空白和服务端的 "null" 都算空 */
	public static boolean isEmpty(String str) {
		// For example, "  " and "null" are empty, but " null" is not, because only an exact match
		// with "null" counts.
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	/** 列表中的下单时间：今天、昨天或完整日期 */
	public static String getHistoryShowDate(String createTime) {
		// Text that does not parse as yyyy-MM-dd HH:mm:ss is returned unchanged, and empty text
		// gives "".
		Date date = parseTime(createTime);
		if (date == null) {
			return isEmpty(createTime) ? "" : createTime;
		}
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		if (isSameDay(day, today)) {
			return "今天 " + time;
		}
		// Calendar.add rolls over month and year boundaries, so yesterday is found correctly on
		// the first day of a month or year.
		today.add(Calendar.DAY_OF_MONTH, -1);
		if (isSameDay(day, today)) {
			return "昨天 " + time;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/** 订单卡片上的下单时间 */
	public static String getOrderTime(String createTime) {
		Date date = parseTime(createTime);
		if (date == null) {
			return "下单时间 : " + (isEmpty(createTime) ? "-" : createTime);
		}
		return "下单时间 : " + new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(date);
	}

	private static Date parseTime(String createTime) {
		if (isEmpty(createTime)) {
			return null;
		}
		try {
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
			// is lenient by default, so out-of-range fields roll over instead of failing.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(createTime);
		} catch (ParseException e) {
			return null;
		}
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		// Compares year and day of year in the default time zone.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** 照片文件名（不含 .jpg） */
	public static String getPhotoName() {
		// Millisecond precision gives distinct names to photos taken within the same second.
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date());
	}

	public static void addAct(Activity activity) {
		acts.add(activity);
	}

	public static void clearAct() {
		acts.clear();
	}

	/** 关闭登记过的页面（订单详情与服务记录） */
	public static void finishPayAct() {
		for (Activity activity : acts) {
			// Each registered activity is finished once, and the list is empty afterwards.
			activity.finish();
		}
		acts.clear();
	}

	/** 6-16 位，字母与数字都要有 */
	public static boolean isPwd(String pwd) {
		// The two lookaheads reject strings of only digits or only letters. For example, "abc123"
		// passes, "123456" and "abcdef" fail, and "abc12" is too short. pwd must not be null.
		return pwd.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
	}

	public static boolean isMobileNO(String mobile) {
		// Matches exactly 11 digits, starting with 1 and then a digit from 3 to 9.
		return mobile.matches("^1[3-9]\\d{9}$");
	}

	/** 固定电话，区号可有可无 */
	public static boolean isPhone(String phone) {
		// Allows an optional area code of 0 plus 2 or 3 digits, with an optional hyphen, before 7
		// or 8 digits.
		return phone.matches("^(0\\d{2,3}-?)?\\d{7,8}$");
	}

	/** 已安装的可用于导航的地图软件 */
	public static ArrayList<MapAPP> scanMapApp(Context context) {
		ArrayList<MapAPP> apps = new ArrayList<MapAPP>();
		PackageManager manager = context.getPackageManager();
		for (String[] app : MAP_APPS) {
			try {
				// getPackageInfo throws when the package is not installed, so this call is the
				// installed check.
				manager.getPackageInfo(app[0], 0);
			} catch (PackageManager.NameNotFoundException e) {
				continue;
			}
			MapAPP mapAPP = new MapAPP();
			mapAPP.setMap_packageName(app[0]);
			mapAPP.setMap_appName(app[1]);
			apps.add(mapAPP);
		}
		return apps;
	}

	/** 百度坐标（BD-09）转火星坐标（GCJ-02） */
	public static GCJLatLng BDtoGCJ(double lat, double lon) {
		// Subtracts fixed offsets, converts the point to radius and angle with small sine and
		// cosine corrections, and converts back. Latitude comes from the sine and longitude from
		// the cosine.
		double x = lon - 0.0065;
		double y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
		GCJLatLng latLng = new GCJLatLng();
		latLng.setGcj_lat(z * Math.sin(theta));
		latLng.setGcj_lon(z * Math.cos(theta));
		return latLng;
	}
}
