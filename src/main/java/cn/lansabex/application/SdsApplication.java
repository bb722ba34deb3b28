/*
 * At process start, records the application instance and the screen size in static fields, then
 * opens the database and creates one table per stored model class. Other code reads these through
 * the static getters, so the values are set only after onCreate runs and are never updated
 * afterwards, for example on rotation.
 */
package cn.lansabex.application;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import cn.lansabex.mode.CarInfo;
import cn.lansabex.mode.NotifactionOrder;
import cn.lansabex.mode.OfflineNotice;
import cn.lansabex.mode.PushMessage;
import cn.lansabex.mode.UserInfo;
import cn.lansabex.tools.SQLTools;

/**
 * 应用入口：屏幕尺寸、全局上下文，并打开 app.db 建好各表
 */
public class SdsApplication extends Application {

	private static SdsApplication application;
	private static int screenWidth;
	private static int screenHeight;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		SQLTools sqlTools = SQLTools.getInstance();
		// The database is opened before any table is created.
		sqlTools.createDB(this);
		// UserInfo 自带 userId 字段，所以用不带 userId 列的建表
		sqlTools.creatTabNO_id(this, UserInfo.class);
		// These tables come from creatTab, so per the note above each row carries a userId column,
		// which per-user reads such as MessageActivity's select use.
		sqlTools.creatTab(this, OfflineNotice.class);
		sqlTools.creatTab(this, CarInfo.class);
		sqlTools.creatTab(this, NotifactionOrder.class);
		sqlTools.creatTab(this, PushMessage.class);
	}

	public static Context getContext() {
		return application;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}
}
