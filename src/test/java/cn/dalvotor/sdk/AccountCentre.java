package cn.dalvotor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.api.ApiClientAccount;
import cn.dalvotor.sdk.api.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * Drives the account centre for the tests as a user does: a fresh account registered and logged in
 * through ApiClient (as the login screens do), then 个人中心 from a game's activity; taps and
 * typing on what is shown, and the server's log for what reached it.
 */
final class AccountCentre {
    private static int seq;
    final Activity game;
    AccountActivity activity;
    final List<String> log = new ArrayList<>();

    /** A connected phone, a new logged-in account, and the game's activity. */
    AccountCentre() throws Exception {
        System.setProperty("dalvotor.server", StubServer.start());
        Constants.setCurrentBasicGameCenterUrl(false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ApiClient api = ApiClient.getInstance(game);
        network(true);
        String[] reply = new String[1];
        api.register("acc" + (System.nanoTime() % 100000) + "x" + (++seq), "pass1234", r -> reply[0] = r);
        await(() -> reply[0] != null);
        api.saveData(0, api.decryptResponseResult(reply[0]));
        DalvotorService.isLogin = true;
        StubServer.drainLog();
    }

    /** Wi-Fi on or off, for the app and the clients' kept contexts. */
    void network(boolean on) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The clients are singletons: they may keep the context of an earlier test's application.
        Field held = ApiClient.class.getDeclaredField("mContext");
        held.setAccessible(true);
        for (Context context : new Context[]{app, (Context) held.get(ApiClient.getInstance(app)), (Context) held.get(ApiClientAccount.getInstance(app))}) {
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(wifi).setExtraInfo("\"test-wifi\"");
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? wifi : null);
        }
    }

    /** A new phone number for this run. */
    static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + (++seq)) % 100000000);
    }

    /** Binds a phone to the account before 个人中心 opens (as the bind-phone view does). */
    String boundPhone() throws Exception {
        String phone = newPhone();
        ApiClientAccount api = ApiClientAccount.getInstance(game);
        String sign = new JSONObject(api.parseJsonData(api.sendCode(phone, 3))).getString("code_sign");
        assertEquals(0, new JSONObject(api.bindPhone(phone, sentCode(phone), sign, "")).getInt("code"));
        DalvotorService.mSession.mobile = phone;
        return phone;
    }

    /** 个人中心 (SdkCenterManger.showPersonView), then its user info. */
    AccountActivity open() throws Exception {
        SdkCenterManger.getInstance().showPersonView(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        activity = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        awaitServer("ac=user_info");
        return activity;
    }

    /** Waits (up to 5 s) for a condition while the main looper runs. */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits for the server to have answered a request containing the text (each line counts once). */
    String awaitServer(String text) throws Exception {
        String[] hit = new String[1];
        await(() -> {
            log.addAll(StubServer.drainLog());
            for (String line : log) {
                if (hit[0] == null && line.contains(text)) {
                    hit[0] = line;
                }
            }
            return hit[0] != null;
        });
        log.remove(hit[0]);
        for (int i = 0; i < 3; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return hit[0];
    }

    /** The code the server sent to a phone (its log line "send_code: 验证码 N 已发送到 phone"). */
    String sentCode(String phone) throws Exception {
        Matcher m = Pattern.compile("验证码 (\\d+) 已发送到 " + phone).matcher(awaitServer("已发送到 " + phone));
        assertNotNull(m.find() ? m.group(1) : null);
        return m.group(1);
    }

    /**
     * The phone views send a code on a thread of their own (Looper.prepare, then a countdown that a
     * success ends within a second); waits until those threads are over, so none outlives the test.
     */
    static void awaitCodeThreads() throws Exception {
        await(() -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().startsWith("cn.dalvotor.sdk.ui.BindPhoneView$")
                            || frame.getClassName().startsWith("cn.dalvotor.sdk.ui.PasswordAmendView$")) {
                        return false;
                    }
                }
            }
            return true;
        });
    }

    View id(String name) {
        View v = find(name);
        assertNotNull(name, v);
        return v;
    }

    void type(String idName, String text) {
        ((EditText) id(idName)).setText(text);
    }

    /** Clicks the shown view with this id name or text (a dialog first), or its clickable parent. */
    void tap(String key) {
        View v = id(key);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    View find(String key) {
        Dialog d = ShadowDialog.getLatestDialog();
        View hit = d != null && d.isShowing() ? find(d.getWindow().getDecorView(), key) : null;
        return hit != null ? hit : find(activity.getWindow().getDecorView(), key);
    }

    private static View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        String name = null;
        try {
            name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
        } catch (RuntimeException e) {
            // an id made in code
        }
        if (key.equals(name) || v instanceof TextView && key.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), key);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** A finger drags across the view: up scrolls a list on, down pulls it from its top. */
    void swipe(View v, boolean up) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        float dy = Math.max(v.getHeight() * 0.4f, 200f) * (up ? -1 : 1);
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(String idName) {
        return ((TextView) id(idName)).getText().toString();
    }

    /** The title of the hint dialog shown last. */
    String dialogTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? ((TextView) find(d.getWindow().getDecorView(), "tv_title")).getText().toString() : null;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
