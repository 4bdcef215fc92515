package com.lanbero.gamesdk.common.action;

import java.util.Map;

/**
 * One message between the game, native code and the plugins. Its JSON form is
 * {"action":..,"tag":..,"extra":{..},"meta":{"errCode":..,"errMsg":..}}. Tags: 2 from the game,
 * 1 from native code, 0 a notice; a reply keeps the request's tag.
 */
public class Action {
    public String action;
    public int tag;
    public Map<String, Object> extra;
    public ActionMeta meta;

    public Action() {
    }

    public Action(String action, int tag) {
        this(action, tag, null);
    }

    public Action(String action, int tag, Map<String, Object> extra) {
        this.action = action;
        this.tag = tag;
        this.extra = extra;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public static class ActionMeta {
        public int errCode;
        public String errMsg;

        public ActionMeta() {
        }

        public ActionMeta(int errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }

        public int getErrCode() {
            return errCode;
        }
    }
}
