/*
 * Bean with the same three fields as AntiAddictionConfig, kept private behind getters and setters;
 * fields left unset read as false and 0.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The anti-addiction settings the server answers at login.
 */
public class AntiAddictionData {
    private boolean realName;
    private int delay;
    private long serverTimestamp;

    public boolean isRealName() {
        return realName;
    }

    public void setRealName(boolean realName) {
        this.realName = realName;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public void setServerTimestamp(long serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }
}
