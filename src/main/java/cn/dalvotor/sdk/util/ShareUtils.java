/*
 * Counts click and login events in the private preferences file "log". Each name keeps three keys:
 * "is"+name as a first-time flag, name+"time" as the first event's millisecond timestamp, and
 * name+"times" as a counter. getLog reports only names in the content list that have a non-zero
 * count, and clearLog erases everything.
 */
package cn.dalvotor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtils {

    public static final String accountFloat = "账户(浮标)点击";
    public static final String serviceFloat = "客服(浮标)点击";
    public static final String giftFloat = "礼包(浮标)点击";
    public static final String BBSFloat = "论坛(浮标)点击";
    public static final String strategyFloat = "攻略(浮标)点击";

    /**
     * getLog reports only these names, so login events are counted but never returned by it.
     */
    private static String[] content = {"浮标点击", "账户(浮标)点击", "客服(浮标)点击", "礼包(浮标)点击", "论坛(浮标)点击",
            "攻略(浮标)点击", "账户(视图)点击", "客服(视图)点击", "礼包(视图)点击", "论坛(视图)点击", "攻略(视图)点击"};

    public static final String accountView = "账户(视图)点击";
    public static final String serviceView = "客服(视图)点击";
    public static final String giftFloatView = "礼包(视图)点击";
    public static final String BBSView = "论坛(视图)点击";
    public static final String strategyView = "攻略(视图)点击";

    public static final String floatClickCount = "浮标点击";

    public static final String login = "登陆";

    public static SharedPreferences getShare(Context context) {
        return context.getSharedPreferences("log", context.MODE_PRIVATE);
    }

    public static void logEvnet(Context context, String name) {
        SharedPreferences spf = getShare(context);
        // The flag defaults to true, so the first call stores the timestamp and later calls keep
        // it. For login the keys are "is"+login, login+"time" and login+"times".
        if (spf.getBoolean("is" + name, true)) {
            String time = System.currentTimeMillis() + "";
            SharedPreferences.Editor editor = spf.edit();
            editor.putBoolean("is" + name, false);
            editor.putString(name + "time", time);
            editor.commit();
        } else {
            String time = spf.getString(name + "time", "");
        }
        // The counter is committed separately, so it rises on every call, including the first.
        int acc = spf.getInt(name + "times", 0);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt(name + "times", acc + 1);
        editor.commit();
    }

    public static JSONArray getLog(Context context) {
        SharedPreferences spf = getShare(context);
        JSONArray array = new JSONArray();
        for (int i = 0; i < content.length; i++) {
            int acc = spf.getInt(content[i] + "times", 0);
            if (acc != 0) {
                JSONObject item = new JSONObject();
                try {
                    String time = spf.getString(content[i] + "time", "");
                    // Single-argument URLEncoder.encode percent-encodes the Chinese name using the
                    // platform default charset.
                    item.put("name", URLEncoder.encode(content[i]));
                    item.put("time", time);
                    item.put("acc", acc);
                    array.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    public static void clearLog(Context context) {
        SharedPreferences spf = getShare(context);
        SharedPreferences.Editor editor = spf.edit();
        // Removes every key in the file, including the first-time flags, so the next logEvnet for
        // a name records a fresh timestamp and starts its count at 1.
        editor.clear();
        editor.commit();
    }
}
