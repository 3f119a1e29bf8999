/*
 * Lets a channel run setup from the game's Application, receiving the application object and a
 * context, with a second hook for games API setup.
 */
package cn.dalvotor.commonsdk.api;

import android.app.Application;
import android.content.Context;

/**
 * 渠道需要在 Application 中初始化时实现此接口
 */
public interface IApplication {

    void initPluginInAppcation(Application application, Context appContext);

    void initGamesApi(Application application);
}
