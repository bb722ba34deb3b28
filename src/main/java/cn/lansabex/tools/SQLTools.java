/*
 * Maps plain Java classes onto SQLite tables by reflection: a class's simple name becomes the
 * table name, and its declared fields other than serialVersionUID become columns beside an
 * autoincrement _id and, in most layouts, a userId column. The creat methods build CREATE TABLE
 * statements, record them in sqlList and open or use the shared database through
 * MySQLiteOpenHelper. The insert, update and select methods move values between rows and objects
 * by calling each field's get, is or set method, found by a case-insensitive name match. The
 * single shared instance keeps field names and type names in two parallel lists, which getFT or a
 * creat method refills on each call. Because of that, setValues and the row loops work on the
 * class handled last, and most queries and deletes are scoped by userId.
 */
package cn.lansabex.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * SQLite的封装工具
 */

public class SQLTools {
	/**
	 * Holds the one instance that getInstance hands out.
	 */
	private static SQLTools sqlTools;
	/**
	 * Set by creatSql and createDB; creatTab and creatTabNO_id run their statements on it, so one
	 * of those two must have been called first.
	 */
	private SQLiteDatabase database;
	private MySQLiteOpenHelper mySQLiteOpenHelper;
	/**
	 * fieldName and typeList are parallel: entry i of each describes the same field, and every
	 * reader indexes both with the same i. They are cleared and refilled per call rather than kept
	 * per class.
	 */
	private ArrayList<String> fieldName = new ArrayList<String>();// 字段名
	private ArrayList<String> typeList = new ArrayList<String>();// 字段类型
	/**
	 * Table name from the class last passed to a creat method; the insert, update and select
	 * methods compute their own local name instead.
	 */
	private String simpleName;// 表名
	/**
	 * Every CREATE TABLE statement built so far, in build order; createDB passes the whole list to
	 * the helper for app.db.
	 */
	private ArrayList<String> sqlList = new ArrayList<String>();// 执行的SQl语句的集合
	
