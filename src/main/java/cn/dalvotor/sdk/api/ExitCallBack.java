package cn.dalvotor.sdk.api;

/**
 * 退出提示回调, code 0 退出游戏, 2 继续游戏
 */
public interface ExitCallBack {
    /**
     * Exit the game only on code 0; 2 means keep playing.
     */
    void onFinish(String msg, int code);
}
