/*
 * Holds one friend's role id and name as a mutable bean; both fields start as "", so the getters
 * return "" rather than null until a setter is handed null.
 */
package cn.dalvotor.commonsdk.entry;

/**
 * 角色好友，CommonSdkExtendData 的好友列表元素
 */
public class RoleFriend {
	// 好友角色ID
	private String roleId = "";
	// 好友角色名
	private String roleName = "";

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

	@Override
	public String toString() {
		return "RoleFriend [roleId=" + roleId + ", roleName=" + roleName + "]";
	}
}
