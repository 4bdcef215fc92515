/*
 * Each subclass can have one live instance: the constructor records it in a static map keyed by
 * runtime class and throws SingletonException if the class is constructed again. getInstance
 * creates the instance by reflection on first use, which needs an accessible no-argument
 * constructor. The reply helpers wrap name, tag, extra and an error code into an Action with meta;
 * success replies use code 0 with StrUtils.getString(0) as the message.
 */
package com.lanbero.gamesdk.common.action;

import com.lanbero.gamesdk.common.utils.StrUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A plugin: one instance per class. replyAction* answer the caller; replyAction*ToNative and
 * replyActionNative* go to the plugins registered for the name.
 */
public abstract class ActionResponse {
    private static final Map<Class<?>, ActionResponse> instances = new HashMap<>();

    /**
     * Registration runs in the base constructor, before the subclass's fields are set; if the
     * subclass constructor then throws, the entry stays in the map.
     */
    public ActionResponse() throws SingletonException {
        synchronized (instances) {
            if (instances.containsKey(getClass())) {
                throw new SingletonException(getClass().getName());
            }
            instances.put(getClass(), this);
        }
    }

    public static <T extends ActionResponse> T getInstance(Class<T> cls) throws Exception {
        synchronized (instances) {
            if (!instances.containsKey(cls)) {
                // The constructor registers the new object itself, so the result is not kept;
                // anything the constructor throws, SingletonException included, reaches the caller
                // wrapped in InvocationTargetException.
                cls.getDeclaredConstructor().newInstance();
            }
            return cls.cast(instances.get(cls));
        }
    }

    public abstract void registerAction();

    public void onAction(Action action) {
    }

    public void onNativeAction(Action action) {
    }

    /**
     * Meta is attached to every built action, so replies carry errCode even on success.
     */
    private static Action build(String action, int tag, Map<String, Object> extra, int errCode, String errMsg) {
        Action act = new Action(action, tag, extra);
        act.meta = new Action.ActionMeta(errCode, errMsg);
        return act;
    }

    public void replyAction(Action action) {
        ActionCenter.getInstance().responseActionToCaller(action);
    }

    public void replyAction(String action, int tag, Map<String, Object> extra) {
        replyAction(build(action, tag, extra, 0, StrUtils.getString(0)));
    }

    public void replyActionSuccess(String action, int tag, Map<String, Object> extra) {
        replyAction(action, tag, extra);
    }

    public void replyActionError(String action, int tag, int errCode, String errMsg) {
        replyAction(build(action, tag, null, errCode, errMsg));
    }

    /**
     * Plugins get this through onNativeAction only; if no plugin registered the name, it goes to
     * the caller instead.
     */
    public void replyActionToNative(Action action) {
        ActionCenter.getInstance().dispatchActionToNatvieResponses(action);
    }

    public void replyActionToNative(String action, int tag, Map<String, Object> extra) {
        replyActionToNative(build(action, tag, extra, 0, StrUtils.getString(0)));
    }

    public void replyActionNativeSuccess(String action, int tag) {
        replyActionToNative(action, tag, null);
    }

    public void replyActionNativeSuccess(String action, int tag, Map<String, Object> extra) {
        replyActionToNative(action, tag, extra);
    }

    /**
     * Error replies carry no extra.
     */
    public void replyActionErrorToNative(String action, int tag, int errCode, String errMsg) {
        replyActionToNative(build(action, tag, null, errCode, errMsg));
    }

    public static class SingletonException extends Exception {
        public SingletonException(String message) {
            super(message);
        }
    }
}
