/*
 * Mutable holder with public fields and setters but no getters, so readers use the fields
 * directly; the defaults are false and 0.
 */
package com.lanbero.gamesdk.common.config;

/**
 * The anti-addiction settings the platform server gives at login.
 */
public class AntiAddictionConfig {
    public boolean realName;
    public int delay;
    public long serverTimestamp;

    public void setRealName(boolean realName) {
        this.realName = realName;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setServerTimestamp(long serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }
}
