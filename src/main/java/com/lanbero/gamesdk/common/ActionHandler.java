package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.common.action.Action;

/**
 * Receives every action that goes back to the caller; SDKBridge passes one to AppSDK.startSDK.
 */
public interface ActionHandler {
    void onAction(Action action);
}
