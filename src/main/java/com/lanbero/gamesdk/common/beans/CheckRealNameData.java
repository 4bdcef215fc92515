package com.lanbero.gamesdk.common.beans;

/**
 * The server's answer on whether the user is verified.
 */
public class CheckRealNameData {
    private boolean realName;
    private String birthday;

    public boolean isRealName() {
        return realName;
    }

    public void setRealName(boolean realName) {
        this.realName = realName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
