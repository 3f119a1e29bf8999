package cn.dalvotor.commonsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalvotor.commonsdk.entry.CommonSdkClientConfigInfo;
import cn.dalvotor.commonsdk.httpdns.ApiClient;
import cn.dalvotor.commonsdk.module.reco.FloatReManager;
import cn.dalvotor.commonsdk.module.reporter.report.CommonReporter;

import com.dalvotor.gameclient.GameApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import example.common.CommonSdkExampleActivity;
import stub.device.Device;
import stub.server.StubServer;

/**
 * The common SDK's tests drive the example game screen (example/) as a player does: a connected
 * phone and the server stand-in, the screen after SDK init, taps, and the server's log.
 */
final class Game {

    /** A new process for each test: the app's Application after the SDK's singletons of the last test are gone. */
    public static class FreshProcess extends GameApplication {
        /**
         * Every step comes before super.attachBaseContext, so the application's own set-up already
         * sees this test's server URL and none of the last test's singletons.
         */
        @Override
        protected void attachBaseContext(Context base) {
            System.setProperty("dalvotor.server", StubServer.start());
            endProcess();
            try {
                // As in the app, the game's MainActivity is loaded on the main thread: its static Handler binds to
                // the loading thread, and the SDK's init (noticeWeiDuan) would otherwise load it on its worker.
                Class.forName("com.dalvotor.gameclient.MainActivity", true, getClass().getClassLoader());
            } catch (ClassNotFoundException e) {
                // Wraps the checked exception: a missing MainActivity is a broken test set-up, not
                // a test failure.
                throw new IllegalStateException(e);
            }
            super.attachBaseContext(base);
        }
    }

