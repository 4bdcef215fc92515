package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.common.action.Action;

/**
 * When set through AppSDK.setPushCallback, takes the notices (tag 0) in place of the game.
 */
public interface PushCallback {
    void onPushAction(Action action);
}
