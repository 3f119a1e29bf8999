/*
 * Holds the setup parameters a game passes to init: channel id, game id, test-or-production switch
 * and orientation. It can be built in one call with all four, or empty and filled through setters.
 */
package cn.dalvotor.sdk.entry;

/**
 * 游戏初始化参数
 */
public class GowaninitInfo {
	private String fromId; // 渠道(来源)id
	private String gameId; // 游戏id
	private boolean testEnvironment; // 是否测试环境
	private boolean landS; // 是否横屏

	/**
	 * Leaves both ids null and both flags false, which means production and not landscape.
	 */
	public GowaninitInfo() {
	}

	public GowaninitInfo(String fromId, String gameId, boolean testEnvironment, boolean landS) {
		this.fromId = fromId;
		this.gameId = gameId;
		this.testEnvironment = testEnvironment;
		this.landS = landS;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	/**
	 * Named get rather than is, so bean-style lookups for a boolean property will not find it.
	 */
	public boolean getTestEnvironment() {
		return testEnvironment;
	}

	public void setTestEnvironment(boolean testEnvironment) {
		this.testEnvironment = testEnvironment;
	}

	public boolean isLandS() {
		return landS;
	}

	public void setLandS(boolean landS) {
		this.landS = landS;
	}
}
