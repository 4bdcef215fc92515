/*
 * Bean of three user fields with paired getters and setters; EnvCombSdkInfo extends it without
 * adding any, so both hold the same data.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The signed-in user as the sign-in plugin stores it under sdk_info.
 */
public class CombSdkInfo {
    private String uniqueId;
    /**
     * Birthday is kept as a string in whatever form it was set.
     */
    private String birthday;
    private boolean realName;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isRealName() {
        return realName;
    }

    public void setRealName(boolean realName) {
        this.realName = realName;
    }
}
