/*
 * Stores the accounts that have logged in, one row per account name, in a SQLite database of its
 * own. Each row holds the session's JSON and the time it was last saved. update writes a row and
 * marks it as the most recent, and getAllSessions rebuilds Session objects newest first. A single
 * instance on the application context is shared, and both methods are synchronized on it.
 */
package cn.dalvotor.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.dalvotor.sdk.entry.Session;
import cn.dalvotor.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录过的账号(Session)数据库, 以账号名为主键, 最近登录的排在最前
 */
public class UserDataBase extends SQLiteOpenHelper {
    private static final String DB_NAME = "dalvotor_user.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "session";
    /**
     * Shared by every caller; created with the application context when one exists, so an Activity
     * is not kept alive.
     */
    private static UserDataBase instance;

    private UserDataBase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized UserDataBase getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new UserDataBase(appContext != null ? appContext : context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is the primary key, so saving an account that is already stored overwrites its row
        // instead of adding a second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (name TEXT PRIMARY KEY, data TEXT NOT NULL, last_login INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, so every saved account is lost rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * 保存或更新账号, 并记为最近登录; session 为空或没有账号名时不保存
     */
    public synchronized void update(Session session) {
        if (session == null) {
            return;
        }
        JSONObject json = session.buildJson();
        if (json == null) {
            return;
        }
        // The account name is read from the session's own JSON under the key that getShortName
        // returns.
        String name = json.optString(session.getShortName());
        // optString turns a JSON null into the text "null", which is not empty, so isNull is
        // checked as well to keep such a row out.
        if (TextUtils.isEmpty(name) || json.isNull(session.getShortName())) {
            return;
        }
        long now = System.currentTimeMillis();
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Values are bound as arguments, not concatenated; writing now as last_login puts this
            // account first in the next getAllSessions.
            db.execSQL("INSERT OR REPLACE INTO " + TABLE + " (name, data, last_login) VALUES (?, ?, ?)",
                    new Object[]{name, json.toString(), now});
            // The in-memory session gets the new time only after the write succeeds, so it matches
            // what is stored.
            session.lastLoginTime = now;
        } catch (Exception e) {
            Logger.d("save session failed: " + e);
        }
    }

    /**
     * 全部账号, 最近登录的在前; 没有时返回空数组
     */
    public synchronized Session[] getAllSessions() {
        List<Session> sessions = new ArrayList<Session>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Sorted newest first; two rows saved in the same millisecond keep no fixed order
            // between them.
            cursor = db.rawQuery("SELECT data, last_login FROM " + TABLE + " ORDER BY last_login DESC", null);
            while (cursor.moveToNext()) {
                try {
                    Session session = new Session();
                    session.parseJson(new JSONObject(cursor.getString(0)));
                    session.lastLoginTime = cursor.getLong(1);
                    sessions.add(session);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // If the database cannot be opened or queried, the sessions read so far, possibly
            // none, are still returned.
            Logger.d("read sessions failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sessions.toArray(new Session[sessions.size()]);
    }
}
