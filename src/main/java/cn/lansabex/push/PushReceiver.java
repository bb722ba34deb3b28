/*
 * Acts only while a user is logged in. An opened notification relaunches MainActivity with the
 * push extras. A received notification is first saved as a PushMessage for the user. If it also
 * carries extras JSON, sendType decides what happens next: "1002" or "1003" removes the stored
 * notification record and broadcasts a cancel, and any other value stores the order and an offline
 * notice and broadcasts the order to MainActivity. Both broadcasts require the JPUSH_MESSAGE
 * permission, so only receivers holding it get them.
 */
package cn.lansabex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.lansabex.activity.MapDialogActivity;
import cn.lansabex.mode.NotifactionOrder;
import cn.lansabex.mode.OfflineNotice;
import cn.lansabex.mode.PushMessage;
import cn.lansabex.tools.SQLTools;
import cn.lansabex.tools.Tools;
import cn.lansabex.yrkj.MainActivity;
import cn.lansabex.yrkj.Manifest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送通知：新订单交给首页（首页不在时留作离线通知），订单被抢或取消时清掉该单的通知并广播取消；
 * 点开通知回到首页并带上订单。每条推送都记入消息列表。
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String userId = Tools.getInstance().getUserId();
		// Every stored row is keyed by userId, so pushes that arrive while logged out are dropped
		// without being saved or opened.
		if (ExampleUtil.isEmpty(userId)) {
			return;
		}
		String alert = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
		String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			MainActivity.isNewIntent = true;
			Intent main = new Intent(context, MainActivity.class);
			main.putExtra("isPush", true);
			main.putExtra(JPushInterface.EXTRA_EXTRA, extras);
			// NEW_TASK is required because a receiver's context is not an Activity. CLEAR_TOP
			// brings an existing MainActivity to the front instead of stacking a new one.
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(main);
			return;
		}
		// Any action other than received or opened is ignored.
		if (!JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			return;
		}
		// This is 0 when the extra is absent. It is stored so that a later cancel push can clear
		// this notification.
		int notifactionId = intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0);
		SQLTools sqlTools = SQLTools.getInstance();
		PushMessage pushMessage = new PushMessage();
		pushMessage.setMessage(alert);
		// The time is when this device received the push, to the minute, not a time sent by the
		// server.
		pushMessage.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		// Saved before the extras check, so every received notification appears in
		// MessageActivity, even one without extras.
		sqlTools.insertObject(pushMessage, userId, sqlTools.getDB());
		if (ExampleUtil.isEmpty(extras)) {
			return;
		}
		try {
			JSONObject object = new JSONObject(extras);
			// optString returns "" for a missing key, so a push without sendType takes the
			// new-order branch.
			String orderNo = object.optString("orderNo");
			String sendType = object.optString("sendType");
			if ("1002".equals(sendType) || "1003".equals(sendType)) {
				// 订单被抢或被取消：清掉这单的新订单通知
				NotifactionOrder order = new NotifactionOrder();
				// No record exists if this device never received the order or already cleared it.
				// In that case only the broadcast below goes out.
				if (sqlTools.isItem(order, "orderNo", orderNo, userId, sqlTools.getDB())) {
					order = sqlTools.selectNotifaction(NotifactionOrder.class, userId, sqlTools.getDB(), "orderNo", orderNo);
					// Clears the notification using the id stored when the order arrived, not the
					// id of this cancel push.
					JPushInterface.clearNotificationById(context, order.getNotifactionId());
					sqlTools.delete(order, "orderNo", orderNo, userId, sqlTools.getDB());
				}
				Intent cancel = new Intent(MapDialogActivity.MESSAGE_CANCEL);
				cancel.putExtra(MapDialogActivity.KEY_MESSAGE, extras);
				cancel.putExtra(MapDialogActivity.KEY_ALERT, alert);
				// Sent whether or not a stored record was found.
				context.sendBroadcast(cancel, Manifest.permission.JPUSH_MESSAGE);
			} else {
				NotifactionOrder order = new NotifactionOrder();
				order.setNotifactionId(notifactionId);
				order.setOrderNo(orderNo);
				// This record lets a later "1002" or "1003" push find and clear the notification.
				sqlTools.insertObject(order, userId, sqlTools.getDB());
				// 首页收到广播后会清掉离线通知；首页不在时它留到首页下次显示
				OfflineNotice notice = new OfflineNotice();
				notice.setNotifactionId(notifactionId);
				// Stores the whole extras JSON so the home page can rebuild the order from it
				// later.
				notice.setMessage(extras);
				sqlTools.insertObject(notice, userId, sqlTools.getDB());
				Intent received = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
				received.putExtra(MainActivity.KEY_MESSAGE, alert);
				received.putExtra(MainActivity.KEY_EXTRAS, extras);
				received.putExtra(MainActivity.KEY_NOTId, notifactionId);
				context.sendBroadcast(received, Manifest.permission.JPUSH_MESSAGE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
