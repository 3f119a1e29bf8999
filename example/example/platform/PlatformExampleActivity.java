/*
 * Builds a test screen in code that drives the platform SDK through SdkCenterManger and
 * SdkExposeApi, one button per call, and prints each outcome into one text line. Buttons are added
 * before the result view, so that line sits last in the list. Login and relogin share one
 * LoginCallBack, while init, exit and the two SdkExposeApi calls pass their own lambdas. onCreate
 * also installs a real-name age callback and a receiver for the account-change broadcast, so some
 * results reach the screen without a button press.
 */
package example.platform;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dalvotor.sdk.SdkCenterManger;
import cn.dalvotor.sdk.SdkExposeApi;
import cn.dalvotor.sdk.api.LoginCallBack;
import cn.dalvotor.sdk.entry.DalvotorPayInfo;
import cn.dalvotor.sdk.entry.GowaninitInfo;
import cn.dalvotor.sdk.entry.RoleData;

import com.dalvotor.utils.util.EncoderUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen a game writes around the platform SDK: one button per SdkCenterManger call, and a
 * text that shows what comes back. Start it on the device with
 * {@code start example.platform.PlatformExampleActivity}.
 */
public class PlatformExampleActivity extends Activity {
    /**
     * Latest outcome only; show replaces its text.
     */
    private TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SdkCenterManger sdk = SdkCenterManger.getInstance();
        // Shared by login and relogin so both report in one format; timestamp and sign are
        // received but not shown.
        final LoginCallBack login = (code, uid, timestamp, sign, msg) ->
                show("登录回调: code=" + code + " uid=" + uid + " msg=" + msg);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // Init is a button rather than automatic, so the other calls can be tried both before and
        // after it.
        button(list, "初始化", v -> sdk.init(this, new GowaninitInfo("1001", "1", false, false),
                (code, msg) -> show("初始化回调: code=" + code + " msg=" + msg)));
        button(list, "登录", v -> sdk.showloginView(this, login));
        button(list, "重新登录", v -> sdk.showReloginView(this, login));
        // The amount 6 matches the 6-yuan button label, unlike the fen amounts of the fused SDK;
        // the callback info appends the current millis so each order carries a different tag.
        button(list, "支付6元", v -> {
            DalvotorPayInfo pay = new DalvotorPayInfo();
            pay.setUid(sdk.getUid());
            pay.setAmount(6);
            pay.setServerId("1");
            pay.setServerName("一区");
            pay.setRoleId("r1");
            pay.setCallbackInfo("order-" + System.currentTimeMillis());
            pay.setCallbackURL("https://game.example/notify");
            pay.setClientSecret("secret");
            sdk.showChargeView(this, pay);
        });
        button(list, "个人中心", v -> sdk.showPersonView(this));
        button(list, "显示悬浮球", v -> sdk.controlFlowView(this, true));
        button(list, "隐藏悬浮球", v -> sdk.controlFlowView(this, false));
        button(list, "退出", v -> sdk.showExitView(this, (msg, code) -> show("退出回调: code=" + code + " msg=" + msg)));
        button(list, "角色数据", v -> {
            sdk.submitExtendDataRoleLogin(this, new RoleData("r1", "勇者", "10", "1", "一区"));
            show("角色数据已提交");
        });
        button(list, "UID", v -> show("uid=" + sdk.getUid() + " 实名=" + sdk.isRealName() + " 年龄=" + sdk.getUserAge()));
        button(list, "米大师充值", v -> {
            // Timestamp in whole seconds, e.g. 12345678 ms becomes "12345".
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            String uid = sdk.getUid();
            JSONObject charge = new JSONObject();
            try {
                // The sign is the MD5 of uid, server id, server name, role id, callback info,
                // notify URL and timestamp joined with no separator, followed by the client key;
                // fee and the openid fields are not in it, so changing any signed value here means
                // changing the hash input too.
                charge.put("uid", uid).put("fee", "600").put("server_id", "1").put("server_name", "一区").put("role_id", "r1")
                        .put("callback_info", "midas-" + ts).put("notify_url", "https://game.example/notify").put("timestamp", ts)
                        .put("sign", EncoderUtil.encodeByMD5(uid + "1一区r1midas-" + ts + "https://game.example/notify" + ts + "secret"))
                        .put("openid", "openid-1").put("openkey", "openkey-1").put("pay_token", "paytoken-1");
            } catch (JSONException e) {
                // onClick declares no checked exceptions, so a JSONException has to be rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            // The reply is the raw server text; brief reduces it to code and message.
            SdkExposeApi.sdkCharge(this, charge, r -> show("米大师充值回调: " + brief(r)));
        });
        button(list, "第三方登录", v -> SdkExposeApi.sdkLogin(this, "openid-1", "union-1", "token-1",
                r -> show("第三方登录回调: " + brief(r))));
        // Real-name results arrive through this setter rather than a button, carrying only the
        // age.
        sdk.setCommon3KSdkCallBack(age -> show("实名回调: age=" + age));
        // 个人中心的注销账号 (and a forced logout) tell the game to change the user by this broadcast.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the action in the filter is matched; the intent's extras are ignored and
                // the user is just told to log in again.
                show("切换账号广播: 请重新登录");
            }
        }, new IntentFilter("cn.dalvotor.change.user"), Context.RECEIVER_NOT_EXPORTED);
        // Created after the buttons, so it becomes the last child of the list.
        result = new TextView(this);
        result.setText("结果:");
        list.addView(result);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    /**
     * Appends to the given list, so buttons show in the order they are added.
     */
    private void button(LinearLayout list, String text, View.OnClickListener listener) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(listener);
        list.addView(b);
    }

    /** The code and message of a server reply the SDK passes on as it came. */
    private static String brief(String reply) {
        // optInt gives 0 and optString an empty string when a key is missing; text that is not a
        // JSON object is shown unchanged.
        try {
            JSONObject json = new JSONObject(reply);
            return "code=" + json.optInt("code") + " msg=" + json.optString("msg");
        } catch (JSONException e) {
            return reply;
        }
    }

    /**
     * runOnUiThread runs at once on the main thread and posts otherwise, so callbacks from any
     * thread can use it.
     */
    private void show(final String line) {
        runOnUiThread(() -> result.setText(line));
    }
}
