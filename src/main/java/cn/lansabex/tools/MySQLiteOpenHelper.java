/*
 * Runs every collected CREATE statement the first time the database file is created. Later
 * openings run nothing, and onUpgrade is empty, so raising the version does not create tables
 * added after the file exists.
 */
package cn.lansabex.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 建库时执行 SQLTools 收集到的建表语句
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	private ArrayList<String> createSqls = new ArrayList<String>();

	public MySQLiteOpenHelper(Context context, String name, CursorFactory factory, int version, String createSql) {
		super(context, name, factory, version);
		createSqls.add(createSql);
	}

	public MySQLiteOpenHelper(Context context, String name, CursorFactory factory, int version,
			ArrayList<String> createSqls) {
		super(context, name, factory, version);
		this.createSqls.addAll(createSqls);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The statements run in list order inside the helper's creation transaction, so one
		// failing statement aborts the whole creation.
		for (String sql : createSqls) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