	/**
	 * Creates the instance on first use and returns that same one afterwards, so all callers share
	 * the lists and database below.
	 */
	public static SQLTools getInstance(){
		if (sqlTools == null) {
			sqlTools = new SQLTools();
		}
		return sqlTools;
	}
	/**
	 * 
	 * 功能描述：根据Class<T> 创建SQL语句并打开以类名命名的数据库
	 * 返回值：数据库
	 * @param context 上下文
	 * @param class1   泛指T
	 * @return
	 */
	public <T> SQLiteDatabase creatSql(Context context, Class<T> class1) {
		// The shared lists may hold the fields of an earlier call.
		fieldName.clear();
		typeList.clear();
		try {
			// newInstance needs a public no-argument constructor; if it or any reflection step
			// throws, the trace is printed and null is returned without opening a database.
			T t = class1.newInstance();//初始化传入的类
			Class<?> class11 = t.getClass();//反射获取类
			simpleName = class11.getSimpleName();//获取类名
			// getDeclaredFields lists this class's own fields only, not inherited ones, and
			// includes private and static fields; the JVM does not promise declaration order, so
			// column order follows whatever order it returns.
			Field[] field = class11.getDeclaredFields(); //反射获取属性
			// 把属性名和属性类型添加到集合中
			for (int i = 0; i < field.length; i++) {  
				String name = field[i].getName();//获取属性名
				Class<?> type = field[i].getType();//反映类类型
				// This local simpleName shadows the field only inside the loop, so the table name
				// set above is the one the CREATE statement uses.
				String simpleName = type.getSimpleName();//获取属性类型
				// Only serialVersionUID is skipped; any other static field still becomes a column.
				if (!name.equals("serialVersionUID")) {
					fieldName.add(name);
					typeList.add(simpleName);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// 把获取到的字段名和字段类型作为参数组成SQLite创建表的语句
		if (fieldName.size() >= 0 && typeList.size() >= 0) {
			
			// Worked example for a class User with fields String name, int age, boolean vip: the
			// loop yields "...userId VARCHAR(50),name VARCHAR(100),age int,vip VARCHAR(100)," and
			// trimming the last comma then adding ")" closes the column list.
			String sql = "CREATE TABLE if not exists " + simpleName + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"userId VARCHAR(50)," ;
			for (int i = 0; i < fieldName.size(); i++) {
				sql = sql + fieldName.get(i);
				//把SQL的java类型转换成数据库的字段类型
				sql = type(sql, typeList.get(i));
				
			}
			// Each type() call leaves a trailing comma, so the last one is cut; with no fields the
			// comma after userId VARCHAR(50) is the one cut, which still gives a valid statement.
			int lastIndexOf = sql.lastIndexOf(",");// 找出最后一个,的位置
			sql = sql.substring(0, lastIndexOf);// 截取到最后一個,的前面
			sql = sql + ")";/// 加上)
			
			
			// The database file is named after the class, e.g. User.db, and is opened at version 1
			// together with the statement built here.
			mySQLiteOpenHelper = new MySQLiteOpenHelper(context, simpleName+".db", null, 1,
					sql);
			// This is what sets the shared database that creatTab and creatTabNO_id later run on.
			database = mySQLiteOpenHelper.getReadableDatabase();
			// Recorded as well, so a later createDB receives this statement too.
			sqlList.add(sql);
			return database;
		}
		return null;
	}
	
	

	/**
	 * 
	 * 功能描述：根据Class<T> 创建表语句,如存在就不创建
	 * @param context 上下文
	 * @param class1   泛指T
	 */
	public <T> void creatTab(Context context, Class<T> class1) {
		fieldName.clear();
		typeList.clear();
		try {
			T t = class1.newInstance();//初始化传入的类
			Class<?> class11 = t.getClass();//反射获取类
			simpleName = class11.getSimpleName();//获取类名
			// Returns early, leaving sqlList unchanged, when sqlite_master already lists a table
			// of this name; the lookup needs database to be open.
			if (isTableExists(simpleName)) {
				return;
			}
			Field[] field = class11.getDeclaredFields(); 
			for (int i = 0; i < field.length; i++) {  
				String name = field[i].getName();
				Class<?> type = field[i].getType();
				String simpleName = type.getSimpleName();
				if (!name.equals("serialVersionUID")) {
					fieldName.add(name);
					typeList.add(simpleName);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same column layout as creatSql, but the statement runs on the already open shared
		// database instead of opening a file named after the class.
		if (fieldName.size() >= 0 && typeList.size() >= 0) {
			/// 把获取到的字段名和字段类型作为参数组成SQLite创建表的语句
			String sql = "CREATE TABLE if not exists " + simpleName + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"userId VARCHAR(50)," ;
			for (int i = 0; i < fieldName.size(); i++) {
				sql = sql + fieldName.get(i);
				
				//把SQL的java类型转换成数据库的字段类型
				sql = type(sql, typeList.get(i));
				
			}
			int lastIndexOf = sql.lastIndexOf(",");// 找出最后一个,的位置
			sql = sql.substring(0, lastIndexOf);// 截取到最后一個,的前面
			sql = sql + ")";/// 加上)
			
			// Recorded before it runs, so a later createDB passes it on as well.
			sqlList.add(sql);
			database.execSQL(sql);
			return ;
		}
		
	}
	
	
	
	/**
	 * 
	 * 功能描述：根据Class<T> 创建没有userId列的表语句,如存在就不创建
	 * @param context 上下文
	 * @param class1   泛指T
	 */
	public <T> void creatTabNO_id(Context context, Class<T> class1) {
		fieldName.clear();
		typeList.clear();
		try {
			T t = class1.newInstance();//初始化传入的类
			Class<?> class11 = t.getClass();//反射获取类
			simpleName = class11.getSimpleName();//获取类名
			if (isTableExists(simpleName)) {
				return;
			}
			Field[] field = class11.getDeclaredFields(); //获取属性
			for (int i = 0; i < field.length; i++) {  
				String name = field[i].getName();
				Class<?> type = field[i].getType();
				String simpleName = type.getSimpleName();
				if (!name.equals("serialVersionUID")) {
					fieldName.add(name);
					typeList.add(simpleName);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fieldName.size() >= 0 && typeList.size() >= 0) {
			/// 把获取到的字段名和字段类型作为参数组成SQLite创建表的语句
			String sql = "CREATE TABLE if not exists " + simpleName + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," ;
			for (int i = 0; i < fieldName.size(); i++) {
				sql = sql + fieldName.get(i);
				
				//把SQL的java类型转换成数据库的字段类型
				sql = type(sql, typeList.get(i));
				
			}
			// With no fields, the comma after the _id definition is the one removed.
			int lastIndexOf = sql.lastIndexOf(",");// 找出最后一个,的位置
			sql = sql.substring(0, lastIndexOf);// 截取到最后一個,的前面
			sql = sql + ")";/// 加上)
			
			sqlList.add(sql);
			database.execSQL(sql);
			return ;
		}
		
	}
	
	
	
	/**
	 * 描述：判断数据表是否存在
	 * @param tableName ：表名
	 * @return true 表存在
	 */
	private boolean isTableExists(String tableName) {  
	    // sqlite_master is SQLite's catalog of tables and indexes; getCount > 0 below means any
	    // catalog entry with this tbl_name counts as the table existing.
	    Cursor cursor= database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '"+tableName+"'", null); 
	    if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;  
	}
	
	
	/**
	 * 
	 * 功能描述：用已收集的建表语句打开app.db
	 * @param context  上下文
	 */
	public void createDB(Context context){
		// Replaces the shared helper and database, so later creatTab and creatTabNO_id calls run
		// on app.db rather than on a per-class file.
		mySQLiteOpenHelper = new MySQLiteOpenHelper(context, "app.db", null, 1,
				sqlList);
		database = mySQLiteOpenHelper.getReadableDatabase();
	}
	
	/**
	 * Returns whichever database creatSql or createDB opened last, or null before either has run.
	 */
	public SQLiteDatabase getDB(){
	return database;
	}
	
	/**
	 * 
	 * 功能描述：	  java类型与数据库中字段类型的转换
	 * @param sql
	 * @param type
	 * @return
	 */
	public static String type(String sql,String type){
		if ("String".equalsIgnoreCase(type)) {
			sql = sql + " VARCHAR(100),";
		}else if ("int".equalsIgnoreCase(type)) {
			sql = sql + " int,";
		}else  if ("double".equalsIgnoreCase(type)) {
			sql = sql + " double,";
		}else if ("boolean".equalsIgnoreCase(type)) {
			// boolean is kept as text, matching setValues, which writes the text true or false,
			// and the select methods, which parse it back.
			sql = sql + " VARCHAR(100),";
		}else {
			// Other types are not stored, but their column still ends where the next one starts.
			sql = sql + " VARCHAR(100),";
		}
		return sql;
	}

	
	
	/**
	 * 
	 * 功能描述：插入一条数据
	 * @param object 
	 * @param userid
	 * @param mDb 把新数据插入到table中
	 */
	public <T> void insertObject(Object object,String userid, SQLiteDatabase mDb) {
		// Inserts one row into the table named after the object's runtime class, holding each
		// field value read through its getter plus userId; a null mDb returns without writing.
		if (mDb == null) {
			return;
		}
		// Refills the shared lists from the object's class, so index i below lines up with what
		// setValues reads.
		getFT(object.getClass());
		Class<? extends Object> class1 = object.getClass();
		String simpleName = class1.getSimpleName();
		ContentValues values = new ContentValues();

		try {
			// 获得方法数组，如getId,setId,setArr(Arr)
			Method[] m = object.getClass().getMethods();
			// 表的字段的长度
			for (int i = 0; i < fieldName.size(); i++) {
				String method = null;
				// boolean类型的属性的取值方法是is开头，不同与其他属性
				if (typeList.get(i).equalsIgnoreCase("boolean")) {
					// Getter names are built from the raw field name and matched ignoring case, so
					// field vip finds isVip and field age finds getAge; the first public method
					// with that name is used.
					method = "is" + fieldName.get(i);
				} else {
					method = "get" + fieldName.get(i);
				}
				
				for (Method method2 : m) {

					// 判断方法数组中的方法名是否与get属性一致，如果一致就执行
					if (method.equalsIgnoreCase(method2.getName())) {
						

						try {
							// A getter that throws skips only that column; the row is still
							// inserted with the values gathered so far.
							setValues(object, values, i, method2);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
						

						break;
					}

				}

			}

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Put last, so it overrides any userId field the class itself has, since ContentValues
		// keeps one value per key.
		values.put("userId", userid);
		// insert returns the new row id or -1 on error; the result is not used here.
		mDb.insert(simpleName, null, values);
	}
	
	
	
	
	/**
	 * 
	 * 功能描述：批量插入数据
	 * @param object 
	 * @param userid
	 * @param mDb 把新数据插入到table中
	 */
	public <T> void insert(ArrayList<T> object,String userid, SQLiteDatabase mDb) {
		// Inserts each element as insertObject does, one insert call per element; the list must be
		// non-empty, because get(0) is read below.
		if (mDb == null) {
			return;
		}
		// Field lists come from the first element's class only, while each row's table name comes
		// from its own class, so the list is expected to hold a single class.
		getFT(object.get(0).getClass());
		for (int j = 0; j < object.size(); j++) {
			T object2 = object.get(j);
			Class<? extends Object> class1 = object2.getClass();
			String simpleName = class1.getSimpleName();
			ContentValues values = new ContentValues();

			try {
				// 获得方法数组，如getId,setId,setArr(Arr)
				Method[] m = class1.getMethods();
				// 表的字段的长度
				for (int i = 0; i < fieldName.size(); i++) {
					String method = null;
					// boolean类型的属性的取值方法是is开头，不同与其他属性
					if (typeList.get(i).equalsIgnoreCase("boolean")) {
						method = "is" + fieldName.get(i);
					} else {
						method = "get" + fieldName.get(i);
					}

					
					for (Method method2 : m) {

						// 判断方法数组中的方法名是否与get属性一致，如果一致就执行
						if (method.equalsIgnoreCase(method2.getName())) {
							

							try {
								setValues(object2, values, i, method2);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
							

							break;
						}

					}

				}

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			values.put("userId", userid);
			mDb.insert(simpleName, null, values);
		}
	}

	
	
	/**
	 * 
	 * 功能描述：更新数据
	 * @param object 
	 * @param userid
	 * @param mDb
	 */
	public <T> void updataObject(Object object,String userid,SQLiteDatabase mDb) {

		// Writes the object's getter values over every row whose userId equals userid; userId is
		// put back with the same value it is filtered on.
		if (mDb == null) {
			return;
		}
		getFT(object.getClass());
		Class<? extends Object> class1 = object.getClass();
		String simpleName = class1.getSimpleName();
		ContentValues values = new ContentValues();

		try {
			// 获得方法数组，如getId,setId,setArr(Arr)
			Method[] m = object.getClass().getMethods();
			// 表的字段的长度
			for (int i = 0; i < fieldName.size(); i++) {
				String method = null;
				// boolean类型的属性的取值方法是is开头，不同与其他属性
				if (typeList.get(i).equalsIgnoreCase("boolean")) {
					method = "is" + fieldName.get(i);
				} else {
					method = "get" + fieldName.get(i);
				}
				
				for (Method method2 : m) {

					// 判断方法数组中的方法名是否与get属性一致，如果一致就执行
					if (method.equalsIgnoreCase(method2.getName())) {
						

						try {
							setValues(object, values, i, method2);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
						

						break;
					}

				}

			}

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		values.put("userId", userid);
		// One object overwrites all matching rows, so with several rows per user they all end up
		// the same apart from _id.
		mDb.update(simpleName, values, "userId=?", new String[] {userid});
	}
	
	
	
	/**
	 * 
	 * 功能描述：获取属性，和类型
	 * @param class1
	 */
	public <T> void getFT(Class<T> class1){
		// Same field scan as the creat methods but without instantiating the class, so it also
		// works for classes lacking a no-argument constructor.
		fieldName.clear();
		typeList.clear();
		Field[] field = class1.getDeclaredFields(); 
		for (int i = 0; i < field.length; i++) {  
			String name = field[i].getName();
			Class<?> type = field[i].getType();
			String simpleName = type.getSimpleName();
			if (!name.equals("serialVersionUID")) {
				fieldName.add(name);
				typeList.add(simpleName);
			}
			
		}
	}
	

	/**
	 * 
	 * 功能描述：给PUT放入数据
	 * @param object
	 * @param values
	 * @param i
	 * @param method2
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public void setValues(Object object,ContentValues values,int i,Method method2)
			throws IllegalAccessException, InvocationTargetException {
		// Uses typeList entry i to pick the cast for method2's result and puts it under field name
		// i; the four types shown are the only ones handled, so any other field puts nothing and
		// its column stays NULL on insert or keeps its old value on update.
		if (typeList.get(i).equalsIgnoreCase("String")) {
			String invoke = (String) method2.invoke(object);
			values.put(fieldName.get(i), invoke);
		} else if (typeList.get(i).equalsIgnoreCase("int")) {
			// invoke returns boxed values, which are unboxed here for int and double.
			int invoke = (Integer) method2.invoke(object);
			values.put(fieldName.get(i), invoke);
		} else if (typeList.get(i).equalsIgnoreCase("double")) {
			double invoke = (Double) method2.invoke(object);
			values.put(fieldName.get(i), invoke);
		} else if (typeList.get(i).equalsIgnoreCase("boolean")) {
			Boolean invoke = (Boolean) method2.invoke(object);
			// Stored as the text true or false; a null Boolean goes through String.valueOf(Object)
			// and becomes the text null.
			values.put(fieldName.get(i), String.valueOf(invoke));
		}
		
	
	}
	
	
	/**
	 * 
	 * 功能描述：查询数据库
	 * @param class1
	 * @param userid
	 * @param mDb
	 * @return
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public <T> ArrayList<T> select(Class<T> class1,String userid,SQLiteDatabase mDb) throws InstantiationException, IllegalAccessException{

		// Builds one new instance per row whose userId equals userid, filling fields through their
		// setters; returns null when mDb is null and an empty list when nothing matches.
		if (mDb == null) {
			return null;
		}
		T t = class1.newInstance();
		Class<? extends Object> class2 = t.getClass();
		ArrayList<T> arrayList = new ArrayList<T>();
		// A null column array selects all columns; no ORDER BY is given, so row order is whatever
		// SQLite returns.
		Cursor query = mDb.query(class2.getSimpleName(), null, "userId=?", new String[]{userid}, null, null, null);
		String method = null;
		Method[] method2 = class2.getMethods();
		// The lists only need to be refilled before the row loop reads them.
		getFT(class2);
		// moveToFirst is false on an empty cursor, so the body never runs and the list stays
		// empty.
		for (boolean moveToFirst = query.moveToFirst(); moveToFirst; moveToFirst = query.moveToNext()) {
			Object newInstance = class2.newInstance();
			for (int i = 0; i < fieldName.size(); i++) {
				// A field added after the table was made has no column to read.
				if (query.getColumnIndex(fieldName.get(i)) < 0) {
					continue;
				}
				// Setter lookup mirrors the getter lookup: field age finds setAge ignoring case.
				method = "set" + fieldName.get(i);

				for (Method method3 : method2) {

					// 判断方法数组中的方法名是否与set属性一致，如果一致就执行
					if (method.equalsIgnoreCase(method3.getName())) {
						try {
							if (typeList.get(i).equalsIgnoreCase("String")) {

								String string = query.getString(query
										.getColumnIndex(fieldName.get(i)));

								method3.invoke(newInstance, string);

							} else if (typeList.get(i).equalsIgnoreCase("int")) {
								Integer integer = query.getInt(query
										.getColumnIndex(fieldName.get(i)));
								method3.invoke(newInstance, integer);

							} else if (typeList.get(i).equalsIgnoreCase(
									"double")) {
								Double double1 = query.getDouble(query
										.getColumnIndex(fieldName.get(i)));

								method3.invoke(newInstance, double1);

							}

							else if (typeList.get(i).equalsIgnoreCase(
									"boolean")) {

								String string = query.getString(query
										.getColumnIndex(fieldName.get(i)));
								// parseBoolean gives true only for the text true in any case, so a
								// stored null, or the text null, reads back as false.
								boolean parseBoolean = Boolean
										.parseBoolean(string);
								method3.invoke(newInstance, parseBoolean);
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}

						break;
					}

				}
			}
			// This cast holds because class2 is the runtime class of an instance created from
			// class1.
			arrayList.add((T) newInstance);
		}
		query.close();
		return arrayList;
	}
	
	
	/**模糊查询
	 * 	 * 功能描述：查询数据库
	 * @param class1
	 * @param column 模糊匹配的列
	 * @param mDb
	 * @param columnValue 模糊匹配的值
	 * @param userid
	 * @return
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public <T> ArrayList<T> fuzzyQuery(Class<T> class1,String column,SQLiteDatabase mDb,String columnValue,String userid) throws InstantiationException, IllegalAccessException{

		// Like select, but adds column LIKE '%columnValue%', so the value may appear anywhere in
		// the text; column is spliced into the SQL and must name a real column, while columnValue
		// and userid are bound.
		if (mDb == null) {
			return null;
		}
		T t = class1.newInstance();
		Class<? extends Object> class2 = t.getClass();
		ArrayList<T> arrayList = new ArrayList<T>();
		// Example: column name with columnValue an becomes name like '%an%', matching Anna and
		// Dan, since SQLite LIKE ignores ASCII case; any % or _ inside columnValue also acts as a
		// wildcard. The lowercase userid still reaches userId because SQLite column names ignore
		// case.
		Cursor query = mDb.query(class2.getSimpleName(), null, column+"  like ? and userid=?", new String[]{"%"+columnValue+"%", userid}, null, null, null);
		String method = null;
		Method[] method2 = class2.getMethods();
		getFT(class2);
		for (boolean moveToFirst = query.moveToFirst(); moveToFirst; moveToFirst = query.moveToNext()) {
			Object newInstance = class2.newInstance();
			for (int i = 0; i < fieldName.size(); i++) {
				// Fields lacking a column in the result keep their constructor defaults.
				if (query.getColumnIndex(fieldName.get(i)) < 0) {
					continue;
				}
				method = "set" + fieldName.get(i);

				for (Method method3 : method2) {

					// 判断方法数组中的方法名是否与set属性一致，如果一致就执行
					if (method.equalsIgnoreCase(method3.getName())) {
						try {
							if (typeList.get(i).equalsIgnoreCase("String")) {

								String string = query.getString(query
										.getColumnIndex(fieldName.get(i)));

								method3.invoke(newInstance, string);

							} else if (typeList.get(i).equalsIgnoreCase("int")) {
								Integer integer = query.getInt(query
										.getColumnIndex(fieldName.get(i)));
								method3.invoke(newInstance, integer);

							} else if (typeList.get(i).equalsIgnoreCase(
									"double")) {
								Double double1 = query.getDouble(query
										.getColumnIndex(fieldName.get(i)));

								method3.invoke(newInstance, double1);

							}

							else if (typeList.get(i).equalsIgnoreCase(
									"boolean")) {

								String string = query.getString(query
										.getColumnIndex(fieldName.get(i)));
								boolean parseBoolean = Boolean
										.parseBoolean(string);
								method3.invoke(newInstance, parseBoolean);
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}

						break;
					}

				}
			}
			arrayList.add((T) newInstance);
		}
		query.close();
		return arrayList;
	}
	
	/**
	 * 
	 * 功能描述：查询一條最新數據，没有数据时返回空对象
	 * @param class1
	 * @param userid
	 * @param mDb
	 * @return
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public <T> T selectObject(Class<T> class1,String userid,SQLiteDatabase mDb) throws InstantiationException, IllegalAccessException{

		// Returns one instance filled from the last row the cursor yields for userid; with no
		// matching row the fresh instance comes back with constructor defaults, so null is
		// returned only when mDb is null.
		if (mDb == null) {
			return null;
		}
		T t = class1.newInstance();
		Class<? extends Object> class2 = t.getClass();
		Cursor query = mDb.query(class2.getSimpleName(), null, "userId=?", new String[]{userid}, null, null, null);
		String method = null;
		Method[] method2 = class2.getMethods();
		getFT(class2);
		
		// Starting from the last row, moveToNext is false on the first step, so the loop body runs
		// at most once; "latest" means last in an unordered result, since no ORDER BY is given.
		boolean moveToLast = query.moveToLast();
		Object newInstance = class2.newInstance();
		for (; moveToLast; moveToLast = query.moveToNext()) {
			for (int i = 0; i < fieldName.size(); i++) {
				if (query.getColumnIndex(fieldName.get(i)) < 0) {
					continue;
				}
				method = "set" + fieldName.get(i);

				for (Method method3 : method2) {

					// 判断方法数组中的方法名是否与set属性一致，如果一致就执行
					if (method.equalsIgnoreCase(method3.getName())) {
						try {
							if (typeList.get(i).equalsIgnoreCase("String")) {

								String string = query.getString(query
										.getColumnIndex(fieldName.get(i)));

								method3.invoke(newInstance, string);

							} else if (typeList.get(i).equalsIgnoreCase("int")) {
								Integer integer = query.getInt(query
										.getColumnIndex(fieldName.get(i)));
								method3.invoke(newInstance, integer);

							} else if (typeList.get(i).equalsIgnoreCase(
									"double")) {
								Double double1 = query.getDouble(query
										.getColumnIndex(fieldName.get(i)));

								method3.invoke(newInstance, double1);

							}

							else if (typeList.get(i).equalsIgnoreCase(
									"boolean")) {

								String string = query.getString(query
										.getColumnIndex(fieldName.get(i)));
								boolean parseBoolean = Boolean
										.parseBoolean(string);
								method3.invoke(newInstance, parseBoolean);
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}

						break;
					}

				}
			}
		}
		query.close();
		return (T) newInstance;
	}
	
	
	
	
	
	
	/**
	 * 
	 * 功能描述：按指定列的值查询一條最新數據，没有数据时返回空对象
	 * @param class1
	 * @param userid
	 * @param mDb
	 * @param field 指定列
	 * @param where 指定值
	 * @return
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public <T> T selectNotifaction(Class<T> class1,String userid,SQLiteDatabase mDb,String field ,String where) throws InstantiationException, IllegalAccessException{

		// Same single-row read as selectObject, narrowed by field=where as well; field is spliced
		// into the SQL as a column name, while where and userid are bound as arguments.
		if (mDb == null) {
			return null;
		}
		T t = class1.newInstance();
		Class<? extends Object> class2 = t.getClass();
		Cursor query = mDb.query(class2.getSimpleName(), null, field+"=? and userId=?", new String[]{where,userid}, null, null, null);
		String method = null;
		Method[] method2 = class2.getMethods();
		getFT(class2);
		
		boolean moveToLast = query.moveToLast();
		Object newInstance = class2.newInstance();
		for (; moveToLast; moveToLast = query.moveToNext()) {
			for (int i = 0; i < fieldName.size(); i++) {
				if (query.getColumnIndex(fieldName.get(i)) < 0) {
					continue;
				}
				method = "set" + fieldName.get(i);

				for (Method method3 : method2) {

					// 判断方法数组中的方法名是否与set属性一致，如果一致就执行
					if (method.equalsIgnoreCase(method3.getName())) {
						try {
							if (typeList.get(i).equalsIgnoreCase("String")) {

								String string = query.getString(query
										.getColumnIndex(fieldName.get(i)));

								method3.invoke(newInstance, string);

							} else if (typeList.get(i).equalsIgnoreCase("int")) {
								Integer integer = query.getInt(query
										.getColumnIndex(fieldName.get(i)));
								method3.invoke(newInstance, integer);

							} else if (typeList.get(i).equalsIgnoreCase(
									"double")) {
								Double double1 = query.getDouble(query
										.getColumnIndex(fieldName.get(i)));

								method3.invoke(newInstance, double1);

							}

							else if (typeList.get(i).equalsIgnoreCase(
									"boolean")) {

								String string = query.getString(query
										.getColumnIndex(fieldName.get(i)));
								boolean parseBoolean = Boolean
										.parseBoolean(string);
								method3.invoke(newInstance, parseBoolean);
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}

						break;
					}

				}
			}
		}
		query.close();
		return (T) newInstance;
	}
	
	
	
	
	/**
	 * 功能描述：判断数据库是否存在这一条数据
	 * @param class1
	 * @param userid
	 * @param mDb
	 * @return
	 */
	public <T> boolean isPresence(Class<T> class1,String userid,SQLiteDatabase mDb){

		// True when at least one row carries this userId; a failure to instantiate class1 is
		// printed and reported as false.
		if (mDb == null) {
			return false;
		}
		try {
			T t = class1.newInstance();
			Class<? extends Object> class2 = t.getClass();
			Cursor query = mDb.query(class2.getSimpleName(), null, "userId=?", new String[]{userid}, null, null, null);
			if (query.getCount() > 0) {
				query.close();
				return true;
			}
			query.close();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	
	/**
	 * 
	 * 功能描述：判断指定列为指定值的数据是否存在
	 * @param object
	 * @param column 指定列
	 * @param value 指定值
	 * @param userid
	 * @param mDb
	 * @return
	 */
	public boolean isItem(Object object,String column,String value,String userid,SQLiteDatabase mDb){

		if (mDb == null) {
			return false;
		}
			// The object serves only to name the table through its class; column is spliced into
			// the SQL while value and userid are bound.
			Class<? extends Object> class2 = object.getClass();
			Cursor query = mDb.query(class2.getSimpleName(), null,  column+"=? and userId=?", new String[]{value,userid}, null, null, null);
			if (query.getCount() > 0) {
				query.close();
				return true;
			}else {
				query.close();
			}
		return false;
	}
	
	
	
	
	/**
	 * 
	 * 功能描述：通过column   where的值删除数据  并且userid也删除，userid不能重复才能删除
	 * @param object  
	 * @param column  where column=?
	 * @param where 删除的值
	 * @param userid  where userid=?  并且userid也删除，userid不能重复才能删除
	 * @param mDb
	 * @return 总是false
	 */
	public boolean delete(Object object,String column,String where,String userid,SQLiteDatabase mDb){
		// Removes rows matching both column=where and userId; the count of removed rows returned
		// by mDb.delete is not passed on.
		if (mDb == null) {
			return false;
		}
		Class<? extends Object> class2 = object.getClass();
		mDb.delete(class2.getSimpleName(), column+"=? and userId=?", new String[]{where,userid});
		return false;
	}
	
	
	
	/**
	 * 
	 * 功能描述：删除指定userid的数据
	 * @param object  
	 * @param userid  where userid=?
	 * @param mDb
	 * @return 总是false
	 */
	public boolean deleteData(Object object,String userid,SQLiteDatabase mDb){
		// Removes every row of this user from the table named after the object's class.
		if (mDb == null) {
			return false;
		}
		Class<? extends Object> class2 = object.getClass();
		mDb.delete(class2.getSimpleName(), "userId=?", new String[]{userid});
		return false;
	}
	
	
	/**
	 * 
	 * 功能描述：清空表中指定userid的数据
	 * @param class1
	 * @param mDb
	 * @param userid
	 */
	public <T> void clearTab(Class<T> class1,SQLiteDatabase mDb,String userid){
		// Like deleteData, but it takes the class instead of an instance, so class1 needs a
		// no-argument constructor; an instantiation failure is printed and nothing is deleted.
		try {
			T t = class1.newInstance();
			Class<? extends Object> class2 = t.getClass();
			String simpleName2 = class2.getSimpleName();
			mDb.delete(simpleName2, "userId=?", new String[]{userid});;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 
	 * 功能描述：清空   指定值
	 * @param column  where column=?
	 * @param where 删除的值
	 * @param userid  where userId=?
	 */
	public <T> void clearTab(Class<T> class1,SQLiteDatabase mDb,String column,String where,String userid){
		// Narrows the delete to rows where column equals where for this user; column is spliced
		// into the SQL as a column name.
		try {
			T t = class1.newInstance();
			Class<? extends Object> class2 = t.getClass();
			String simpleName2 = class2.getSimpleName();
			mDb.delete(simpleName2, column+"=? and userId=?", new String[]{where,userid});;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 
	 * 功能描述：表中数据超过5条就清空表，否则只删除指定userid的数据
	 * @param class1类型
	 * @param mDb
	 * @param userid
	 */
	public <T> void clearUserInfo(Class<T> class1,SQLiteDatabase mDb,String userid){
		try {
			T t = class1.newInstance();
			Class<? extends Object> class2 = t.getClass();
			String simpleName2 = class2.getSimpleName();
			// The count covers every user's rows, not just userid's.
			Cursor query = mDb.query(simpleName2, null, null, null, null, null, null);
			int count = query.getCount();
			query.close();
			// Example: 6 rows in total gives count 6 > 5, so every row is deleted; with 5 rows
			// only this user's rows are removed.
			if (count > 5) {
				// A null where clause makes delete remove all rows of the table.
				mDb.delete(simpleName2, null, null);
			}else {
				mDb.delete(simpleName2, "userId=?", new String[]{userid});;
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 功能描述：截断表			
	 * @param class1类型
	 * @param mDb
	 */
	public <T> void Truncate(Class<T> class1,SQLiteDatabase mDb){
		try {
			T t = class1.newInstance();
			Class<? extends Object> class2 = t.getClass();
			String simpleName2 = class2.getSimpleName();
			// Removes all rows but keeps the table; with AUTOINCREMENT, SQLite keeps the highest
			// _id in sqlite_sequence, so new rows continue numbering after the old ones.
			mDb.delete(simpleName2, null, null);
			
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
	}
}
