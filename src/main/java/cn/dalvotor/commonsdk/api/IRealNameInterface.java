package cn.dalvotor.commonsdk.api;

/**
 * 渠道自带实名认证时实现此接口（登录校验返回 ext.is_realname 为 1 时调用）
 */
public interface IRealNameInterface {

    /**
     * This is called only when ext.is_realname is 1.
     */
    void openRealName();
}
