package cn.dalvotor.sdk.api;

/**
 * 闪屏动画回调(游戏传入, SDK 当前不播放动画)
 */
public interface AnimationCallBack {
}
