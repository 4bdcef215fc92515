/*
 * Bean of two string fields with paired getters and setters; Example fills both before storing it
 * under userinfo.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The signed-in user's profile, stored under userinfo.
 */
public class UserInfo {
    private String uniqueId;
    private String nickName;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
