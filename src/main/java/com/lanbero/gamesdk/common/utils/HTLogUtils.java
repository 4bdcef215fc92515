/*
 * Packs an event name, its fields and its extras into one map and dispatches it as a native action
 * under LOG_EVENT_ACTION.
 */
package com.lanbero.gamesdk.common.utils;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;

import java.util.HashMap;
import java.util.Map;

public class HTLogUtils {
    public static final String LOG_EVENT_ACTION = "native-htlog-event";

    /**
     * Hands an analytics event on, as a native action, to the log plugin.
     */
    public static void htLogEvent(String event, Map<String, Object> fields, Map<String, Object> extra) {
        // The keys event, fields and extra are always present; a null fields or extra map is put
        // as a null value.
        Map<String, Object> data = new HashMap<>();
        data.put("event", event);
        data.put("fields", fields);
        data.put("extra", extra);
        ActionCenter.getInstance().dispatchActionToNatvieResponses(new Action(LOG_EVENT_ACTION, 1, data));
    }
}
