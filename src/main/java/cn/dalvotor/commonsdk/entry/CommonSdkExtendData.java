package cn.dalvotor.commonsdk.entry;

import android.text.TextUtils;

import java.util.List;

/**
 * Role report data. Most fields default to the text "1" or "0", so a report sent before the game
 * fills them in still has every value.
 */
public class CommonSdkExtendData {
	private String roleId = "1";
	private String roleCTime = "1";
	private String roleLevelMTime = "1";
	private String userMoney = "1";
	// 角色职业ID
	private int professionid = 0;
	// 性别
	private String gender = "1";
	// 战斗力
	private String power = "0";
	// 帮派ID
	private String partyid = "0";
	// 帮派名称
	private String partyname = "1";
	// 帮派角色ID
	private int partyroleid = 0;
	// 帮派角色名称
	private String partyrolename = "1";
	// 好友列表
	private List<RoleFriend> friendlist = null;
	private String roleName = "1";
	private String roleLevel = "1";
	// 服务器名称
	private String servceName = "1";
	private String servceId = "1";
	// VIP等级
	private String vipLevel = "1";
	// 职业中文
	private String profession = "1";
	private String event_time = "";
	private String platform = "2";//平台
	private String imei = "";
	
	private String coin_1 = "1";
	
	private String coin_2 = "1";

    
	//任务ID
	private String task_id = "1";
	
	//任务名	
	private String task_name = "1";
	
	//任务当前状态
	private String status = "1";
	
	//任务情节描述		
	private String task_detail = "1";
	
	//荣誉ID
	private String honor_id = "1";
	
	//荣誉名称	
	private String honor_name = "1";
	
	//荣誉描述	
	private String honor_detail = "1";

	private String pay_total = "1";
	
	
	/**
	 * @return the professionid
	 */
	public int getProfessionid() {
		return professionid;
	}

	/**
	 * @param professionid
	 *            the professionid to set
	 */
	public void setProfessionid(int professionid) {
		this.professionid = professionid;
	}

	/**
	 * @return the profession
	 */
	public String getProfession() {
		return profession;
	}

	/**
	 * @param profession
	 *            the profession to set
	 */
	public void setProfession(String profession) {
		this.profession = profession;
	}

	/**
	 * @return the gender
	 */
	public String getGender() {
		return gender;
	}

	/**
	 * @param gender
	 *            the gender to set
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * @return the power
	 */
	public String getPower() {		
		return power;
	}

	/**
	 * @param power
	 *            the power to set
	 */
	public void setPower(int power) {		
		// Both overloads store text. For example, 1200 is stored as "1200", so getPower always
		// returns a String.
		this.power = power + "";
	}
	
	public void setPower(String power) {
		this.power = power;
	}

	/**
	 * @return the partyid
	 */
	public String getPartyid() {
		return partyid;
	}

	/**
	 * @param partyid
	 *            the partyid to set
	 */
	public void setPartyid(int partyid) {
		// The int form is turned into text the same way, for example 5 becomes "5".
		this.partyid = partyid + "";
	}
	
	public void setPartyid(String partyid) {
		this.partyid = partyid;
	}

	/**
	 * @return the partyname
	 */
	public String getPartyname() {
		return partyname;
	}

	/**
	 * @param partyname
	 *            the partyname to set
	 */
	public void setPartyname(String partyname) {
		this.partyname = partyname;
	}

	/**
	 * @return the partyroleid
	 */
	public int getPartyroleid() {
		return partyroleid;
	}

	/**
	 * @param partyroleid
	 *            the partyroleid to set
	 */
	public void setPartyroleid(int partyroleid) {
		this.partyroleid = partyroleid;
	}

	/**
	 * @return the partyrolename
	 */
	public String getPartyrolename() {
		return partyrolename;
	}

	/**
	 * @param partyrolename
	 *            the partyrolename to set
	 */
	public void setPartyrolename(String partyrolename) {
		this.partyrolename = partyrolename;
	}

	/**
	 * @return the friendlist
	 */
	public List<RoleFriend> getFriendlist() {
		return friendlist;
	}

	/**
	 * @param friendlist
	 *            the friendlist to set
	 */
	public void setFriendlist(List<RoleFriend> friendlist) {
		// The list is kept by reference, and it stays null until it is set.
		this.friendlist = friendlist;
	}

	/**
	 * @return the roleLevelMTime
	 */
	public String getRoleLevelMTime() {
		// An empty or null value reads as "1", but the stored field is left unchanged.
		return TextUtils.isEmpty(roleLevelMTime) ? "1" : roleLevelMTime;
	}

	/**
	 * @param roleLevelMTime
	 *            the roleLevelMTime to set
	 */
	public void setRoleLevelMTime(String roleLevelMTime) {
		this.roleLevelMTime = roleLevelMTime;
	}

	/**
	 * @return the roleCTime
	 */
	public String getRoleCTime() {
		return TextUtils.isEmpty(roleCTime) ? "1" : roleCTime;
	}

