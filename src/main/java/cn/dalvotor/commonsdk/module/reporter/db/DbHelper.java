/*
 * Opens the SQLite file for stored report records and, on first creation, builds the one table
 * holding each record's code, message, exception, user id and extra data, keyed by an
 * auto-increment id.
 */
package cn.dalvotor.commonsdk.module.reporter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.dalvotor.commonsdk.util.log.FLogger;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "go_data.db";
    /**
     * Raising this makes the framework call onUpgrade on an existing file instead of onCreate, so
     * the table keeps its first definition there.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_BASE_DATA = "base_data";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        FLogger.d("dalvotor_report","数据库创建...");
        StringBuilder sb = new StringBuilder();

        // IF NOT EXISTS keeps this from failing if the table is already there; column names must
        // match the keys DbUtils reads and writes.
        sb .append("CREATE TABLE  IF NOT EXISTS ")
                .append(TABLE_BASE_DATA)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("code INTEGER, ")
                .append("msg VARCHAR, ")
                .append("exception VARCHAR,  ")
                .append("user_id VARCHAR,  ")
                .append("extend VARCHAR ")
                .append(") ");

        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
