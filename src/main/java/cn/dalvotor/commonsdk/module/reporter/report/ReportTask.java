/*
 * Sends one ReportInfo to the error API as a runnable and reports the outcome through the given
 * IReportOperation. The reply is parsed as JSON and its "code" field becomes the result.
 */
package cn.dalvotor.commonsdk.module.reporter.report;

import cn.dalvotor.commonsdk.httpdns.config.Constants;
import cn.dalvotor.commonsdk.module.reporter.http.DalvotorApiUtil;
import cn.dalvotor.commonsdk.util.log.FLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 错误信息上报
 */
public class ReportTask implements Runnable {
	

	private ReportInfo info;

	private IReportOperation operation;

	/**
	 * Stays -1 when no code could be read, for example when the reply is empty or not JSON.
	 */
	private int resultCode = -1;
	
	public ReportTask(ReportInfo info, IReportOperation operation) {
		this.info = info;
		this.operation = operation;
	}

	@Override
	public void run() {

		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", info.getUser_id());
			// The numeric code is turned into a string because every request value is a string.
			map.put("code", info.getCode() + "");
			map.put("msg", info.getMsg());
			map.put("exception", info.getException());
			map.put("extend", info.getExtend());
			String result = DalvotorApiUtil.postReportApi(Constants.BASIC_URL_ERRORAPI, map);
			FLogger.i(CommonReporter.TAG, "result=" + result);
			
			JSONObject jsonObject = new JSONObject(result);
			resultCode = jsonObject.getInt("code");
		} catch (Exception e) {
			FLogger.Ex(CommonReporter.TAG,e);
		}finally {
			// Placed in finally so every task, whether it succeeded or failed, reaches the
			// callback exactly once.
			operation.operate(resultCode, info);
		}

	}

}