	/**
	 * @param roleCTime
	 *            the roleCTime to set
	 */
	public void setRoleCTime(String roleCTime) {
		this.roleCTime = roleCTime;
	}

	/**
	 * @return the roleId
	 */
	public String getRoleId() {
		// Unlike the other time getters, an empty ID is written back as "1", so later reads see
		// "1" too.
		if (TextUtils.isEmpty(roleId)) {
			roleId = "1";
		}
		return roleId;
	}

	/**
	 * @param roleId
	 *            the roleId to set
	 */
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	/**
	 * @return the roleName
	 */
	public String getRoleName() {
		return roleName;
	}

	/**
	 * @param roleName
	 *            the roleName to set
	 */
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * @return the roleLevel
	 */
	public String getRoleLevel() {
		return roleLevel;
	}

	/**
	 * @param roleLevel
	 *            the roleLevel to set
	 */
	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	/**
	 * @return the servceName
	 */
	public String getServceName() {
		return servceName;
	}

	/**
	 * @param servceName
	 *            the servceName to set
	 */
	public void setServceName(String servceName) {
		this.servceName = servceName;
	}

	/**
	 * @return the servceId
	 */
	public String getServceId() {
		return servceId;
	}

	/**
	 * @param servceId
	 *            the servceId to set
	 */
	public void setServceId(String servceId) {
		this.servceId = servceId;
	}

	/**
	 * @return the vipLevel
	 */
	public String getVipLevel() {
		return vipLevel;
	}

	/**
	 * @param vipLevel
	 *            the vipLevel to set
	 */
	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	/**
	 * @return the userMoney
	 */
	public String getUserMoney() {
		return userMoney;
	}

	/**
	 * @param userMoney
	 *            the userMoney to set
	 */
	public void setUserMoney(String userMoney) {
		this.userMoney = userMoney;
	}

	public String getEvent_time() {
		return event_time;
	}

	public void setEvent_time(String event_time) {
		this.event_time = event_time;
	}

	/**
	 * There is no setter, so the platform always stays "2".
	 */
	public String getPlatform() {
		return platform;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getPay_total() {
		return pay_total;
	}

	public void setPay_total(String pay_total) {
		this.pay_total = pay_total;
	}

	/**
	 * @return the coin_1
	 */
	public String getCoin_1() {
		return coin_1;
	}

	/**
	 * @param coin_1 the coin_1 to set
	 */
	public void setCoin_1(String coin_1) {
		this.coin_1 = coin_1;
	}

	/**
	 * @return the coin_2
	 */
	public String getCoin_2() {
		return coin_2;
	}

	/**
	 * @param coin_2 the coin_2 to set
	 */
	public void setCoin_2(String coin_2) {
		this.coin_2 = coin_2;
	}

	/**
	 * @return the task_id
	 */
	public String getTask_id() {
		return task_id;
	}

	/**
	 * @param task_id the task_id to set
	 */
	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	/**
	 * @return the task_name
	 */
	public String getTask_name() {
		return task_name;
	}

	/**
	 * @param task_name the task_name to set
	 */
	public void setTask_name(String task_name) {
		this.task_name = task_name;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the task_detail
	 */
	public String getTask_detail() {
		return task_detail;
	}

	/**
	 * @param task_detail the task_detail to set
	 */
	public void setTask_detail(String task_detail) {
		this.task_detail = task_detail;
	}

	/**
	 * @return the honor_id
	 */
	public String getHonor_id() {
		return honor_id;
	}

	/**
	 * @param honor_id the honor_id to set
	 */
	public void setHonor_id(String honor_id) {
		this.honor_id = honor_id;
	}

	/**
	 * @return the honor_name
	 */
	public String getHonor_name() {
		return honor_name;
	}

	/**
	 * @param honor_name the honor_name to set
	 */
	public void setHonor_name(String honor_name) {
		this.honor_name = honor_name;
	}

	/**
	 * @return the honor_detail
	 */
	public String getHonor_detail() {
		return honor_detail;
	}

	/**
	 * @param honor_detail the honor_detail to set
	 */
	public void setHonor_detail(String honor_detail) {
		this.honor_detail = honor_detail;
	}

	@Override
	public String toString() {
		// Only the role, party and friend fields are printed. The task, honor, coin, pay and
		// device fields are left out.
		return "CommonSdkExtendData [roleId=" + roleId + ", roleName="
				+ roleName + ", roleLevel=" + roleLevel + ", roleCTime="
				+ roleCTime + ", roleLevelMTime=" + roleLevelMTime
				+ ", servceName=" + servceName + ", servceId=" + servceId
				+ ", vipLevel=" + vipLevel + ", userMoney=" + userMoney
				+ ", professionid=" + professionid + ", profession="
				+ profession + ", gender=" + gender + ", power=" + power
				+ ", partyid=" + partyid + ", partyname=" + partyname
				+ ", partyroleid=" + partyroleid + ", partyrolename="
				+ partyrolename + ", friendlist=" + friendlist + "]";
	}

}
