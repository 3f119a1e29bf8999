// Stand-in for the ZC channel SDK's role report (com.zhengchong.zcgamesdk.model.GameRoleInfo).
package com.zhengchong.zcgamesdk.model;

public class GameRoleInfo {
    private String zone;
    private String zone_id;
    private String role;
    private String role_id;
    private String role_level;
    private String balance;
    private String game_name;

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    /** How the stand-in records the report. */
    @Override
    public String toString() {
        return "game=" + game_name + " zone=" + zone_id + "/" + zone + " role=" + role_id + "/" + role
                + " level=" + role_level + " balance=" + balance;
    }
}
