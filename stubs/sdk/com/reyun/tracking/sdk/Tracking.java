// Stand-in for the ReYun tracking SDK (com.reyun.tracking.sdk.Tracking): records the events it is
// given in EVENTS; nothing is sent.
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

import com.reyun.tracking.common.ReYunConst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracking {
    /** "event arg arg…" per call, in order, e.g. "init key=… channel=…", "setPayment order phone CNY 6.0". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        record("init key=" + appKey + " channel=" + channelId);
    }

    public static void setDebugMode(boolean debug) {
        ReYunConst.DebugMode = debug;
    }

    public static void setRegisterWithAccountID(String accountId) {
        record("setRegisterWithAccountID " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("setLoginSuccessBusiness " + accountId);
    }

    public static void setOrder(String orderId, String currency, float amount) {
        record("setOrder " + orderId + " " + currency + " " + amount);
    }

    public static void setPayment(String orderId, String paymentType, String currency, float amount) {
        record("setPayment " + orderId + " " + paymentType + " " + currency + " " + amount);
    }

    public static void setEvent(String eventName) {
        record("setEvent " + eventName);
    }

    public static void exitSdk() {
        record("exitSdk");
    }

    private static void record(String event) {
        if (ReYunConst.DebugMode) {
            Log.d("Tracking", event);
        }
        EVENTS.add(event);
    }
}
