/*
 * Plain holder for one order's parameters: user, amount, server, role, callback data and address,
 * and client secret. It has only getters and setters, with no checks, so fields left unset stay
 * null or 0.
 */
package cn.dalvotor.sdk.entry;

/**
 * 游戏下单参数, amount 单位为元
 */
public class DalvotorPayInfo {
	private String uid;
	/**
	 * Being an int, the amount holds whole units only; a value such as 0.5 cannot be expressed.
	 */
	private int amount;
	private String serverId;
	private String serverName;
	private String roleId;
	private String callbackInfo;
	private String callbackURL;
	private String clientSecret;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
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

	public String getCallbackInfo() {
		return callbackInfo;
	}

	public void setCallbackInfo(String callbackInfo) {
		this.callbackInfo = callbackInfo;
	}

	public String getCallbackURL() {
		return callbackURL;
	}

	public void setCallbackURL(String callbackURL) {
		this.callbackURL = callbackURL;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}
}
