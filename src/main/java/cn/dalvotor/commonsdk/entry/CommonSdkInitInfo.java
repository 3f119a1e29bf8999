/*
 * Holds the options a game passes when starting the SDK, in a serializable form. Only orientation,
 * float icon location and test environment can be read back here. Several setters are deprecated,
 * and rate, product name and the debug flag are stored without any getter.
 */
package cn.dalvotor.commonsdk.entry;

import java.io.Serializable;

/**
 * 
 * sdk初始化配置参数封装类
 * 
 */
public class CommonSdkInitInfo implements Serializable {
	// 是否为横屏
	private boolean isLandScape;
	// MM支付
	private boolean isMMPay;
	// 测试环境
	private boolean testEnvironment;
	// 汇率
	private int rate;
	// 产品名称
	private String productName;
	// 浮图标位置
	private int location = 6;
	// 启动activity
	private String launcherActivity;
	// 是否为测试模式
	private boolean isTestDebug;

	// 当前环境
	public boolean isTestEnvironment() {
		return testEnvironment;
	}

	@Deprecated
	public void setTestEnvironment(boolean testEnvironment) {
		this.testEnvironment = testEnvironment;
	}

	@Deprecated
	public void setRate(int rate) {
		this.rate = rate;
	}

	@Deprecated
	public void setProductName(String productName) {
		this.productName = productName;
	}

	public boolean isLandScape() {
		return isLandScape;
	}

	public void setLandScape(boolean isLandScape) {
		this.isLandScape = isLandScape;
	}

	/**
	 * Returns 6 unless setLocation was called.
	 */
	public int getLocation() {
		return location;
	}

	@Deprecated
	public void setLocation(int location) {
		this.location = location;
	}

	@Deprecated
	public void setDebug(boolean isTestDebug) {
		this.isTestDebug = isTestDebug;
	}

}
