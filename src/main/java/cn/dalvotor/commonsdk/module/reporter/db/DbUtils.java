/*
 * Keeps one shared instance that writes report records to the local table, reads them all back and
 * deletes them by row id. init must run with a Context before the first getInstance, because the
 * constructor builds the DbHelper from that stored context. Each data method is synchronized,
 * opens the database and closes it before returning; exceptions are only logged.
 */
package cn.dalvotor.commonsdk.module.reporter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.dalvotor.commonsdk.module.reporter.report.ReportInfo;
import cn.dalvotor.commonsdk.util.log.FLogger;

import java.util.ArrayList;
import java.util.List;

public class DbUtils {

	private DbHelper helper;
	private static Context mContext;
	public static void init(Context context) {
		// The application context is kept so the static field does not hold an Activity.
		mContext = context.getApplicationContext();
	}
	/**
	 * volatile lets the double-checked lock below publish a fully built instance to other threads.
	 */
	private volatile static DbUtils instance = null;

	private DbUtils() {
		if (helper == null) {
			helper = new DbHelper(mContext);
		}
	}

	public static DbUtils getInstance() {
		if (instance == null) {
			synchronized (DbUtils.class) {
				// Rechecked under the lock so two threads that both saw null build only one
				// instance.
				if (instance == null) {
					instance = new DbUtils();
				}
			}
		}

		return instance;
	}

	/**
	 * 插入数据库
	 */
	public synchronized void insertReportData(ReportInfo event) {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("user_id", event.getUser_id());
			values.put("code", event.getCode());
			values.put("msg", event.getMsg());
			values.put("exception", event.getException());
			values.put("extend", event.getExtend());
			FLogger.i("dalvotor_report","DbUtils  -> 上报信息失败  存入数据库 " + values.toString());
			// _id is left out so SQLite assigns the next id, which delete later matches on.
			db.insert(DbHelper.TABLE_BASE_DATA, null, values);
			db.close();
		} catch (Exception e) { 
			FLogger.Ex("dalvotor_report",e);
		}
	}

	/**
	 * 查询所有的失败上报数据
	 */
	public synchronized List<ReportInfo> queryReportInfo() {
		try {
			// Stays null when the table has no rows, so callers get null both for an empty table
			// and for an error.
			List<ReportInfo> list = null;
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(DbHelper.TABLE_BASE_DATA, null, null, null,
					null, null, null);			
			if (cursor.moveToFirst()) {
				list = new ArrayList<ReportInfo>();
				do {
					ReportInfo info = new ReportInfo();
					info.set_id(Integer.valueOf(cursor.getString(cursor.getColumnIndex("_id"))));					
					info.setCode(cursor.getInt(cursor.getColumnIndex("code")));
					info.setException(cursor.getString(cursor.getColumnIndex("exception")));
					info.setExtend(cursor.getString(cursor.getColumnIndex("extend")));
					info.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
					info.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
					list.add(info);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
			FLogger.w("dalvotor_report","DbUtils  -> queryReportInfo:" + (list == null ? 0:list.size()));
			return list;
		} catch (Exception e) {
			FLogger.Ex("dalvotor_report",e);
			return null;
		}
	}

	public synchronized void delete(String tabName, int id) {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// The id becomes the placeholder argument, e.g. 7 gives "7"; if no row matches,
			// nothing is deleted.
			db.delete(tabName, "_id=?", new String[]{""+id});
			db.close();
			FLogger.e("dalvotor_report","DbUtils  -> delete:" +tabName +" id:"+id);
		} catch (Exception e) {
			FLogger.Ex("dalvotor_report",e);
		}
	}

}
