package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.common.action.Action;

/**
 * A native caller's callback for one action name (see SDKBridge.addNativeAction).
 */
public interface ActionCallback {
    void onActionCallback(Action action);
}
