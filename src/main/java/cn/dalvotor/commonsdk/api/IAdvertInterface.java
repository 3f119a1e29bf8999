package cn.dalvotor.commonsdk.api;

/**
 * 渠道需要知道新注册用户时实现此接口（登录校验返回 is_register 为 1 时调用）
 */
public interface IAdvertInterface {

    /**
     * This is called only for newly registered users, not on every login.
     */
    void setRegister();
}
