/*
 * Resets the saved "key_channelid" preference to an empty string whenever its method is called.
 */
package cn.dalvotor.commonsdk.module.installreceiver.api;

import android.content.Context;

import cn.dalvotor.commonsdk.util.SpUtils;

public class InstallAppReceiver {

    public static void registerInstallAppBroadcastReceiver(Context context) {
        SpUtils.setStringValue(context, "key_channelid", "");
    }
}
