/*
 * Server reply holder whose defaults already describe a failure, so a caller that gets no reply
 * can still read code and msg without special cases.
 */
package cn.dalvotor.commonsdk.entry;

/**
 * 融合服务端接口返回结果 {code,msg,data}，data 为解密后的内容。
 * 请求失败（无网络、非 200、返回内容无法解析）时保留默认值：code 不为 0。
 */
public class ResultInfo {
	public static final int CODE_FAIL = -1;

	public int code = CODE_FAIL;
	public String msg = "网络连接失败，请检查网络后重试";
	public String data;

	@Override
	public String toString() {
		return "ResultInfo [code=" + code + ", msg=" + msg + ", data=" + data + "]";
	}
}
