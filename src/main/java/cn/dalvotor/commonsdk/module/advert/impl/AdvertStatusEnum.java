package cn.dalvotor.commonsdk.module.advert.impl;

/**
 * 上报给广告 SDK 的事件
 */
public enum AdvertStatusEnum {
    // Application 初始化
    APPLICATION_INIT,
    // SDK 初始化
    SDK_INIT,
    // 注册
    SDK_REGISTER,
    // 登录
    SDK_LOGIN,
    // 用户id
    SDK_USER_ID,
    // 下单
    SDK_CREATE_ORDER,
    // 支付完成
    SDK_PAY_FINISH,
    // 创建角色
    GAME_CREATE_ROLE,
    // 角色升级
    GAME_UPDATE_LEVEL,
    /**
     * Lifecycle events, named after the matching Activity callbacks.
     */
    ON_RESUME,
    ON_PAUSE,
    ON_DESTROY
}
