/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api), which needs the vendor's push servers.
 * Only the members this app calls, and the alias it last accepted. A push arrives as the
 * broadcast the SDK would send (ACTION_NOTIFICATION_RECEIVED / ACTION_NOTIFICATION_OPENED with the
 * EXTRA_* values below); a run or a test sends it. Notifications are cleared through the
 * NotificationManager.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static boolean connected = false;
	/** The alias the push service holds for this device, as last set. */
	public static String alias;

	/**
	 * This only sets the flag that getConnectionState reports; unlike the SDK, it starts no push
	 * service.
	 */
	public static void init(Context context) {
		connected = true;
	}

	public static boolean getConnectionState(Context context) {
		return connected;
	}

	/** Accepts the alias; the callback follows on the main thread, as the SDK's does. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		// Unlike the SDK, which can report a nonzero code on failure, this always reports 0.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JPushInterface.alias = alias;
				callback.gotResult(0, alias, tags);
			}
		});
	}

	public static void clearNotificationById(Context context, int notificationId) {
		manager(context).cancel(notificationId);
	}

	public static void clearAllNotifications(Context context) {
		manager(context).cancelAll();
	}

	private static NotificationManager manager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
