/*
 * Turns counters kept through SpUtils into JSON strings for reporting, with a matching reset per
 * group that writes zeros back. The expected order is generate, send, then reset after a
 * successful send: resetting first loses the counts, and skipping the reset reports them again.
 * Only counters above zero appear in the output.
 */
package cn.dalvotor.sdk.util;

import android.content.Context;

import cn.dalvotor.commonsdk.util.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计日志: 由本地计数生成上报内容, 上报成功后清零.
 * 登录注册步骤 log2_1..log2_8; 浮标与菜单点击 log_<位置>_<是否有红点>(0 浮标, 1-8 菜单, 9 广告);
 * 个人中心页面打开 menu_log_<页面>(0 热点, 1 礼包, 2 攻略, 3 账号)
 */
public class LogUtil {
    /**
     * Login steps are numbered from 1, so their loops run 1 to 8, while float positions and menu
     * pages start at 0.
     */
    private static final int LOGIN_REGISTER_STEPS = 8;
    private static final int FLOAT_VIEW_POSITIONS = 10;
    private static final int MENU_PAGES = 4;

    /**
     * 个人中心页面打开次数加一
     */
    public static void setMenulog(Context context, int page) {
        // Read-modify-write of one counter: page 2 with a stored 4 becomes 5 under key menu_log_2.
        String key = "menu_log_" + page;
        SpUtils.setIntValue(context, key, SpUtils.getIntValue(context, key) + 1);
    }

    /**
     * 个人中心页面统计, 没有数据时返回 ""
     */
    public static String getMenuLog(Context context) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < MENU_PAGES; i++) {
                int count = SpUtils.getIntValue(context, "menu_log_" + i);
                if (count > 0) {
                    json.put(String.valueOf(i), count);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns "" rather than "{}" when every counter is zero; only page 1 at 3 gives {"1":3}.
        return json.length() == 0 ? "" : json.toString();
    }

    public static void resetMenulog(Context context) {
        for (int i = 0; i < MENU_PAGES; i++) {
            SpUtils.setIntValue(context, "menu_log_" + i, 0);
        }
    }

    /**
     * 浮标和菜单点击统计, 键为 "<位置>_<是否有红点>"; 没有点击时只有首次上报返回内容(first=1), 否则返回 ""
     */
    public static String generateFloatViewLog(boolean firstSend, Context context) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < FLOAT_VIEW_POSITIONS; i++) {
                for (int dot = 0; dot <= 1; dot++) {
                    // Each position has two counters, suffixes _0 and _1; e.g. log_3_1 = 2 becomes
                    // "3_1":2.
                    int count = SpUtils.getIntValue(context, "log_" + i + "_" + dot);
                    if (count > 0) {
                        json.put(i + "_" + dot, count);
                    }
                }
            }
            // With no clicks the first report still goes out as {"first":1}, while later empty
            // reports return ""; with clicks, first is 1 or 0 as passed.
            if (json.length() == 0 && !firstSend) {
                return "";
            }
            json.put("first", firstSend ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static void resetFloatViewLog(Context context) {
        for (int i = 0; i < FLOAT_VIEW_POSITIONS; i++) {
            SpUtils.setIntValue(context, "log_" + i + "_0", 0);
            SpUtils.setIntValue(context, "log_" + i + "_1", 0);
        }
    }

    /**
     * 登录注册步骤统计, 没有数据时返回 ""
     */
    public static String generateLoginRegisterLog(Context context) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 1; i <= LOGIN_REGISTER_STEPS; i++) {
                int count = SpUtils.getIntValue(context, "log2_" + i);
                if (count > 0) {
                    json.put(String.valueOf(i), count);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.length() == 0 ? "" : json.toString();
    }

    public static void resetLoginRegisterLog(Context context) {
        for (int i = 1; i <= LOGIN_REGISTER_STEPS; i++) {
            SpUtils.setIntValue(context, "log2_" + i, 0);
        }
    }
}
