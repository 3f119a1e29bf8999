// Stand-in for the ZC channel SDK (com.zhengchong.zcgamesdk.ZCProxy), sign-in and billing: a plain
// account dialog, billing that answers unpaid unless a test sets it paid, a plain exit confirm.
package com.zhengchong.zcgamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;

import com.zhengchong.zcgamesdk.minterface.ZCSDKEventReceiver;
import com.zhengchong.zcgamesdk.model.GameRoleInfo;
import com.zhengchong.zcgamesdk.model.PayInfo;
import com.zhengchong.zcgamesdk.model.SubAccount;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

public class ZCProxy {
    private static final String TAG = "ZCProxy";

    public static Activity activity;

    /** Every call the stand-in got, in order, e.g. "init appId=…", "startPay order=…", "onZCResume". */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private static volatile boolean paid;
    private static ZCSDKEventReceiver receiver;

    /** Test hook: true makes startPay answer paid; the default is unpaid. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public static void init(Activity act, String appId, String appKey, int screenType, ZCSDKEventReceiver eventReceiver) {
        record("init appId=" + appId + " appKey=" + appKey + " screenType=" + screenType);
        receiver = eventReceiver;
        onMain(new Runnable() {
            @Override
            public void run() {
                eventReceiver.onZCInitSuccess();
            }
        });
    }

    public static void startLogin(final Activity act) {
        record("startLogin");
        final ZCSDKEventReceiver r = receiver();
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText account = new EditText(act);
                account.setId(android.R.id.edit);
                account.setHint("账号");
                account.setSingleLine(true);
                new AlertDialog.Builder(act)
                        .setTitle("账号登录")
                        .setView(account)
                        .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String name = account.getText().toString().trim();
                                if (name.isEmpty()) {
                                    r.onZCLoginFailed("账号不能为空");
                                    return;
                                }
                                record("login account=" + name);
                                r.onZCLoginSuccess(new SubAccount(accountId(name), name));
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                r.onZCLoginCancel("取消登录");
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                r.onZCLoginCancel("取消登录");
                            }
                        })
                        .show();
            }
        });
    }

    public static void startPay(Activity act, PayInfo payInfo) {
        record("startPay " + payInfo);
        final ZCSDKEventReceiver r = receiver();
        final boolean isPaid = paid;
        onMain(new Runnable() {
            @Override
            public void run() {
                if (isPaid) {
                    r.onZCPaySuccess();
                } else {
                    r.onZCPayFailed("未支付");
                }
            }
        });
    }

    public static void exitApp(final Activity act) {
        record("exitApp");
        final ZCSDKEventReceiver r = receiver();
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(act)
                        .setTitle("退出游戏")
                        .setMessage("确定退出游戏吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                record("exit confirmed");
                                r.onZCSDKExit();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    public static void reportRoleInfo(Activity act, GameRoleInfo roleInfo) {
        record("reportRoleInfo " + roleInfo);
    }

    public static void attachBaseContext(Context context) {
        record("attachBaseContext");
    }

    public static void onZCResume() {
        record("onZCResume");
    }

    public static void onZCPause() {
        record("onZCPause");
    }

    public static void onZCStop() {
        record("onZCStop");
    }

    public static void onZCRestart() {
        record("onZCRestart");
    }

    public static void onZCDestroy() {
        record("onZCDestroy");
    }

    /** A stable numeric channel uid for the typed account. */
    private static String accountId(String account) {
        CRC32 crc = new CRC32();
        crc.update(account.getBytes(StandardCharsets.UTF_8));
        return String.valueOf(crc.getValue());
    }

    private static ZCSDKEventReceiver receiver() {
        if (receiver == null) {
            throw new IllegalStateException("ZCProxy.init has not been called");
        }
        return receiver;
    }

    private static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static void record(String call) {
        Log.d(TAG, call);
        CALLS.add(call);
    }
}
