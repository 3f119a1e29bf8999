package cn.dalvotor.sdk.ui.floatview;

import android.app.Activity;

import cn.dalvotor.sdk.util.Logger;

/**
 * 悬浮球管理(单例): 每个 Activity 一个 FlyingBallView, 切换 Activity 时重建
 */
public class FlyingBall {
    private static FlyingBall instance;
    private FlyingBallView ballView;
    private Activity mActivity;

    private FlyingBall() {
    }

    public static synchronized FlyingBall getInstance() {
        if (instance == null) {
            instance = new FlyingBall();
        }
        return instance;
    }

    /**
     * 记录游戏 Activity; 换了 Activity 时移除旧的悬浮球
     */
    public void init(Activity activity) {
        if (mActivity != activity) {
            destroy();
        }
        mActivity = activity;
    }

    /**
     * 显示完整悬浮球, 需要时创建
     */
    public void displayFull(Activity activity) {
        if (ballView == null || mActivity != activity) {
            destroy();
            mActivity = activity;
            ballView = new FlyingBallView(activity);
        }
        ballView.displayFull(activity);
    }

    /**
     * 缩到屏幕边缘
     */
    public void displaySmall() {
        if (ballView != null) {
            ballView.displaySmall();
        }
    }

    public void disappear() {
        if (ballView != null) {
            ballView.disappear();
        }
    }

    public void hideRedDot() {
        if (ballView != null) {
            ballView.hideRedDot();
        }
    }

    /**
     * 游戏退到后台: 收起菜单
     */
    public void onStop() {
        if (ballView != null) {
            ballView.hidePopupWindow();
        }
    }

    public void destroy() {
        if (ballView != null) {
            try {
                ballView.destroy();
            } catch (Exception e) {
                Logger.d("flying ball destroy: " + e);
            }
            ballView = null;
        }
    }
}
