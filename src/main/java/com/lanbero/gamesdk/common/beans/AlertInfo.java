package com.lanbero.gamesdk.common.beans;

/**
 * An anti-addiction alert: buttonTp 0 and 2 show one button, 1 two; from 1 means the payment flow raised it.
 */
public class AlertInfo {
    private String title;
    private String msg;
    private int buttonTp;
    private int from;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getButtonTp() {
        return buttonTp;
    }

    public void setButtonTp(int buttonTp) {
        this.buttonTp = buttonTp;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
