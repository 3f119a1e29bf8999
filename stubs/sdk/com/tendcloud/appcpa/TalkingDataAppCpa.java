// Stand-in for the TalkingData ad tracking SDK (com.tendcloud.appcpa.TalkingDataAppCpa): records the
// events it is given in EVENTS; nothing is sent.
package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TalkingDataAppCpa {
    /** "event arg arg…" per call, in order, e.g. "init appId=… channel=…", "onPay uid order 600 CNY mi". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, String appId, String channelId) {
        record("init appId=" + appId + " channel=" + channelId);
    }

    public static void onRegister(String accountId) {
        record("onRegister " + accountId);
    }

    public static void onLogin(String accountId) {
        record("onLogin " + accountId);
    }

    public static void onPay(String accountId, String orderId, int amount, String currencyType, String payType) {
        record("onPay " + accountId + " " + orderId + " " + amount + " " + currencyType + " " + payType);
    }

    public static void onCreateRole(String roleName) {
        record("onCreateRole " + roleName);
    }

    private static void record(String event) {
        Log.d("TalkingDataAppCpa", event);
        EVENTS.add(event);
    }
}
