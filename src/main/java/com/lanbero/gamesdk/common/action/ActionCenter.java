/*
 * One shared instance routes actions by name. addAction records a plugin once per name and, if it
 * also implements ActivityCallback, once in the lifecycle list. dispatch copies the name's list
 * under the lock and calls the plugins outside it, so a plugin that registers more during a call
 * does not change the current round. A name with no plugins goes back through AppSDK to the
 * caller.
 */
package com.lanbero.gamesdk.common.action;

import com.alibaba.fastjson.JSON;
import com.lanbero.gamesdk.common.AppSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the plugins registered for each action name, in registration order, and hands actions to
 * them. An action that no plugin registered goes back to the caller.
 */
public class ActionCenter {
    private static final ActionCenter instance = new ActionCenter();
    private final Map<String, List<ActionResponse>> responses = new HashMap<>();
    private final List<ActivityCallback> callbacks = new ArrayList<>();

    public static ActionCenter getInstance() {
        return instance;
    }

    public synchronized void addAction(String name, ActionResponse response) {
        if (response == null) {
            return;
        }
        List<ActionResponse> list = responses.computeIfAbsent(name, key -> new ArrayList<>());
        // Registering the same plugin twice for a name is ignored, so it is not called twice for
        // one action.
        if (!list.contains(response)) {
            list.add(response);
        }
        if (response instanceof ActivityCallback && !callbacks.contains(response)) {
            callbacks.add((ActivityCallback) response);
        }
    }

    /**
     * Returns the live list itself, so callers see later registrations.
     */
    public List<ActivityCallback> getAllCallbacks() {
        return callbacks;
    }

    /**
     * Every plugin registered for the name gets the action through onAction and onNativeAction.
     */
    public void dispatchActionToResponses(Action action) {
        dispatch(action, true);
    }

    public void dispatchActionToNatvieResponses(Action action) {
        dispatch(action, false);
    }

    /**
     * When withOnAction is true, each plugin gets onAction and then onNativeAction; when it is
     * false, only onNativeAction.
     */
    private void dispatch(Action action, boolean withOnAction) {
        List<ActionResponse> list;
        synchronized (this) {
            list = responses.containsKey(action.action) ? new ArrayList<>(responses.get(action.action)) : null;
        }
        // This covers replies sent toward native code as well: with no plugin for the name, they
        // reach the caller instead.
        if (list == null) {
            responseActionToCaller(action);
            return;
        }
        for (ActionResponse response : list) {
            if (withOnAction) {
                response.onAction(action);
            }
            response.onNativeAction(action);
        }
    }

    public void responseActionToCaller(Action action) {
        AppSDK.getInstance().onActionCallback(action);
    }

    public String actionToMessage(Action action) {
        return JSON.toJSONString(action);
    }

    public String actionToEgretMessage(Action action) {
        return actionToMessage(action);
    }
}
