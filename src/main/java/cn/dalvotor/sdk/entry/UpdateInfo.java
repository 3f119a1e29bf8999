package cn.dalvotor.sdk.entry;

/**
 * Unless needUpdate is true, the other fields keep their defaults.
 */
public class UpdateInfo {
	// 版本号
	public int code;
	// 更新地址
	public String updateUrl;
	// 更新内容
	public String updateContent;
	//更新版本名
	public String updateVersionName;
	//文件名
	public String fileName;
	//是否需要更新
	public boolean needUpdate;
}
