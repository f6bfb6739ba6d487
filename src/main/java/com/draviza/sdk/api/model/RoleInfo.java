/*
 * A plain bean of one game role's ids, names and level, all kept as strings.
 */
package com.draviza.sdk.api.model;

/**
 * The game role last submitted, stored as JSON.
 */
public class RoleInfo {
    private String roleId;
    private String roleName;
    private String zoneId;
    private String zoneName;
    /**
     * Held as a String, so a level is stored exactly as given, with no numeric parsing or range
     * check.
     */
    private String roleLevel;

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

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
