package cn.dalvotor.sdk.entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏角色数据, toString 为 JSON(网页 getUserInfo 使用)
 */
public class RoleData {
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String serverId;
	private String serverName;

	public RoleData() {
	}

	public RoleData(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.serverId = serverId;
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

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put(Keys.ROLE_ID, roleId == null ? "" : roleId);
			json.put("role_name", roleName == null ? "" : roleName);
			json.put("role_level", roleLevel == null ? "" : roleLevel);
			json.put("server_id", serverId == null ? "" : serverId);
			json.put("server_name", serverName == null ? "" : serverName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
