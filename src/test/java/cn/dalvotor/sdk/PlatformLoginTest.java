/*
 * Drives the SDK as a game would, through PlatformHarness. setUp gives each test a fresh harness
 * and a finished init; tests then call login or relogin to open an SDK screen, tap and type by
 * resource id, and use waitFor for results that arrive from worker threads. Login results are read
 * from the harness's logins list as "code uid msg", and server traffic from StubServer's log.
 * Tests that change StubServer's data restore it in a finally block, and tearDown clears the
 * platform.* settings so later tests see the defaults.
 */
package cn.dalvotor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dalvotor.sdk.db.UserDataBase;
import cn.dalvotor.sdk.entry.GowaninitInfo;
import cn.dalvotor.sdk.entry.Session;
import cn.dalvotor.sdk.util.FileUtil;
import cn.dalvotor.sdk.util.ResIdManger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

/** P1–P3 from the game's calls: init, the account screens, auto login, relogin, notice and pages. */
@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest {
    /**
     * Built anew for each test; its constructor resets the SDK's statics and closes the user
     * database.
     */
    private PlatformHarness h;

    @Before
    public void setUp() {
        h = new PlatformHarness();
        h.init();
    }

    /**
     * Reads a dialog's TextView, resolving the id against the dialog's own context.
     */
    private static String text(Dialog d, String id) {
        return ((TextView) d.findViewById(ResIdManger.getResId(d.getContext(), "id", id))).getText().toString();
    }

    @After
    public void tearDown() {
        PlatformHarness.clearSettings();
    }

    /**
     * init alone brings up the platform notice dialog. Its float menu list holds 4 entries, and
     * the first request logged since the harness drained the log is the init POST.
     */
    @Test
    public void initShowsTheServersNotice() {
        h.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("平台公告", text(notice, "dalvotor_dialog_title"));
        assertTrue(text(notice, "dalvotor_dialog_content").startsWith("欢迎来到游戏平台"));
        assertEquals(4, DalvotorService.initResult.getFloatMenus().size());
        assertTrue(StubServer.drainLog().get(0).startsWith("POST /?ct=init"));
    }

    /**
     * Removing url_type from the init notice makes a first-install init fail. Login then reports
     * code 1 with a null uid and 初始化异常, 无法登陆, and the toast reads 网络异常, 初始化失败.
     */
    @Test
    public void initWithAnIncompleteNoticeFailsAndLoginSaysSo() throws Exception {
        JSONObject notice = ((JSONObject) ReflectionHelpers.callStaticMethod(StubServer.class, "part",
                ReflectionHelpers.ClassParameter.from(String.class, "platform"))).getJSONObject("init_notice");
        Object type = notice.remove("url_type");
        try {
            // a first install: no config saved by an earlier init (setUp's saves it last, on its worker)
            File saved = new File(Environment.getExternalStorageDirectory() + FileUtil.INFO_DIR + "INIT.DAT");
            // Waits for setUp's INIT.DAT before deleting it; deleting sooner would race the worker
            // that writes it, and the file could come back.
            h.waitFor(saved::exists);
            // Clears what the SDK holds in memory, so the next init cannot reuse the first init's
            // result.
            h.newProcess();
            saved.delete();
            List<String> inits = new ArrayList<>();
            SdkCenterManger.getInstance().init(h.game, new GowaninitInfo("1001", "1", false, false), (code, msg) -> inits.add(msg));
            h.waitFor(() -> !inits.isEmpty());
            SdkCenterManger.getInstance().showloginView(h.game, h.loginCallBack);
            h.waitFor(() -> !h.logins.isEmpty());
            assertEquals("1 null 初始化异常, 无法登陆", h.logins.get(0));
            assertEquals("网络异常, 初始化失败", ShadowToast.getTextOfLatestToast());
        } finally {
            // Puts url_type back so later tests get a complete notice.
            notice.put("url_type", type);
        }
    }

    /**
     * Registering with empty fields is refused first. A real registration then logs the player in,
     * the game gets code 0 with the new uid, and the session holds the chosen name.
     */
    @Test
    public void accountRegisterGivesTheGameTheUid() {
        h.login();
        h.tap("dalvotor_login_account_fast_register");
        h.tap("dalvotor_register_account_register");
        assertEquals("用户名密码不能为空", ShadowToast.getTextOfLatestToast());

        String uid = h.registerAccount("player01", "pass1234");
        assertEquals("0 " + uid + " 登录成功", h.logins.get(0));
        assertTrue(ShadowToast.showedToast("账号注册成功"));
        assertEquals("player01", DalvotorService.mSession.userName);
    }

    /**
     * relogin prefills the last name. A wrong password shows the server's 密码错误 and adds no login;
     * the right one adds a second success for the same uid.
     */
    @Test
    public void accountLoginWithAWrongPasswordGetsTheServersMessage() {
        String uid = h.registerAccount("player02", "pass1234");
        h.relogin();
        assertEquals("player02", ((EditText) h.view("dalvotor_login_account_username")).getText().toString());
        h.type("dalvotor_login_account_password", "wrong99");
        h.tap("dalvotor_login_account_login");
        h.waitToast("密码错误");
        h.type("dalvotor_login_account_password", "pass1234");
        h.tap("dalvotor_login_account_login");
        h.waitFor(() -> h.logins.size() == 2);
        assertEquals("0 " + uid + " 登录成功", h.logins.get(1));
        assertEquals("账号登录成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The fields are emptied so only the saved-account popup can fill them. The popup lists the
     * one registered account, and picking it fills both name and password.
     */
    @Test
    public void savedAccountFillsTheForm() {
        h.registerAccount("player03", "pass1234");
        h.relogin();
        h.type("dalvotor_login_account_username", "");
        h.type("dalvotor_login_account_password", "");
        h.tap("dalvotor_login_account_select");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(ResIdManger.getResId(h.screen, "id", "dalvotor_login_select_list_view"));
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("player03", ((EditText) h.view("dalvotor_login_account_username")).getText().toString());
        assertEquals("pass1234", ((EditText) h.view("dalvotor_login_account_password")).getText().toString());
        // kept in the app's own folder, not on the shared storage that other apps read
        assertFalse(new File(Environment.getExternalStorageDirectory(), h.game.getPackageName() + "/dalvotor_user_info.properties").exists());
    }

    /**
     * Registers, then restarts with newProcess and init. The session read back from the database
     * lets login succeed without the form, with the same uid and an 自动登录成功 toast.
     */
    @Test
    public void nextStartLogsInByItself() {
        String uid = h.registerAccount("player04", "pass1234");
        // the session is written to the database on a worker thread; the next start reads it from there
        h.waitFor(() -> {
            Session[] saved = UserDataBase.getInstance(RuntimeEnvironment.getApplication()).getAllSessions();
            return saved != null && saved.length > 0 && "player04".equals(saved[0].userName);
        });
        h.newProcess();
        h.init();
        // init's worker thread reads the saved session after it marks the SDK as initialised
        h.waitFor(() -> DalvotorService.mSession != null);
        h.login();
        h.waitFor(() -> h.logins.size() == 2);
        assertEquals("0 " + uid + " 登录成功", h.logins.get(1));
        h.waitToast("自动登录成功");
    }

    /**
     * After a registration the login notice appears. Tapping its action closes the SDK screen, and
     * the last logged request records notice 12 for this session's user.
     */
    @Test
    public void loginNoticeIsShownAndLoggedThenClosesTheScreen() {
        h.registerAccount("player05", "pass1234");
        h.waitFor(() -> "登录公告".equals(text(ShadowDialog.getLatestDialog(), "dalvotor_dialog_title")));
        h.tapDialog("dalvotor_dialog_action");
        assertTrue(h.screen.isFinishing());
        List<String> log = StubServer.drainLog();
        assertTrue(log.toString(), log.get(log.size() - 1).contains("notice_log {\"user_id\":" + DalvotorService.mSession.sessionId + ",\"notice_id\":\"12\""));
    }

    /**
     * Help, the agreement and the privacy link each start WebviewPageActivity with a URL under the
     * server's platform/ path. The fast register tap only reaches the screen that holds the other
     * two links.
     */
    @Test
    public void helpAgreementAndPrivacyOpenTheirPages() {
        h.login();
        h.tap("dalvotor_login_account_help");
        h.tap("dalvotor_login_account_fast_register");
        h.tap("dalvotor_register_account_agreement");
        h.tap("dalvotor_register_account_secret");
        String base = System.getProperty("dalvotor.server");
        for (String page : new String[]{"privacy", "agreement", "help"}) { // newest first
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WebviewPageActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(base + "platform/" + page + ".html", next.getStringExtra("webview_url"));
        }
    }
}
