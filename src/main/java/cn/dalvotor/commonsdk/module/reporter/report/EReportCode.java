/*
 * Holds integer report codes grouped by thousands: 1000s for initialization errors, 2000s for
 * HttpDns errors, 3000s for login, 4000s for the RECO names, and 5000s for payment. Within each
 * group the values rise by one from the group's base. Callers pass these as the code of a report
 * record.
 */
package cn.dalvotor.commonsdk.module.reporter.report;

public class EReportCode {

	// 初始化错误
	/**
	 * sdk管家App未安装
	 */
	public static final int INIT_ERROR1 = 1000;
	/**
	 * 配置文件加载失败
	 */
	public static final int INIT_ERROR2 = 1001;
	/**
	 * sdk App未安装
	 */
	public static final int INIT_ERROR3 = 1002;
	/**
	 * sdk 版本过低
	 */
	public static final int INIT_ERROR4 = 1003;
	/**
	 * 游戏初始化加载超时
	 */
	public static final int INIT_ERROR5 = 1004;
	/**
	 * sdk初始化失败
	 */
	public static final int INIT_ERROR6 = 1005;
	/**
	 * 通用Sdk初始化失败
	 */
	public static final int INIT_ERROR7 = 1006;


	// HttpDns错误
	/**
	 * 启动线程失败
	 */
	public static final int HTTP_ERROR1 = 2000;
	/**
	 * These continue the HttpDns group directly after HTTP_ERROR1.
	 */
	public static final int HTTP_ERROR2 = 2001;
	public static final int HTTP_ERROR3 = 2002;
	public static final int HTTP_ERROR4 = 2003;


	// 登录错误
	/**
	 * 未登录
	 */
	public static final int LOGIN_ERROR1 = 3000;
	/**
	 * 登录异常
	 */
	public static final int LOGIN_ERROR2 = 3001;

	/**
	 * 调起登录
	 */
	public static final int LOGIN_EVENT1 = 3002;


	/**
	 * The 4000 group holds only these two values.
	 */
	public static final int RECO_ERROR1 = 4000;
	public static final int RECO_ERROR2 = 4001;

	// 支付错误
	/**
	 * 未登录
	 */
	public static final int PAY_ERROR1 = 5000;
	/**
	 * 调起支付错误
	 */
	public static final int PAY_ERROR2 = 5001;
	/**
	 * 统一下单错误
	 */
	public static final int PAY_ERROR3 = 5002;
	/**
	 * 支付验证错误
	 */
	public static final int PAY_ERROR4 = 5003;

	/**
	 * 消耗型确认错误
	 */
	public static final int PAY_ERROR5 = 5004;

	/**
	 * 错误明细
	 */
	public static final int PAY_ERROR6 = 5005;


	/**
	 * 消耗型确认错误明细
	 */
	public static final int PAY_ERROR7 = 5006;


	/**
	 * 提交的数据异常信息
	 */
	public static final int PAY_ERROR8 = 5007;

	/**
	 * 非一般性错误提醒
	 */
	public static final int PAY_EVENT1 = 5008;

	/**
	 * The last payment value, one above PAY_EVENT1.
	 */
	public static final int PAY_EVENT2 = 5009;

}
