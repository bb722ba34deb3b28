/*
 * Stand-in for the app's backend (http://www.server.example:6001/), which cannot be had.
 * A small working server on the JDK's HttpServer at 127.0.0.1:6001, seeded from stubs/data.json
 * and stubs/images/. It does each call for real on that data: it checks passwords, filters and
 * pages orders, moves orders through their states, stores uploaded images and counts statistics.
 * Tests and the start command run it in-process; stubs/hosts maps the app's hosts to 127.0.0.1.
 *
 * Wire format (the app's side is cn.lansabex.tools.Tools, HttpsNetWork and ImageMessage):
 * - Calls: POST / with Content-Type application/json. The body is the packet
 *   {"packets_type":"1","marked":<user id or "">,"type":"1","data":{"messageid":...,...},"mac":...}.
 *   The reply is a JSON object: "res_code" "00" on success, otherwise "res_desc" says why;
 *   model keys are the Java field names of the app's mode classes, int fields as JSON numbers.
 * - Upload: POST / with Content-Type application/octet-stream. The body is a 4-byte big-endian
 *   length, that many bytes of UTF-8 JSON {request_flag, image_type, image_name}, then the image.
 *   The reply gives image_id, echoes image_type and returns image_name as image_ori_path.
 * - GET /image/<id> serves an image, GET /app.apk the install package.
 * - The version offered by 400005 can be set with the system properties stub.softVer and
 *   stub.isUseable (1 = forced update).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer implements HttpHandler {

	public static final int PORT = 6001;
	private static final long DAY = 24L * 3600 * 1000;
	/** Keys an order carries on the server only. */
	private static final String[] SERVER_ONLY = { "driver", "declined", "finishTime", "finishedDaysAgo", "photos",
			"certificates", "evaluation", "services", "userImages" };

	private static HttpServer server;
	private static JSONObject data;
	private static final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private static int imageSeq;

	public static synchronized void start() throws IOException {
		reset();
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/", new StubServer());
			server.start();
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Back to the seed data. */
	public static synchronized void reset() throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data.json").toPath()), "UTF-8"));
			long now = System.currentTimeMillis();
			for (JSONObject order : list("orders")) {
				if (order.has("finishedDaysAgo")) {
					order.put("finishTime", now - order.getInt("finishedDaysAgo") * DAY);
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		images.clear();
		imageSeq = 0;
		for (File f : new File("stubs/images").listFiles()) {
			images.put(f.getName().replace(".png", ""), Files.readAllBytes(f.toPath()));
		}
	}

	/** The server's current data, for a test to look at. */
	public static synchronized JSONObject data() {
		return data;
	}

	public static synchronized JSONObject order(String orderNo) {
		for (JSONObject order : list("orders")) {
			if (orderNo.equals(order.optString("orderNo"))) {
				return order;
			}
		}
		return null;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		byte[] reply;
		String type = "application/json; charset=utf-8";
		int status = 200;
		synchronized (StubServer.class) {
			if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/image/")) {
				reply = images.get(path.substring("/image/".length()));
				type = "image/png";
			} else if ("GET".equals(exchange.getRequestMethod()) && path.equals("/app.apk")) {
				// The package served here is 256 KiB of zero bytes, so it is not a valid
				// installable archive even though the content type names one; only its size and
				// headers resemble a real download.
				reply = new byte[256 * 1024];
				type = "application/vnd.android.package-archive";
			} else if (String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"))
					.startsWith("application/octet-stream")) {
				reply = upload(body).toString().getBytes("UTF-8");
			} else {
				reply = call(new String(body, "UTF-8")).toString().getBytes("UTF-8");
			}
		}
		if (reply == null) {
			status = 404;
			reply = new byte[0];
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	private static JSONObject upload(byte[] body) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
			byte[] head = new byte[in.readInt()];
			in.readFully(head);
			JSONObject meta = new JSONObject(new String(head, "UTF-8"));
			byte[] image = readAll(in);
			if (driver(meta.optString("request_flag")) == null) {
				return fail("请先登录");
			}
			if (image.length == 0) {
				return fail("图片为空");
			}
			String id = "img" + (++imageSeq);
			images.put(id, image);
			return ok().put("image_id", id).put("image_type", meta.getString("image_type"))
					.put("image_ori_path", meta.getString("image_name"));
		} catch (Exception e) {
			return fail("上传格式错误");
		}
	}

	private static JSONObject call(String body) {
		try {
			JSONObject packet = new JSONObject(body);
			JSONObject req = packet.getJSONObject("data");
			String id = req.getString("messageid");
			if ("100001".equals(id)) {
				return login(req);
			}
			if ("400005".equals(id)) {
				JSONObject version = new JSONObject(data.getJSONObject("app_version").toString());
				version.put("softVer", System.getProperty("stub.softVer", version.getString("softVer")));
				version.put("isUseable", Integer.parseInt(System.getProperty("stub.isUseable", "" + version.getInt("isUseable"))));
				return ok().put("app_version", version);
			}
			JSONObject driver = driver(packet.optString("marked"));
			if (driver == null) {
				return fail("请先登录");
			}
			String me = driver.getJSONObject("user").getString("userId");
			if ("100003".equals(id)) {
				if (!driver.getString("pin").equals(req.getString("ori_pin"))) {
					return fail("原密码错误");
				}
				driver.put("pin", req.getString("new_pin"));
				return ok();
			} else if ("200001".equals(id)) {
				return page(me, req);
			} else if ("200003".equals(id) || "200016".equals(id)) {
				return move(me, req.getString("order_no"), "2", "4", null);
			} else if ("200009".equals(id)) {
				return orderImages(me, req);
			} else if ("200010".equals(id)) {
				JSONArray handled = new JSONArray();
				JSONArray waiting = new JSONArray();
				for (JSONObject order : list("orders")) {
					String status = order.getString("status");
					if (me.equals(order.optString("driver")) && ("2".equals(status) || "4".equals(status))) {
						handled.put(client(order));
					} else if (waitingFor(me, order)) {
						waiting.put(client(order));
					}
				}
				return ok().put("hendle_order_list", handled).put("reception_order_list", waiting);
			} else if ("200011".equals(id)) {
				JSONObject order = mine(me, req.getString("order_no"));
				if (order == null) {
					return fail("订单不存在");
				}
				order.put("destinationDesc", req.optString("destination_desc"));
				order.put("contactName", req.optString("contact_name"));
				order.put("contactTel", req.optString("contact_tel"));
				return ok();
			} else if ("200014".equals(id)) {
				JSONObject order = order(req.getString("order_no"));
				if (order == null || !waitingFor(me, order)) {
					return fail("该订单已被其他司机接走");
				}
				order.put("driver", me);
				order.put("status", "2");
				return ok();
			} else if ("200015".equals(id)) {
				JSONObject order = order(req.getString("order_no"));
				if (order == null || !waitingFor(me, order)) {
					return fail("订单已失效");
				}
				order.put("driver", "");
				order.put("orderPushType", "1");
				JSONArray declined = order.optJSONArray("declined");
				order.put("declined", (declined == null ? new JSONArray() : declined).put(me));
				order.put("informationDesc", req.optString("information_desc"));
				return ok();
			} else if ("200017".equals(id)) {
				JSONObject order = mine(me, req.getString("order_no"));
				if (order == null || !"4".equals(order.getString("status"))) {
					return fail("订单不在服务中");
				}
				JSONArray photos = new JSONArray();
				JSONArray list = req.getJSONArray("image_list");
				for (int i = 0; i < list.length(); i++) {
					String image = list.getJSONObject(i).getString("image_name");
					if (!images.containsKey(image)) {
						return fail("图片不存在：" + image);
					}
					photos.put(image);
				}
				order.put("photos", photos);
				order.put("informationDesc", req.optString("information_desc"));
				order.put("services", req.optJSONArray("service_list"));
				order.put("userImages", req.optJSONArray("user_image_list"));
				return move(me, order.getString("orderNo"), "4", "5", Long.valueOf(System.currentTimeMillis()));
			} else if ("200018".equals(id)) {
				JSONObject order = mine(me, req.getString("order_no"));
				if (order == null || !("2".equals(order.getString("status")) || "4".equals(order.getString("status")))) {
					return fail("订单无法取消");
				}
				order.put("status", "7");
				order.put("informationDesc", req.optString("information_desc"));
				return ok();
			} else if ("300001".equals(id)) {
				driver.getJSONObject("user").put("workFlag", req.getString("work_flag"));
				return ok().put("work_flag", req.getString("work_flag"));
			} else if ("300003".equals(id)) {
				driver.put("location", new JSONObject().put("latitude", req.getDouble("latitude"))
						.put("longitude", req.getDouble("longitude")));
				return ok();
			} else if ("300005".equals(id)) {
				for (JSONObject car : list("cars")) {
					if (me.equals(car.getString("driver")) && car.getString("carId").equals(req.getString("car_id"))) {
						JSONObject user = driver.getJSONObject("user");
						user.put("usingCarId", car.getString("carId")).put("usingCarNumber", car.getString("carNumber"))
								.put("usingCarDesc", car.getString("carDesc")).put("usingCarType", car.getString("carType"));
						return ok();
					}
				}
				return fail("车辆不存在");
			} else if ("400001".equals(id)) {
				String image = req.getJSONArray("image_list").getJSONObject(0).getString("image_name");
				if (!images.containsKey(image)) {
					return fail("图片不存在");
				}
				driver.getJSONObject("user").put("imagePath", image);
				return ok();
			} else if ("500001".equals(id)) {
				return statistics(me);
			} else if ("500003".equals(id)) {
				int good = 0, bad = 0, not = 0;
				for (JSONObject order : list("orders")) {
					if (me.equals(order.optString("driver")) && "6".equals(order.getString("status"))) {
						if (order.getJSONObject("evaluation").getInt("evaluationLevel") >= 3) {
							good++;
						} else {
							bad++;
						}
					} else if (me.equals(order.optString("driver")) && "5".equals(order.getString("status"))) {
						not++;
					}
				}
				return ok().put("good_evaluation_total", "" + good).put("bad_evaluation_total", "" + bad)
						.put("not_evaluation_total", "" + not);
			} else if ("700006".equals(id)) {
				JSONArray cars = new JSONArray();
				for (JSONObject car : list("cars")) {
					if (me.equals(car.getString("driver"))) {
						JSONObject copy = new JSONObject(car.toString());
						copy.remove("driver");
						cars.put(copy);
					}
				}
				return ok().put("car_list", cars);
			}
			return fail("未知的消息：" + id);
		} catch (JSONException e) {
			return fail("请求格式错误");
		}
	}

	private static JSONObject login(JSONObject req) throws JSONException {
		for (JSONObject driver : list("drivers")) {
			if (driver.getString("account").equals(req.getString("identity_value"))) {
				if (!driver.getString("pin").equals(req.getString("pin"))) {
					return fail("密码错误");
				}
				return ok().put("USEROBJECT", driver.getJSONObject("user"));
			}
		}
		return fail("用户不存在");
	}

	/** 200001: the driver's orders, 98 = to serve (2, 4), 99 = closed (5, 6, 7), newest first. */
	private static JSONObject page(String me, JSONObject req) throws JSONException {
		String wanted = "98".equals(req.getString("status")) ? "24" : "567";
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (JSONObject order : list("orders")) {
			if (me.equals(order.optString("driver")) && wanted.contains(order.getString("status"))) {
				orders.add(order);
			}
		}
		Collections.sort(orders, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("createTime").compareTo(a.optString("createTime"));
			}
		});
		int from = Math.min(req.getInt("downloads"), orders.size());
		int to = Math.min(from + req.getInt("persize"), orders.size());
		JSONArray page = new JSONArray();
		for (JSONObject order : orders.subList(from, to)) {
			page.put(client(order));
		}
		return ok().put("ORDERLIST", page).put("total", orders.size()).put("downloads", to);
	}

	/** 200009: flag 03 the service photos and evaluation of a finished order, 04 an agency order's certificates. */
	private static JSONObject orderImages(String me, JSONObject req) throws JSONException {
		JSONObject order = mine(me, req.getString("order_no"));
		if (order == null) {
			return fail("订单不存在");
		}
		if ("04".equals(req.getString("flag"))) {
			return ok().put("CERTIFICATESLIST", imageList(order.optJSONArray("certificates")));
		}
		JSONObject evaluation = order.optJSONObject("evaluation");
		return ok().put("ORDEREXTENDLIST", imageList(order.optJSONArray("photos")))
				.put("ORDEREVALUATIONOBJECT", evaluation == null ? new JSONObject() : evaluation);
	}

	private static JSONArray imageList(JSONArray ids) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			list.put(new JSONObject().put("imageId", ids.getString(i)).put("imageOriPath", ""));
		}
		return list;
	}

	private static JSONObject statistics(String me) throws JSONException {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long now = System.currentTimeMillis();
		int day = 0, week = 0, month = 0, all = 0;
		for (JSONObject order : list("orders")) {
			String status = order.getString("status");
			if (me.equals(order.optString("driver")) && ("5".equals(status) || "6".equals(status))) {
				long finished = order.getLong("finishTime");
				all++;
				day += finished >= today.getTimeInMillis() ? 1 : 0;
				week += now - finished < 7 * DAY ? 1 : 0;
				month += now - finished < 30 * DAY ? 1 : 0;
			}
		}
		return ok().put("day_order_total", day).put("recently_order_total", week).put("month_order_total", month)
				.put("all_order_total", all);
	}

	/** Moves one of the driver's orders from one status to the next. */
	private static JSONObject move(String me, String orderNo, String from, String to, Long finishTime)
			throws JSONException {
		JSONObject order = mine(me, orderNo);
		if (order == null || !from.equals(order.getString("status"))) {
			return fail("订单状态已变化，请刷新");
		}
		order.put("status", to);
		if (finishTime != null) {
			order.put("finishTime", finishTime.longValue());
		}
		return ok();
	}

	/** An order waiting for this driver: assigned to them, or open to grab and not declined by them. */
	private static boolean waitingFor(String me, JSONObject order) throws JSONException {
		if (!"1".equals(order.getString("status"))) {
			return false;
		}
		JSONArray declined = order.optJSONArray("declined");
		if (declined != null && declined.toString().contains("\"" + me + "\"")) {
			return false;
		}
		String driver = order.optString("driver");
		return me.equals(driver) || ("".equals(driver) && "1".equals(order.optString("orderPushType")));
	}

	private static JSONObject mine(String me, String orderNo) {
		JSONObject order = order(orderNo);
		return order != null && me.equals(order.optString("driver")) ? order : null;
	}

	private static JSONObject client(JSONObject order) throws JSONException {
		JSONObject copy = new JSONObject(order.toString());
		for (String key : SERVER_ONLY) {
			copy.remove(key);
		}
		return copy;
	}

	private static JSONObject driver(String userId) {
		for (JSONObject driver : list("drivers")) {
			if (driver.optJSONObject("user").optString("userId").equals(userId)) {
				return driver;
			}
		}
		return null;
	}

	private static List<JSONObject> list(String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = data.optJSONArray(key);
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	private static JSONObject ok() {
		try {
			return new JSONObject().put("res_code", "00").put("res_desc", "成功");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject fail(String desc) {
		try {
			return new JSONObject().put("res_code", "01").put("res_desc", desc);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
