/*
 * Runs the app under Robolectric as a scripted phone session. phoneOn sets the server property and
 * the exit trap before the app starts. run then handles each steps line in three stages: step acts
 * on the screen, settle runs the loopers and the activity stack, and report prints the windows and
 * the collected events. The stack, the windows list and the events list are shared by every step.
 * Any failure, crash or exit ends the run with an AssertionError.
 */
package stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import stub.server.StubServer;

/**
 * Stands in for the phone: runs the app in Robolectric the way a phone would, driven by a steps file
 * ({@code mvn -q -Pdevice test -Dsteps=steps.txt}, see the README). It starts the server stand-in and points
 * {@code dalvotor.server} at it, gives the phone a connected Wi-Fi network, traps System.exit, then runs the
 * steps (start, tap, type, back, swipe, drag, link, js, wait, shot) and prints what the phone shows after each one.
 * It draws with Robolectric's native graphics, so a shot shows text too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Web.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    /** The package of the phone's downloads provider, which runs DownloadManager's requests. */
    private static final String DOWNLOADS = "com.android.providers.downloads";
    private static volatile Integer exitStatus;
    private static final List<String> crashes = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> webEvents = Collections.synchronizedList(new ArrayList<>());
    /** Log tags of the outside SDKs' stand-ins (stubs/sdk): what the app hands them is shown as "sdk …". */
    private static final List<String> OUTSIDE_SDKS = Arrays.asList("AppLog", "GDTAction", "Tracking", "TalkingDataAppCpa");

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<ActivityController<? extends Activity>, Intent> startIntents = new IdentityHashMap<>();
    private final List<String> events = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    private int toastsSeen;
    private int logsSeen;
    private Handler bridge;
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Runs before the app's Application is made, so the app sees the server stand-in from its first line. */
    @BeforeClass
    public static void phoneOn() {
        System.setProperty("dalvotor.server", StubServer.start());
        // Unlike a phone, where System.exit ends the process, checkExit records the status and
        // throws ExitTrap. The app's code after the call is skipped by that exception, and run
        // stops the steps after reporting. Every other permission check is let through.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) { }
            @Override public void checkPermission(Permission p, Object context) { }
            @Override public void checkExit(int status) {
                exitStatus = status;
                throw new ExitTrap(status);
            }
        });
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (!(rootCause(e) instanceof ExitTrap)) {
                crashes.add("thread " + t.getName() + ": " + stackOf(e));
            }
        });
    }

    @AfterClass
    public static void phoneOff() {
        System.setSecurityManager(null);
    }

    /** The phone's connected Wi-Fi, on the application's ConnectivityManager (tests starting the app use it too). */
    public static void connectWifi(Application app) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow has no type name: BaseClient makes no HTTP client without the extra info (the SSID)
        shadowOf(wifi).setExtraInfo("\"device-wifi\"");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's shared storage
    }

    /** The phone's downloads provider, installed and enabled: DownloadManager takes requests (see runDownloads). */
    public static void installDownloads(Application app) {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = DOWNLOADS;
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = DOWNLOADS;
        shadowOf(app.getPackageManager()).installPackage(downloads);
        app.getPackageManager().setApplicationEnabledSetting(DOWNLOADS, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
    }

    /**
     * The download manager's work: each request enqueued with DownloadManager and not run yet is fetched from its URL
     * to its destination, marked successful (failed on an HTTP or network error), and ACTION_DOWNLOAD_COMPLETE is
     * broadcast with its id. Returns a line per download. Also for tests.
     */
    public static List<String> runDownloads(Application app) {
        // Unlike the system's downloads provider, which works in the background, requests are
        // fetched only when this method is called: from a wait step here, or from a test. A
        // request's status goes from 0 straight to successful or failed, with no pending or
        // running state in between.
        Map<Long, DownloadManager.Request> queue;
        synchronized (ShadowDownloadManager.class) {
            queue = new LinkedHashMap<>(ReflectionHelpers.<Map<Long, DownloadManager.Request>>getStaticField(
                    ShadowDownloadManager.class, "requestMap"));
        }
        List<String> out = new ArrayList<>();
        for (Map.Entry<Long, DownloadManager.Request> e : queue.entrySet()) {
            ShadowDownloadManager.ShadowRequest r = Shadow.extract(e.getValue());
            if (r.getStatus() != 0) {
                continue; // run before
            }
            File to = new File(r.getDestination().getPath());
            String result;
            try {
                java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(r.getUri().toString()).openConnection();
                if (c.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + c.getResponseCode());
                }
                to.getParentFile().mkdirs();
                try (InputStream in = c.getInputStream()) {
                    Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                r.setTotalSize(to.length());
                r.setBytesSoFar(to.length());
                r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                result = to.length() + " bytes";
            } catch (IOException ex) {
                r.setStatus(DownloadManager.STATUS_FAILED);
                result = "failed: " + ex.getMessage();
            }
            out.add("download: " + r.getUri() + " -> " + to + " (" + result + ")");
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) e.getKey()));
        }
        return out;
    }

    @Test
    public void run() throws Exception {
        String file = System.getProperty("steps", "steps.txt");
        List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        connectWifi(RuntimeEnvironment.getApplication());
        installDownloads(RuntimeEnvironment.getApplication());
        HandlerThread javaBridge = new HandlerThread("JavaBridge");
        javaBridge.start();
        bridge = new Handler(javaBridge.getLooper());
        System.out.println("device: server " + System.getProperty("dalvotor.server") + ", Wi-Fi on, steps " + file);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("\n> " + line);
            try {
                step(line);
                settle();
            } catch (Throwable e) {
                if (!(rootCause(e) instanceof ExitTrap)) {
                    crashes.add(stackOf(e));
                }
            }
            report();
            if (exitStatus != null || !crashes.isEmpty()) {
                if (exitStatus != null) {
                    System.out.println("== the app called System.exit(" + exitStatus + "): the process has ended");
                }
                for (String c : crashes) {
                    failures.add("line " + (i + 1) + ": the app crashed");
                    System.out.println("!! the app crashed: " + c);
                }
                if (i + 1 < lines.size()) {
                    System.out.println("== steps after line " + (i + 1) + " not run");
                }
                break;
            }
        }
        if (!failures.isEmpty()) {
            throw new AssertionError("device: " + String.join("; ", failures));
        }
    }

    private void step(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1].trim() : "";
        switch (w[0]) {
            case "start":
                Intent intent = arg.isEmpty()
                        ? RuntimeEnvironment.getApplication().getPackageManager()
                                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                        : new Intent().setClassName(RuntimeEnvironment.getApplication(), arg);
                if (intent == null) {
                    // Unlike a phone, which would report that no activity was found, a missing
                    // launcher only adds a failure line; no exception reaches the app.
                    fail("the manifest names no launcher activity");
                } else {
                    launch(intent);
                }
                break;
            case "tap":
                tap(arg);
                break;
            case "type":
                String[] t = arg.split("\\s+", 2);
                View field = find(t[0]);
                if (field instanceof EditText) {
                    // The text is set whole with setText rather than typed through an input
                    // method's connection. TextWatchers therefore see one replacement of the whole
                    // text, not one change per character as with a phone keyboard.
                    field.requestFocus();
                    ((EditText) field).setText(t.length > 1 ? t[1] : "");
                } else {
                    fail("no text field " + t[0]);
                }
                break;
            case "back":
                back();
                break;
            case "swipe":
                String[] sw = arg.split("\\s+");
                swipe(sw[0], sw.length > 1 ? sw[1] : "up");
                break;
            case "drag":
                String[] d = arg.split("\\s+");
                if (d.length == 3 && d[1].matches("-?\\d+") && d[2].matches("-?\\d+")) {
                    drag(d[0], Integer.parseInt(d[1]), Integer.parseInt(d[2]));
                } else {
                    fail("drag needs a view and dx dy: " + line);
                }
                break;
            case "link":
                link(arg);
                break;
            case "allow":
            case "deny":
                answer(w[0].equals("allow"));
                break;
            case "js":
                js(words(arg));
                break;
            case "wait":
                if (!arg.matches("\\d+(\\.\\d+)?")) {
                    fail("wait needs seconds: " + line);
                    break;
                }
                long end = SystemClock.uptimeMillis() + (long) (Double.parseDouble(arg) * 1000);
                while (SystemClock.uptimeMillis() < end && exitStatus == null && crashes.isEmpty()) {
                    Thread.sleep(50);
                    events.addAll(runDownloads(RuntimeEnvironment.getApplication()));
                    ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
                    idleWorkers();
                    follow();
                }
                break;
            case "shot":
                shot(arg.isEmpty() ? "shot" : arg);
                break;
            default:
                fail("unknown step: " + line);
        }
    }

    private void fail(String why) {
        failures.add(why);
        System.out.println("!! " + why);
    }

    // ---- activities ----

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        String name = component != null ? component.getClassName() : null;
        Class<?> cls = null;
        try {
            cls = name == null ? null : Class.forName(name, false, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            // not an activity of this app
        }
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            return; // the system's permission dialog: shown by report(), answered by allow / deny
        }
        // Unlike a phone, an intent for an activity outside this app's class loader is only
        // recorded as an event and nothing opens. A permission-request intent opens nothing
        // either, until allow or deny answers it.
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            // Intent's own text hides a content URI's path: the data is shown in full beside it
            events.add("started outside the app: " + intent + (intent.getData() != null ? " data " + intent.getData() : ""));
            return;
        }
        events.add("started: " + name);
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        stack.add(Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup());
        startIntents.put(stack.get(stack.size() - 1), intent);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (stack.size() > 1) {
                stack.remove(0).stop().destroy();
            }
        } else if (below != null) {
            below.stop();
        }
    }

    /** Builds the activities the app started and closes the ones it finished. */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            launch(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            events.add("finished: " + c.get().getClass().getName());
            if (wasTop) {
                c.pause();
                if (!stack.isEmpty()) {
                    deliverResult(c, stack.get(stack.size() - 1));
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
            c.stop().destroy();
        }
    }

    /** An activity started for a result hands its result to the one below, as the system does on finish. */
    private void deliverResult(ActivityController<? extends Activity> finished, ActivityController<? extends Activity> below) {
        Intent started = startIntents.remove(finished);
        if (started == null) {
            return;
        }
        ShadowActivity done = shadowOf(finished.get());
        try {
            Object request = ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                    "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, started));
            if ((int) ReflectionHelpers.getField(request, "requestCode") < 0) {
                return; // a plain startActivity
            }
            shadowOf(below.get()).receiveResult(started, done.getResultCode(), done.getResultIntent());
            events.add("result " + done.getResultCode() + " to " + below.get().getClass().getName());
        } catch (RuntimeException e) {
            // not started for a result
        }
    }

    private void settle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.shadowMainLooper().idle();
            idleWorkers();
            follow();
        }
    }

    /** Lets the app's own looper threads (e.g. a HandlerThread that shows a dialog) run what is due, as a phone's would. */
    private void idleWorkers() {
        idleLoopers(bridge.getLooper());
    }

    private static final Map<Looper, Future<?>> IDLING = Collections.synchronizedMap(new IdentityHashMap<>());

    /**
     * Runs what is due on every looper thread but the main one and {@code skip}. A looper still busy with an earlier
     * turn is not asked again, and the caller waits at most 200 ms for each, so a busy thread never stalls the phone.
     */
    public static void idleLoopers(Looper skip) {
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if (l == Looper.getMainLooper() || l == skip || !l.getThread().isAlive()) {
                continue;
            }
            Future<?> turn = IDLING.get(l);
            if (turn == null || turn.isDone()) {
                FutureTask<Void> task = new FutureTask<>(() -> shadowOf(l).idle(), null);
                Thread idler = new Thread(task, "device-idler");
                idler.setDaemon(true);
                idler.start();
                IDLING.put(l, task);
                turn = task;
            }
            try {
                turn.get(200, TimeUnit.MILLISECONDS);
            } catch (TimeoutException | InterruptedException | ExecutionException e) {
                // busy, or a looper that quit meanwhile
            }
        }
    }

    // ---- windows ----

    /** The showing windows, bottom first: the top activity's, then dialogs, popups and other windows over it. */
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getVisibility() != View.VISIBLE || !root.isAttachedToWindow()) {
                continue;
            }
            boolean hidden = false;
            for (ActivityController<? extends Activity> c : stack) {
                hidden |= c.get() != top() && c.get().getWindow().peekDecorView() == root;
            }
            if (!hidden) {
                out.add(root);
            }
        }
        return out;
    }

    /** The top window that takes keys: floating windows marked not focusable (a float logo) are passed over. */
    private View focused() {
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            ViewGroup.LayoutParams lp = ws.get(i).getLayoutParams();
            if (!(lp instanceof WindowManager.LayoutParams)
                    || (((WindowManager.LayoutParams) lp).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return ws.get(i);
            }
        }
        return null;
    }

    private Dialog dialogOf(View root) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && d.getWindow().peekDecorView() == root) {
                return d;
            }
        }
        return null;
    }

    private String kind(View root) {
        Activity top = top();
        if (top != null && top.getWindow().peekDecorView() == root) {
            return "activity " + top.getClass().getSimpleName();
        }
        Dialog d = dialogOf(root);
        if (d != null) {
            return "dialog " + d.getClass().getName();
        }
        if (root.getClass().getName().contains("Popup")) {
            return "popup";
        }
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        return "window " + root.getClass().getSimpleName() + (lp instanceof android.view.WindowManager.LayoutParams
                ? " at " + ((android.view.WindowManager.LayoutParams) lp).x + "," + ((android.view.WindowManager.LayoutParams) lp).y : "");
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Finds a shown view by id entry name, visible text, a field's hint or a content description, top window first. */
    private View find(String key) {
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            View hit = find(ws.get(i), key);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    private View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (key.equals(idName(v)) || key.equals(v.getClass().getSimpleName()) || v instanceof TextView && (key.equals(((TextView) v).getText().toString().trim())
                || v instanceof EditText && key.equals(String.valueOf(((EditText) v).getHint())))
                || v.getContentDescription() != null && key.equals(v.getContentDescription().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = find(g.getChildAt(i), key);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private void tap(String key) {
        View hit = find(key);
        if (hit == null) {
            fail("nothing to tap: " + key);
            return;
        }
        // A tap calls performClick on the nearest ancestor with a click listener or
        // CompoundButton, or performItemClick on an AdapterView, without any touch events.
        // OnTouchListeners and touch feedback that a finger would trigger on a phone do not run;
        // drag with 0 0 gives a real touch instead.
        for (View v = hit; v != null; ) {
            ViewParent p = v.getParent();
            if (v.hasOnClickListeners() || v instanceof CompoundButton) {
                v.performClick();
                return;
            }
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            v = p instanceof View ? (View) p : null;
        }
        hit.performClick();
    }

    /** swipe <view> up|down: a finger drags across the view (up scrolls a list on, down pulls it from its top). */
    private void swipe(String key, String direction) {
        View hit = find(key);
        if (hit == null || !direction.matches("up|down")) {
            fail("nothing to swipe " + direction + ": " + key);
            return;
        }
        int[] at = new int[2];
        hit.getLocationInWindow(at);
        float x = at[0] + hit.getWidth() / 2f;
        float y = at[1] + hit.getHeight() / 2f;
        float dy = Math.max(hit.getHeight() * 0.4f, 200f) * (direction.equals("up") ? -1 : 1);
        long t = SystemClock.uptimeMillis();
        View root = hit.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** drag <view> dx dy: a finger goes down on the view, moves by dx, dy (px) and lifts; 0 0 is a touch tap. */
    private void drag(String key, int dx, int dy) {
        View hit = find(key);
        if (hit == null) {
            fail("nothing to drag: " + key);
            return;
        }
        drag(hit, dx, dy);
    }

    /** A finger on the view's middle moves by dx, dy and lifts (also for tests). */
    public static void drag(View hit, int dx, int dy) {
        int[] at = new int[2];
        hit.getLocationInWindow(at);
        float x = at[0] + hit.getWidth() / 2f;
        float y = at[1] + hit.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = hit.getRootView();
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        // where the window sits on the screen: a touch's raw coordinates are screen coordinates
        int[] o = lp instanceof android.view.WindowManager.LayoutParams
                ? new int[]{((android.view.WindowManager.LayoutParams) lp).x, ((android.view.WindowManager.LayoutParams) lp).y}
                : new int[2];
        touch(root, o, t, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; dx != 0 || dy != 0 ? i <= 10 : i < 1; i++) {
            touch(root, o, t, t + i * 30, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f);
        }
        touch(root, o, t, t + 400, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** A touch at x, y in the window as it was when the finger went down (at o on the screen). */
    private static void touch(View root, int[] o, long down, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x + o[0], y + o[1], 0);
        e.offsetLocation(-o[0], -o[1]);
        root.dispatchTouchEvent(e);
    }

    /**
     * link <text>: the user follows a link of the shown web page. The device fetches the page the web view shows
     * (with the headers the app sent), prints its text, and hands the link's URL to the app's web view client as
     * the engine would (and loads it when the client lets it through).
     */
    private void link(String text) throws Exception {
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            for (WebView web : webViews(ws.get(i), new ArrayList<>())) {
                if (web.getUrl() == null || !web.getUrl().startsWith("http")) {
                    continue;
                }
                String url = web.getUrl();
                String[] page = followLink(web, text);
                events.add("page: " + cut(page[0], 300));
                if (page[1] == null) {
                    fail("no link " + text + " on " + cut(url, 120));
                } else {
                    events.add("link: " + cut(page[1], 300));
                }
                return;
            }
        }
        fail("no web page shown with a link " + text);
    }

    /**
     * Fetches the page the web view shows (with the headers the app sent) and follows its link with that text:
     * the URL goes to the app's web view client as the engine would hand it, and is loaded when the client lets
     * it through. Returns the page's text and the link's URL (null when there is no such link). Also for tests.
     */
    public static String[] followLink(WebView web, String text) throws java.io.IOException {
        String url = web.getUrl();
        ShadowWebView shadow = Shadow.extract(web);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
        if (headers != null) {
            headers.forEach(c::setRequestProperty);
        }
        String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Unlike a web view, nothing on the page is run. The text is the markup with script and
        // style blocks and then all tags dropped, so content that a script would add is missing.
        // Only links whose href is in double quotes and whose text matches exactly are found.
        String[] out = {page.replaceAll("(?s)<(script|style).*?</\\1>", " ").replaceAll("<[^>]+>", " ")
                .replaceAll("\\s+", " ").trim(), null};
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?is)<a[^>]*href=\"([^\"]*)\"[^>]*>\\s*(.*?)\\s*</a>").matcher(page);
        while (m.find()) {
            if (m.group(2).replaceAll("<[^>]+>", "").trim().equals(text)) {
                out[1] = new java.net.URL(new java.net.URL(url), m.group(1)).toString();
                android.webkit.WebViewClient client = shadow.getWebViewClient();
                // A web view on API 24 and later calls the WebResourceRequest overload, whose
                // default falls back to this String one. Here the String overload is called
                // directly, so a client that overrides only the request form is not consulted, and
                // the URL is loaded.
                if (client == null || !client.shouldOverrideUrlLoading(web, out[1])) {
                    web.loadUrl(out[1]);
                }
                break;
            }
        }
        return out;
    }

    private void back() {
        View root = focused();
        if (root == null) {
            fail("no window for back");
            return;
        }
        boolean done = root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        done |= root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        if (!done) {
            Dialog d = dialogOf(root);
            if (d != null) {
                d.onBackPressed();
            } else if (top() != null && top().getWindow().peekDecorView() == root) {
                top().onBackPressed();
            }
        }
    }

    /** The top activity's permission request that the system dialog still shows, or null. */
    private ShadowActivity.PermissionsRequest pending() {
        ShadowActivity.PermissionsRequest r = top() == null ? null : shadowOf(top()).getLastRequestedPermission();
        return r == null || answered.contains(r) ? null : r;
    }

    /** allow / deny: the user's answer in the system's permission dialog. */
    private void answer(boolean allow) {
        ShadowActivity.PermissionsRequest r = pending();
        if (r == null) {
            fail("no permission request to answer");
            return;
        }
        answered.add(r);
        // The array starts all zero, which is PERMISSION_GRANTED, so allow grants every requested
        // permission at once. Unlike the system dialog, there is no choice per permission.
        int[] results = new int[r.requestedPermissions.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        top().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }

    // ---- the page's side of the web view ----

    private static List<WebView> webViews(View v, List<WebView> out) {
        if (v instanceof WebView) {
            out.add((WebView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                webViews(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** js [interface.]method args…: calls a @JavascriptInterface method on the JavaBridge thread, as the page does. */
    private void js(List<String> words) throws Exception {
        String name = words.isEmpty() ? "" : words.get(0);
        List<String> args = words.subList(Math.min(1, words.size()), words.size());
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            for (WebView web : webViews(ws.get(i), new ArrayList<>())) {
                Web shadow = Shadow.extract(web);
                for (Map.Entry<String, Object> e : shadow.interfaces.entrySet()) {
                    String method = name;
                    if (name.contains(".")) {
                        if (!name.startsWith(e.getKey() + ".")) {
                            continue;
                        }
                        method = name.substring(e.getKey().length() + 1);
                    }
                    for (Method m : e.getValue().getClass().getMethods()) {
                        if (m.getName().equals(method) && m.getParameterCount() == args.size()
                                && m.isAnnotationPresent(JavascriptInterface.class)) {
                            call(e.getKey(), e.getValue(), m, args);
                            return;
                        }
                    }
                }
            }
        }
        fail("no JavaScript interface method " + name + " with " + args.size() + " arguments on a shown web view");
    }

    private void call(String iface, Object target, Method m, List<String> args) throws Exception {
        Object[] values = new Object[args.size()];
        Class<?>[] types = m.getParameterTypes();
        for (int i = 0; i < values.length; i++) {
            String a = args.get(i);
            values[i] = types[i] == int.class ? Integer.valueOf(a) : types[i] == long.class ? Long.valueOf(a)
                    : types[i] == boolean.class ? Boolean.valueOf(a) : types[i] == double.class ? Double.valueOf(a)
                    : types[i] == float.class ? Float.valueOf(a) : "null".equals(a) ? null : a;
        }
        Object[] result = new Object[1];
        Throwable[] thrown = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        bridge.post(() -> {
            try {
                m.setAccessible(true);
                result[0] = m.invoke(target, values);
            } catch (InvocationTargetException e) {
                thrown[0] = e.getCause();
            } catch (Throwable e) {
                thrown[0] = e;
            } finally {
                done.countDown();
            }
        });
        while (done.getCount() > 0) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        if (thrown[0] != null && !(rootCause(thrown[0]) instanceof ExitTrap)) {
            crashes.add("JavaBridge " + iface + "." + m.getName() + ": " + stackOf(thrown[0]));
        }
        if (m.getReturnType() != void.class) {
            events.add("js returned: " + result[0]);
        }
    }

    /** Splits on spaces; 'single quotes' keep spaces inside one argument (JSON keeps its double quotes). */
    private static List<String> words(String s) {
        List<String> out = new ArrayList<>();
        for (java.util.regex.Matcher m = java.util.regex.Pattern.compile("'([^']*)'|(\\S+)").matcher(s); m.find(); ) {
            out.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return out;
    }

    // ---- screenshot ----

    private void shot(String name) throws Exception {
        View root = focused();
        if (root == null) {
            fail("no window to shoot");
            return;
        }
        int w = root.getWidth() > 0 ? root.getWidth() : root.getResources().getDisplayMetrics().widthPixels;
        int h = root.getHeight() > 0 ? root.getHeight() : root.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        List<View> ws = windows();
        // Floating windows are shifted by their LayoutParams x and y alone. The window manager
        // reads x and y relative to the window's gravity, ignoring them under the default gravity.
        // A window with any other gravity lands elsewhere in the shot than on a phone.
        for (View over : ws.subList(ws.indexOf(root) + 1, ws.size())) { // floating windows over it, at their place
            ViewGroup.LayoutParams lp = over.getLayoutParams();
            canvas.save();
            if (lp instanceof WindowManager.LayoutParams) {
                canvas.translate(((WindowManager.LayoutParams) lp).x, ((WindowManager.LayoutParams) lp).y);
            }
            over.draw(canvas);
            canvas.restore();
        }
        File out = new File("target/device/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        events.add("shot: " + out.getPath() + " (" + w + "x" + h + ", " + kind(root) + ")");
    }

    // ---- what the phone shows ----

    private void report() {
        Activity top = top();
        System.out.println("  activity: " + (top == null ? "(none)" : top.getClass().getName()));
        for (View root : windows()) {
            List<String> texts = new ArrayList<>();
            texts(root, texts);
            System.out.println("  [" + kind(root) + "] " + String.join(" | ", texts));
        }
        if (pending() != null) {
            System.out.println("  [permission dialog] " + String.join(", ", pending().requestedPermissions) + " (allow | deny)");
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            Object text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            List<String> texts = new ArrayList<>();
            if (text == null && toast.getView() != null) {
                texts(toast.getView(), texts);
            }
            events.add("toast: " + (text != null ? text : String.join(" | ", texts)));
        }
        synchronized (webEvents) {
            events.addAll(webEvents);
            webEvents.clear();
        }
        for (String request : StubServer.drainLog()) {
            events.add("server: " + request);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem l = logs.get(logsSeen);
            if (l.type >= android.util.Log.ERROR) {
                events.add("log E/" + l.tag + ": " + cut(l.msg, 200)
                        + (l.throwable != null ? " (" + l.throwable + ")" : ""));
            } else if (OUTSIDE_SDKS.contains(l.tag)) {
                events.add("sdk " + l.tag + ": " + cut(l.msg, 200));
            }
        }
        if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
            events.add("killProcess(myPid)");
            ShadowProcess.clearKilledProcesses();
        }
        for (String e : events) {
            System.out.println("  " + e);
        }
        events.clear();
    }

    private void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            out.add("[" + id + ": " + (e.length() > 0 ? e.getText() : "(" + e.getHint() + ")") + "]");
        } else if (v instanceof TextView && ((TextView) v).length() > 0) {
            out.add(cut(((TextView) v).getText().toString(), 120));
        } else if (v instanceof WebView) {
            out.add("web " + ((WebView) v).getUrl());
        } else if (id != null && v.hasOnClickListeners()) {
            out.add("<" + id + ">");
        }
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static String cut(String s, int max) {
        s = String.valueOf(s).replace('\n', ' ').trim();
        return s.length() > max ? s.substring(0, max) + "…" : s;
    }

    private static Throwable rootCause(Throwable e) {
        while (e.getCause() != null && e.getCause() != e && !(e instanceof ExitTrap)) {
            e = e.getCause();
        }
        return e;
    }

    private static String stackOf(Throwable e) {
        java.io.StringWriter s = new java.io.StringWriter();
        e.printStackTrace(new java.io.PrintWriter(s));
        return s.toString();
    }

    /** Thrown where the app calls System.exit: the process would end there. */
    static final class ExitTrap extends SecurityException {
        ExitTrap(int status) {
            super("System.exit(" + status + ")");
        }
    }

    /** The web view as the device sees it: records the page's interfaces and what the app sends to the page. */
    @Implements(WebView.class)
    public static class Web extends ShadowWebView {
        final Map<String, Object> interfaces = Collections.synchronizedMap(new LinkedHashMap<>());

        @Override
        @Implementation
        protected void addJavascriptInterface(Object object, String name) {
            super.addJavascriptInterface(object, name);
            interfaces.put(name, object);
        }

        @Override
        @Implementation
        protected void loadUrl(String url) {
            loadUrl(url, null);
        }

        @Override
        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            // No page is loaded or run by this shadow. A javascript: URL appears only as a "web
            // js" event for report to print, and report clears the event list under its lock.
            super.loadUrl(url, headers);
            webEvents.add((url.startsWith("javascript:") ? "web js: " : "web url: ") + cut(url, 400));
        }

        @Override
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // As with loadUrl, the script is not run here; it is only recorded as an event.
            super.evaluateJavascript(script, callback);
            webEvents.add("web js: " + cut(script, 400));
        }
    }
}
