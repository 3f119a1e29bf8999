package cn.dalvotor.sdk.entry;

/**
 * 本地保存的账号(账号列表文件)
 */
public class UserInfo {
	private String userName;
	private String userPassword;
	private String phone;

	public UserInfo(String userName, String userPassword) {
		this.userName = userName;
		this.userPassword = userPassword;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
