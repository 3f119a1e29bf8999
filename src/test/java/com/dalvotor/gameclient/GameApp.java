package com.dalvotor.gameclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import cn.dalvotor.commonsdk.CommonSdkManger;
import cn.dalvotor.commonsdk.httpdns.ApiClient;
import cn.dalvotor.commonsdk.module.dex.impl.DexUtils;

import com.dalvotor.commonsdk_platformsdk.components.JsBridge;
import com.zhengchong.zcgamesdk.ZCProxy;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stub.device.Device;
import stub.server.StubServer;

/**
 * Starts the app as the device does (server stand-in, connected Wi-Fi, the launcher activity) and plays the
 * page's part through the interface registered on the game's web view. Tests call Device.phoneOn/phoneOff
 * around the class (server setting, System.exit trap).
 */
final class GameApp {
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> server = new ArrayList<>();
    ActivityController<MainActivity> main;

    /** Launcher → splash → MainActivity, as far as the game screen (SDK init still running). */
    MainActivity launch(boolean online) {
        // Both logs are cleared so assertions see only this launch's calls and requests.
        ZCProxy.CALLS.clear();
        StubServer.drainLog();
        if (online) {
            Device.connectWifi(app);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // Advances the main looper 1.5 s so the splash's delayed start of MainActivity has run.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Built from the splash's own intent so whatever it passed along reaches MainActivity.
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        return main.get();
    }

    /** launch() and wait until server init is done (the channel's exit view is then available). */
    MainActivity start() {
        launch(true);
        until(() -> CommonSdkManger.getInstance().hasExitView(main.get()));
        return main.get();
    }

    /** Page login (native method 1) with the channel's sign-in, until the page gets its callback. */
    void login(String token) {
        // Native method 1 is login; the token passed here comes back to the page in the callback.
        page().commonNativeMethod("1", "{}", token);
        signIn("player1");
        until(() -> js().contains("\"callback\":\"1\""));
    }

    /** Types an account into the channel's sign-in dialog and taps 登录. */
    void signIn(String account) {
        // Waits for a showing AlertDialog with an android.R.id.edit field, i.e. the channel's
        // sign-in dialog, before typing.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.edit) != null);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(android.R.id.edit)).setText(account);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The page's bridge: the object registered on the web view as window.dalvotorWebview. */
    JsBridge page() {
        return (JsBridge) shadowOf(MainActivity.webView).getJavascriptInterface("dalvotorWebview");
    }

    /** The last JavaScript the app sent to the page. */
    String js() {
        String s = shadowOf(MainActivity.webView).getLastEvaluatedJavascript();
        return s == null ? "" : s;
    }

    Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Requests the server got so far, e.g. "POST /sdk/user/verify {…} -> code 0". */
    String server() {
        // drainLog empties the stub's log, so requests are kept here and repeated calls still see
        // earlier ones.
        server.addAll(StubServer.drainLog());
        return String.join("\n", server);
    }

    /** Lets background threads and the main looper run until ok holds (at most 10 s). */
    static void until(BooleanSupplier ok) {
        // Wall-clock limit, since background threads run in real time.
        long end = System.currentTimeMillis() + 10000;
        while (!ok.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle(100);
        }
    }

    /** Lets the main looper run until the app calls System.exit (the device's trap); fails if it does not. */
    static void untilExit() {
        try {
            // The condition never holds, so this ends only by the exit trap's SecurityException or
            // by the timeout.
            until(() -> false);
        } catch (SecurityException e) {
            // The message also pins the exit status to 0.
            assertEquals("System.exit(0)", e.getMessage());
            return;
        } catch (AssertionError e) {
            // Turns the timeout into a clearer failure.
            fail("the app did not end");
        }
    }

    static void idle(long millis) {
        try {
            // The short real sleep gives worker threads time to run; idleFor only advances the
            // looper's clock.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(millis));
    }

    /** A phone starts each launch in a new process; here the app's loaded SDK and HTTP client are dropped instead. */
    static void endProcess() {
        // Nulls the static singletons so the next launch loads the SDK and HTTP client again, as a
        // fresh process would.
        ReflectionHelpers.setStaticField(DexUtils.class, "commonSdkManger", null);
        ReflectionHelpers.setStaticField(CommonSdkManger.class, "sdkManagerImpl", null);
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
    }
}
