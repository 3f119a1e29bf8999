// Stand-in for the Tencent GDT ad action SDK (com.qq.gdt.action.GDTAction): records the actions it
// is given in EVENTS; nothing is sent.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTAction {
    /** "action params" per call, in order, e.g. "init setId=…", "START_APP", "PURCHASE {…}". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The secret key is ignored here, unlike the GDT SDK, which needs it.
     */
    public static void init(Context context, String userActionSetId, String appSecretKey) {
        record("init setId=" + userActionSetId);
    }

    public static void logAction(String actionType) {
        record(actionType);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        record(actionType + " " + actionParam);
    }

    private static void record(String event) {
        Log.d("GDTAction", event);
        EVENTS.add(event);
    }
}
