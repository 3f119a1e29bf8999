/*
 * Holds one error report; the full constructor turns an exception into its stack-trace text and
 * stamps the logged-in user id at creation time.
 */
package cn.dalvotor.commonsdk.module.reporter.report;

import android.util.Log;

import cn.dalvotor.commonsdk.entry.CommonBackLoginInfo;

/**
 * 一条错误上报：错误码、描述、异常堆栈、附加信息和当前用户
 */
public class ReportInfo {
	// 数据库中的行id
	private int _id;
	private int code;
	private String msg;
	private String exception;
	private String extend;
	private String user_id;

	/**
	 * Leaves every field unset so a report can be filled through the setters.
	 */
	public ReportInfo() {
	}

	public ReportInfo(int code, String msg) {
		// Delegates with no exception and an empty extend, so exception becomes "".
		this(code, msg, null, "");
	}

	/**
	 * @param e 可为 null
	 */
	public ReportInfo(int code, String msg, Exception e, String extend) {
		this.code = code;
		this.msg = msg;
		this.exception = e == null ? "" : Log.getStackTraceString(e);
		this.extend = extend == null ? "" : extend;
		// user_id is captured now, so a report built before login keeps whatever id was present
		// then.
		this.user_id = CommonBackLoginInfo.getInstance().userId;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
