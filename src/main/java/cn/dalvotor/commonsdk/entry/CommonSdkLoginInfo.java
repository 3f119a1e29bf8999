package cn.dalvotor.commonsdk.entry;

/**
 * 游戏调用登录时传入的参数，当前渠道登录不需要额外参数，调用方传 null 即可
 */
public class CommonSdkLoginInfo {
}
