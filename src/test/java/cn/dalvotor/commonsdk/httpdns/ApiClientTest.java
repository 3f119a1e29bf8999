/*
 * These tests exercise ApiClient's SDK-init request against StubServer. Before each test,
 * StubServer is started, dalvotor.server is pointed at it, a plain Activity is built, and the
 * shadow ConnectivityManager is given a connected Wi-Fi network. One test compares the init reply
 * with the notice in stubs/server/data.json and checks the server log. The other points the
 * property at a port where nothing listens and expects a failed result rather than an exception.
 * tearDown clears the property.
 */
package cn.dalvotor.commonsdk.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.dalvotor.commonsdk.entry.ResultInfo;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.server.StubServer;

/** The common SDK's server protocol as CommonSdkImpl uses it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private Activity activity;
    private String base;

    @Before
    public void setUp() {
        // The base address ends in a slash, so paths such as "game.html" are appended directly.
        base = StubServer.start();
        System.setProperty("dalvotor.server", base);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // BaseClient sends nothing without a connected network.
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow has no type name; BaseClient.getNetworkTypeName falls back on the extra info (the SSID).
        shadowOf(wifi).setExtraInfo("\"test-wifi\"");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // Requests from before this point are drained so the single-entry log check counts only
        // this test's call.
        StubServer.drainLog();
    }

    @After
    public void tearDown() {
        // Clearing the property keeps later tests from reaching a server address left over from
        // this one.
        System.clearProperty("dalvotor.server");
    }

    @Test
    public void sdkInitAnswersTheNoticeAndGameUrl() throws Exception {
        // CommonSdkImpl.serverInit: a channel without IDataShare sends no extra parameters.
        ResultInfo result = ApiClient.getInstance(activity).sdkInit(null);

        assertEquals(0, result.code);
        JSONObject data = new JSONObject(result.data);
        // The path is resolved against the test process's working directory.
        JSONObject common = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"))
                .getJSONObject("common");
        JSONObject notice = data.getJSONObject("init_notice");
        assertEquals(common.getJSONObject("notice").getString("title"), notice.getString("title"));
        assertEquals(common.getJSONObject("notice").getString("content"), notice.getString("content"));
        // The ban flag is compared as text; getString gives "false" for a boolean false or the
        // string "false".
        assertEquals("false", notice.getString("isban"));
        // The game URL is the server's own base address plus game.html.
        assertEquals(base + "game.html", data.getJSONObject("weiduan").getString("app_game_url"));
        List<String> log = StubServer.drainLog();
        // Exactly one request must reach the server, and it must be a POST to /sdk/init.
        assertEquals(1, log.size());
        assertTrue(log.get(0), log.get(0).startsWith("POST /sdk/init"));
    }

    @Test
    public void failedRequestGivesFailedResult() throws Exception {
        int port;
        // Port 0 lets the system pick a free port. Closing the socket at once leaves that port
        // with no listener, so the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Nothing listens there any more: the server is down.
        System.setProperty("dalvotor.server", "http://127.0.0.1:" + port + "/");

        ResultInfo result = ApiClient.getInstance(activity).sdkInit(null);

        // The failure comes back as a non-zero code with a message, not as a thrown exception.
        assertNotEquals(0, result.code);
        assertNotNull(result.msg);
    }
}
