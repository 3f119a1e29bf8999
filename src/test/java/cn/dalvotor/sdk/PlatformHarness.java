package cn.dalvotor.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.api.LoginCallBack;
import cn.dalvotor.sdk.db.UserDataBase;
import cn.dalvotor.sdk.entry.GowaninitInfo;
import cn.dalvotor.sdk.util.ResIdManger;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.device.Device;
import stub.server.StubServer;

/**
 * The platform SDK's tests share this: the server stand-in, a phone with Wi-Fi and storage, a game
 * screen that calls SdkCenterManger as the example does, and the SDK screens it opens.
 */
final class PlatformHarness {
    /** The SMS code the server sends in tests (platform.sms_code). */
    static final String CODE = "246810";

    final Activity game;
    /** What the game's LoginCallBack got: "code uid msg". */
    final List<String> logins = new ArrayList<>();
    final LoginCallBack loginCallBack = (code, uid, ts, sign, msg) -> logins.add(code + " " + uid + " " + msg);
    /** The SDK activity on top. */
    Activity screen;

    PlatformHarness() {
        // The server address is set before anything of the SDK runs, as a system property.
        System.setProperty("dalvotor.server", StubServer.start());
        clearSettings();
        // Set after clearSettings, which would drop it.
        System.setProperty("platform.sms_code", CODE);
        newProcess();
        // The database opened by an earlier test is closed and forgotten, so the next getInstance
        // opens it afresh for this application.
        UserDataBase db = ReflectionHelpers.getStaticField(UserDataBase.class, "instance");
        if (db != null) {
            db.close();
            ReflectionHelpers.setStaticField(UserDataBase.class, "instance", null);
        }
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The SSID in quotes, as Android reports it.
        shadowOf(wifi).setExtraInfo("\"test-wifi\"");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // The SDK saves its init config (INIT.DAT) on the external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Drops what was logged so far, so a test's log starts with its own requests.
        StubServer.drainLog();
    }

    /** Drops the server settings a test set (platform.*), so later tests see data.json's. */
    static void clearSettings() {
        for (String key : new String[]{"sms_code", "reg_ui_cfg", "login_real_name_cfg"}) {
            System.clearProperty("platform." + key);
        }
    }

    /** Forgets what the SDK holds in memory, as a new start of the game would. */
    void newProcess() {
        for (String field : new String[]{"initResult", "mSession", "loginCallBack", "commonCallBack"}) {
            ReflectionHelpers.setStaticField(DalvotorService.class, field, null);
        }
        DalvotorService.isInit = false;
        DalvotorService.isLogin = false;
        ReflectionHelpers.setStaticField(SdkCenterManger.class, "instance", null);
        // A null client makes ApiClient build a new one, with nothing kept from before.
        ReflectionHelpers.setStaticField(ApiClient.class, "appClient", null);
    }

    void init() {
        SdkCenterManger.getInstance().init(game, new GowaninitInfo("1001", "1", false, false), (code, msg) -> { });
        // isInit alone is not enough; the init must also have been answered with code 0.
        waitFor(() -> DalvotorService.isInit && DalvotorService.initResult.getCode() == 0);
    }

    Activity login() {
        SdkCenterManger.getInstance().showloginView(game, loginCallBack);
        return follow();
    }

    Activity relogin() {
        SdkCenterManger.getInstance().showReloginView(game, loginCallBack);
        return follow();
    }

    /** Builds the activity the SDK started last and makes it the screen. */
    @SuppressWarnings("unchecked")
    Activity follow() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("an activity was started", intent != null);
        try {
            // Loaded by the name in the intent, so any SDK screen can be followed.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            screen = Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return screen;
    }

    View view(String id) {
        return screen.findViewById(ResIdManger.getResId(screen, "id", id));
    }

    void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    void tap(String id) {
        view(id).performClick();
        idle();
    }

    /** Taps a view of the dialog shown last (e.g. a TipsDialog's dalvotor_dialog_action). */
    void tapDialog(String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResIdManger.getResId(screen, "id", id)).performClick();
        idle();
    }

    /** Waits (at most 8 s) until the toast shown last reads {@code text}. */
    void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs up an account with the SDK's own account register screen and returns its uid. */
    String registerAccount(String name, String password) {
        login();
        tap("dalvotor_login_account_fast_register");
        type("dalvotor_register_account_username", name);
        type("dalvotor_register_account_password", password);
        tap("dalvotor_register_acceptAgreement");
        tap("dalvotor_register_account_register");
        waitFor(() -> !logins.isEmpty());
        // The uid is the second field of "code uid msg": "0 123 登录成功" gives "123".
        return logins.get(logins.size() - 1).split(" ")[1];
    }

    /** Signs up a phone with the phone register screen (code from the server). */
    void registerPhone(String phone) {
        login();
        tap("dalvotor_login_account_phone_login");
        tap("dalvotor_login_phone_phone_register");
        type("dalvotor_register_phone_number", phone);
        tap("dalvotor_register_phone_get_code");
        waitToast("验证码发送成功, 请注意查收");
        type("dalvotor_register_phone_code", CODE);
        tap("dalvotor_register_acceptAgreement");
        // Counted before the tap, since the login list may already hold earlier logins.
        int before = logins.size();
        tap("dalvotor_register_phone_register");
        waitFor(() -> logins.size() > before);
    }

    /** Runs the main looper and the SDK's own looper threads until the condition holds (at most 8 s). */
    void waitFor(BooleanSupplier condition) {
        // The condition is checked before each sleep, so one that already holds returns at once
        // without idling.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Each round runs what the SDK's workers posted to the loopers in the meantime.
            idle();
        }
    }

    void idle() {
        ShadowLooper.idleMainLooper();
        Device.idleLoopers(null);
    }
}
