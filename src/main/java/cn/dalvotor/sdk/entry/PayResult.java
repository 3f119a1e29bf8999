package cn.dalvotor.sdk.entry;

/**
 * Plain holder; paymentId stays 0 until an id is assigned.
 */
public class PayResult {
	//支付结果
	public String resultCode;
	//状态码
	public String statusCode;
	//描述
	public String desc;
	
	//订单号
	public String orderId;
	//支付方式的id
	public int paymentId=0;
	//透传参数
	public String attach;
}
