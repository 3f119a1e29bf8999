package com.dalvotor.gameclient;

import android.app.Application;
import android.content.Context;

import cn.dalvotor.commonsdk.CommonSdkManger;

/**
 * Loads the common SDK before any activity uses it and hands it the application.
 */
public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after super, before onCreate, so the SDK has the base context before any
        // activity exists.
        CommonSdkManger.getInstance().attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CommonSdkManger.getInstance().initGamesApi(this);
    }
}
