/*
 * Generic envelope: the caller picks T, the type of data, when parsing, and meta reuses Action's
 * class for the error code and message.
 */
package com.lanbero.gamesdk.common.beans;

import com.lanbero.gamesdk.common.action.Action;

/**
 * The platform server's envelope: {"meta":{"errCode":..,"errMsg":..},"data":..}.
 */
public class HttpData<T> {
    private Action.ActionMeta meta;
    private T data;

    public Action.ActionMeta getMeta() {
        return meta;
    }

    public void setMeta(Action.ActionMeta meta) {
        this.meta = meta;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
