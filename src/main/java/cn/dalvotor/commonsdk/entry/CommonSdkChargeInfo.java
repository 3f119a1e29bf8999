/*
 * Mutable bean carrying one charge through the fused SDK: the game fills product, amount and role
 * fields, and ordering adds order id, signature, time, ext, message, H5 switch and success state.
 * orderSign, ext and time have setters only, so outside the class they can be seen solely through
 * toString. Every field is private and has no validation, so callers decide which fields must be
 * set.
 */
package cn.dalvotor.commonsdk.entry;

/**
 * 充值参数：游戏传入商品与角色信息，融合下单后补充订单号、签名等
 */
public class CommonSdkChargeInfo {
	// 金额（分）
	private int amount;
	// 兑换比例
	private int rate;
	// 购买数量
	private int chargeMount;
	// 服务器ID
	private String serverId;
	// 服务器名称
	private String serverName;
	// 角色ID
	private String roleId;
	// 角色名
	private String roleName;
	// 角色等级
	private String roleLevel;
	// 商品ID
	private String productId;
	// 商品名称
	private String productName;
	// 游戏服务端支付回调地址
	private String callbackURL;
	// 透传信息（下单后为 appid||订单号）
	private String callBackInfo;
	// 游戏原始透传信息
	private String callBackInfoCP;
	// 帮派
	private String sociaty;
	// 余额
	private String lastMoney;
	// VIP等级
	private String vipLevel;
	// 商品描述
	private String des;
	// 游戏订单号
	private String cpOrderId;
	// 融合订单号
	private String orderId;
	// 订单签名
	private String orderSign;
	// 下单返回的扩展数据
	private String ext;
	// 下单时间
	private String time;
	// 用户ID
	private String uid;
	// 下单失败提示
	private String msg;
	// "true" 切换为 H5 支付
	private String cut_pay;
	// H5 支付地址
	private String chargeUrl;
	// 是否下单成功
	private boolean state;

	/**
	 * Amount in fen, e.g. 600 means 6.00 yuan; as an int it carries no fractional part.
	 */
	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	/**
	 * Purchase count, kept apart from amount.
	 */
	public int getChargeMount() {
		return chargeMount;
	}

	public void setChargeMount(int chargeMount) {
		this.chargeMount = chargeMount;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCallbackURL() {
		return callbackURL;
	}

	public void setCallbackURL(String callbackURL) {
		this.callbackURL = callbackURL;
	}

	/**
	 * Holds the game's pass-through before ordering and appid||orderId afterwards, so read
	 * callBackInfoCP for the value the game passed in.
	 */
	public String getCallBackInfo() {
		return callBackInfo;
	}

	public void setCallBackInfo(String callBackInfo) {
		this.callBackInfo = callBackInfo;
	}

	/**
	 * The game's original pass-through, kept apart because callBackInfo is rewritten at ordering.
	 */
	public String getCallBackInfoCP() {
		return callBackInfoCP;
	}

	public void setCallBackInfoCP(String callBackInfoCP) {
		this.callBackInfoCP = callBackInfoCP;
	}

	public String getSociaty() {
		return sociaty;
	}

	public void setSociaty(String sociaty) {
		this.sociaty = sociaty;
	}

	public String getLastMoney() {
		return lastMoney;
	}

	public void setLastMoney(String lastMoney) {
		this.lastMoney = lastMoney;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	/**
	 * The game's own order number, separate from orderId, which is the fused order number.
	 */
	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	/**
	 * Fused order number, which after ordering also appears inside callBackInfo.
	 */
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * No getter exists for the sign, ext or time.
	 */
	public void setOrderSign(String orderSign) {
		this.orderSign = orderSign;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * A string flag rather than a boolean: the text "true" selects H5 payment, and chargeUrl holds
	 * the page for that case.
	 */
	public String getCut_pay() {
		return cut_pay;
	}

	public void setCut_pay(String cut_pay) {
		this.cut_pay = cut_pay;
	}

	public String getChargeUrl() {
		return chargeUrl;
	}

	public void setChargeUrl(String chargeUrl) {
		this.chargeUrl = chargeUrl;
	}

	/**
	 * False until ordering succeeds; msg holds the failure text.
	 */
	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	/**
	 * String concatenation prints null fields as "null" and the amount in fen, and the order
	 * signature is included in the text.
	 */
	@Override
	public String toString() {
		return "CommonSdkChargeInfo [amount=" + amount + ", rate=" + rate + ", chargeMount=" + chargeMount + ", serverId=" + serverId + ", serverName=" + serverName + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", productId=" + productId + ", productName=" + productName + ", callbackURL=" + callbackURL + ", callBackInfo=" + callBackInfo + ", callBackInfoCP=" + callBackInfoCP + ", sociaty=" + sociaty + ", lastMoney=" + lastMoney + ", vipLevel=" + vipLevel + ", des=" + des + ", cpOrderId=" + cpOrderId + ", orderId=" + orderId + ", orderSign=" + orderSign + ", ext=" + ext + ", time=" + time + ", uid=" + uid + ", msg=" + msg + ", cut_pay=" + cut_pay + ", chargeUrl=" + chargeUrl + ", state=" + state + "]";
	}
}