    /** Drops the SDK's singletons that hold the last process's context and state (also after each test, for the next). */
    static void endProcess() {
        // Each row gives a class name, then the static fields to null. A row with several fields
        // resets each of them.
        String[][] singletons = {
                {"cn.dalvotor.commonsdk.CommonSdkManger", "sdkManagerImpl", "instance"},
                {"cn.dalvotor.commonsdk.module.dex.impl.DexUtils", "commonSdkManger"},
                {"cn.dalvotor.commonsdk.httpdns.ApiClient", "instance"},
                {"cn.dalvotor.commonsdk.entry.CommonSdkClientConfigInfo", "commonSdkClientConfigInfo"},
                {"cn.dalvotor.commonsdk.entry.CommonBackLoginInfo", "instance"},
                {"cn.dalvotor.commonsdk.module.advert.AdvertSdkObserverImpl", "advertImpl"},
                {"cn.dalvotor.commonsdk.module.advert.impl.AdvertOrderManager", "orderManager", "timer"},
                {"cn.dalvotor.commonsdk.module.advert.report.LoginTimeLogManager", "manager"},
                {"cn.dalvotor.commonsdk.module.initactive.impl.InitActiveSdkManager", "initSdkManager"},
                {"cn.dalvotor.commonsdk.module.reporter.report.CommonReporter", "instance"},
                {"cn.dalvotor.commonsdk.module.reporter.db.DbUtils", "instance"},
                {"cn.dalvotor.commonsdk.module.reco.FloatReManager", "layoutParams", "floatAdView"},
                {"cn.dalvotor.commonsdk.module.reco.GoDownloadManager", "mActivity", "instance"},
                {"cn.dalvotor.commonsdk.module.floatview.FloatWindowManager", "logoWindow", "logoWindowParams",
                        "mWindowManager"},
        };
        for (String[] s : singletons) {
            for (int i = 1; i < s.length; i++) {
                // Loads the class by name through the test's class loader, so the fields reset are
                // those of the classes the SDK runs with.
                ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Game.class.getClassLoader(), s[0]), s[i], null);
            }
        }
        // isShow is set to false rather than null, because a null cannot be stored in a primitive
        // field.
        ReflectionHelpers.setStaticField(FloatReManager.class, "isShow", false);
        CommonReporter.FLAG = false;
    }

    final ActivityController<CommonSdkExampleActivity> controller;
    final CommonSdkExampleActivity activity;
    /**
     * Server lines drained but not yet matched. They wait here for a later awaitServer call.
     */
    final List<String> log = new ArrayList<>();

    /** Connected Wi-Fi as the device gives it, then the example screen and its SDK init (server init). */
    Game() throws Exception {
        this(true);
    }

    /** The example screen started online (as above) or offline, where the SDK's server init fails. */
    Game(boolean online) throws Exception {
        // The network state is set before the HTTP client is made and the screen starts, so the
        // SDK's init already sees it.
        network(online);
        // A worker of the last test may have made the HTTP client and settings again with its old context after the
        // reset: they are made here with this process's application first.
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
        ReflectionHelpers.setStaticField(CommonSdkClientConfigInfo.class, "commonSdkClientConfigInfo", null);
        // Made with the application before the activity's setup, so the SDK's first use finds this
        // process's instance.
        ApiClient.getInstance(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(CommonSdkExampleActivity.class).setup();
        activity = controller.get();
        // Online, this waits for the init request and closes the notice it brings, so later taps
        // and getLatestDialog see the game screen. Offline, it waits for nothing.
        if (online) {
            awaitServer("/sdk/init");
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss(); // the init notice
        }
    }

    static void network(boolean on) {
        if (on) {
            Device.connectWifi(RuntimeEnvironment.getApplication());
        } else {
            // A null active network is how the SDK sees the phone as offline.
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
    }

    /** Logs in with a new channel account through the channel's sign-in dialog. */
    Game login() throws Exception {
        tap("登录");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) signIn.findViewById(android.R.id.edit)).setText("p" + System.nanoTime());
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result line starts with "登录: 0" once login has succeeded.
        await(() -> result().startsWith("登录: 0"));
        return this;
    }

    void tap(String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) {
            fail("nothing to tap: " + text);
        }
        // The idle after the click runs the main-looper work the tap posted before the caller
        // checks anything.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for an exact text match; the first hit in child order wins, and null
     * means nothing matched.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    static View findDescribed(View v, String description) {
        // String.valueOf turns a missing description into "null", so a search for "null" matches
        // the first view that has no description.
        if (description.equals(String.valueOf(v.getContentDescription()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = findDescribed(((ViewGroup) v).getChildAt(i), description);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** What the example screen shows as the last result. */
    String result() {
        // Relies on the example layout: content, then a scroll view, then its first child, whose
        // first child is the result TextView. Any other shape throws a ClassCastException.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    /** Waits for the server to have answered a request containing the text; returns that line. */
    String awaitServer(String text) throws Exception {
        return awaitServer(20, text);
    }

    /**
     * Lines from earlier calls stay in log. The first matching line is removed, so each server
     * line answers only one wait.
     */
    String awaitServer(int seconds, String text) throws Exception {
        String[] hit = new String[1];
        await(seconds, () -> {
            log.addAll(StubServer.drainLog());
            for (String line : log) {
                if (hit[0] == null && line.contains(text)) {
                    hit[0] = line;
                }
            }
            return hit[0] != null;
        });
        // The fail in await throws before this line, so a null hit never gets this far.
        log.remove(hit[0]);
        return hit[0];
    }

    /** Waits up to 20 s (a shared, busy machine) for the condition while the main looper runs. */
    static void await(Callable<Boolean> done) throws Exception {
        await(20, done);
    }

    static void await(int seconds, Callable<Boolean> done) throws Exception {
        // Runs 50 polls per second of 20 ms each; for example, 20 s gives 1000 polls. Idle and
        // check time add to that, so the real wait is longer.
        for (int i = 0; i < seconds * 50; i++) {
            // The main looper runs before each check, so results the SDK posts to it can become
            // visible.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
