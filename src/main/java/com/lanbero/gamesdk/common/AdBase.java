/*
 * Builds one reply Action from an incoming ad request's placementId and adId, then reuses it for
 * every callback. Each callback overwrites its callbackName (and, on errors, its param) and sends
 * it back through ActionCenter. Playback, reward and ready states are also logged as an "sdk_ad"
 * analytics event. requestAd and showAd point the reply at the latest request's action name, so
 * callbacks made after them answer that action.
 */
package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告基类定义
 */
public class AdBase {
    /**
     * These names go back to the caller as callbackName, and handlerEvent switches on them to pick
     * an ad_state.
     */
    public final String AD_START_LOAD = "yh_startLoad";
    public final String AD_LOAD_SUCCESS = "yh_loadSuccess";
    public final String AD_LOAD_FAILED = "yh_loadFailed";

    public final String AD_CLICK = "yh_click";
    public final String AD_READY_SHOW = "yh_ready_show"; // 拉取结束，准备显示
    public final String AD_PLAY_START = "yh_adStart";
    public final String AD_PLAY_ERROR = "yh_adPlayError";
    public final String AD_PLAY_FINISH = "yh_adFinish"; // 播放结束

    public final String AD_CLOSE = "yh_adClose";
    public final String AD_REWARD = "yh_adReward";

    public Action returnAction;


    public String placementID;
    public String mAdId;
    public String ad_channel; // 广告渠道

    /**
     * Values written to ad_state in the analytics event, one for each of the five states
     * handlerEvent recognises.
     */
    private static final String CALL = "call";
    private static final String SUCCESS = "success";
    private static final String FAIL = "fail";
    private static final String CLOSE = "close";
    private static final String ACTIVITY = "actvity"; // 拉起Activity


    /**
     * Missing placementId or adId in the request's extra become empty strings. The reply keeps the
     * request's action name and starts with an empty extra map holding only those two ids.
     */
    public AdBase(Action action) {
        placementID = SafeMap.transformTo(action.extra, "placementId", "");
        mAdId = SafeMap.transformTo(action.extra, "adId", "");
        Map<String, Object> extra = new HashMap<>();
        returnAction = new Action(action.action, 2, extra);
        returnAction.meta = new Action.ActionMeta(0, StrUtils.getString(0));
        returnAction.extra.put("placementId", placementID);
        returnAction.extra.put("adId", mAdId);
    }

    /**
     * 广告观看状态埋点
     */
    private void handlerEvent(String state, String... callbackInfo) {

        // Capacity 6 fits the four fixed keys plus at most two state-specific keys; the error and
        // start cases each add two.
        Map<String, Object> map = new HashMap<>(6);
        map.put("ad_placeid", placementID);
        map.put("ad_id", mAdId);
        map.put("ad_channel", ad_channel);
        map.put("sdk_ad_type", "rewardAd");
        switch (state) {
            case AD_PLAY_ERROR:
                map.put("ad_state", FAIL);
                // AD_PLAY_ERROR needs at least one callbackInfo argument, or this index throws;
                // errorCallback always supplies it.
                map.put("ad_callback", callbackInfo[0]);
                break;
            case AD_PLAY_FINISH:
                map.put("ad_state", CLOSE);
                break;
            case AD_PLAY_START:
                map.put("ad_state", ACTIVITY);
                map.put("top_activity", getCurrentActivityName());
                break;
            case AD_REWARD:
                map.put("ad_state", SUCCESS);
                break;
            case AD_READY_SHOW:
                map.put("ad_state", CALL);
                break;
        }

        HTLogUtils.htLogEvent("sdk_ad", map, null);
    }

    public void errorCallback(String error, int retCode, String msg) {
        returnAction.extra.put("callbackName", error);
        Action.ActionMeta meta = new Action.ActionMeta(retCode, msg);
        // The error meta is serialised to JSON and then Base64-encoded, so the caller gets a
        // single string in param.
        returnAction.extra.put("param", Utils.encodeBase64(Utils.objectToJson(meta)));
        ActionCenter.getInstance().responseActionToCaller(returnAction);
        // Only the AD_PLAY_ERROR name is logged on this path; any other error name is sent to the
        // caller without an analytics event.
        if (error.equals(AD_PLAY_ERROR)) {
            handlerEvent(AD_PLAY_ERROR, "error code:" + retCode + " error Message:" + msg);
        }
    }

    public void normalCallback(String callback) {
        returnAction.extra.put("callbackName", callback);
        // Removing param keeps an error payload left by an earlier errorCallback from riding along
        // on this reply.
        returnAction.extra.remove("param");
        ActionCenter.getInstance().responseActionToCaller(returnAction);
        // Every normal callback is logged. A name outside the switch, such as AD_CLICK, still
        // emits an event, but without ad_state.
        handlerEvent(callback);
    }

    /**
     * Only the reply's action name changes here; the placement and ad ids stay as the constructor
     * set them.
     */
    public void requestAd(Action action) {
        returnAction.action = action.action;
    }

    /**
     * 展示广告
     */
    public void showAd(Action action) {
        returnAction.action = action.action;
    }

    private String getCurrentActivityName() {
        return "";
    }
}
