/*
 * Callback to the game, called with the user's age once real-name verification completes.
 */
package cn.dalvotor.sdk.api;

/**
 * 给游戏的通用回调: 实名认证完成时带上用户年龄
 */
public interface Common3KCallBack {
    void realNameOnFinish(int age);
}
