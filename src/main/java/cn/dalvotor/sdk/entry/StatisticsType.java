/*
 * String event codes from "1" to "8" for statistics: register, login, activation, exit, click,
 * downloading, download started and app opened.
 */
package cn.dalvotor.sdk.entry;

public class StatisticsType {
	
	/**
	 * 注册
	 */
	public static final String register="1";
	/**
	 * 登录
	 */
	public static final String login="2";
	
	/**
	 * 激活
	 */
	public static final String activation="3";
	
	/**
	 * 退出
	 */
	public static final String exit="4";
	
	/**
	 * 点击
	 */
	public static final String click="5";

    /**
     * 下载中
     */
    public static final String download = "6";

    /**
     * 点击后进入下载状态
     */
    public static final String downloaded = "7";

    /**
     * 打开应用
     */
    public static final String openApp = "8";
}
