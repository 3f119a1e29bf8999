package cn.dalvotor.commonsdk.module.reporter.report;

/**
 * 上报回调</br>
 */
public interface IReportOperation {

	/**
	 * 
	 * @param resultCode 请求状态码
	 * @param reportInfo 上报信息
	 */
	void operate(int resultCode, ReportInfo reportInfo);

}
