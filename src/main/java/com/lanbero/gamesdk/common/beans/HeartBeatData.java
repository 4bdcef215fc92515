package com.lanbero.gamesdk.common.beans;

/**
 * A heartbeat's answer: the next beat's delay in seconds, or an alert that stops the loop.
 */
public class HeartBeatData {
    private int delay;
    private AlertInfo alertInfo;

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public AlertInfo getAlertInfo() {
        return alertInfo;
    }

    public void setAlertInfo(AlertInfo alertInfo) {
        this.alertInfo = alertInfo;
    }
}
