/*
 * Receives the game activity's lifecycle events; unlike ISdkManager's lifecycle calls,
 * onActivityResult and onNewIntent here also get the activity.
 */
package cn.dalvotor.commonsdk.api;

import android.app.Activity;
import android.content.Intent;

/**
 * 渠道需要接收游戏 Activity 生命周期时实现此接口
 */
public interface ActivityCycle {

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);
}
