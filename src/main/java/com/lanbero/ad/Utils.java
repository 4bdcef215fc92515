/*
 * Collects shared helpers for the ad layer. It defines string keys and event names, maps a
 * placement ID to settings from the SDK's ad configuration, and reports through the SDK's action
 * center and event log. callJS packs an event name, callback name, message and placement into an
 * Action and sends it back to the caller. logEvent and reportADLog both record a "sdk_ad" event
 * keyed by ad state. Every method is static, and each reads shared state only through the AppSDK
 * singleton.
 */
package com.lanbero.ad;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.beans.AdData;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.StrUtils;

import java.util.HashMap;
import java.util.List;

public class Utils {

    /**
     * Map keys; AD_CALLBACK is the key under which callJS stores the callback name.
     */
    public static final String ACTIVITY = "actvity";
    public static final String CALL = "call";
    public static final String AD_CALLBACK = "callbackName";

    /**
     * Short state strings for ad outcomes, kept separate from the callback event names further
     * down.
     */
    public static final String CLOSE = "close";//广告关闭
    public static final String FAIL = "load_fail";//广告加载失败
    public static final String SUCCESS = "success";//广告加载成功
    public static final String SHOW_FAIL = "show_fail";//广告播放失败


    public static final String REWARD_ERROR = "reward_error";//广告奖励校验失败
	public static final String REWARD_SKIP = "reward_skip";//广告跳过


    public static final String AD_SHOW_CLOSE = "onRewardedVideoAdClosed";
    public static final String AD_LOAD_FAILED = "onAdFailed";
    public static final String AD_LOAD_SUCCESS = "onAdLoaded";
    public static final String AD_SHOW_START = "onRewardedVideoAdPlayStart";
    public static final String AD_SHOW_REWARD = "onReward";
    public static final String AD_SHOW_FAILED = "onRewardedVideoAdPlayFailed";
    public static final String AD_SHOW_END = "onRewardedVideoAdPlayEnd";
    public static final String AD_SHOW_CLICK = "onRewardedVideoAdPlayClicked";


    /**
     * 通知JS
     */
    public static void callJS(String event, String callbackName, String errMsg,String placementId){
        HashMap<String, Object> extra = new HashMap<>();
        extra.put(Utils.AD_CALLBACK, callbackName);
        extra.put("errMsg", errMsg);
        extra.put("placementId", placementId);
        Action evt = new Action(event, 2, extra);
        evt.meta = new Action.ActionMeta(0, StrUtils.getString(0));
        // Reads errCode from the meta assigned on the line above, so this must stay after that
        // assignment.
        extra.put("errCode", evt.meta.errCode);
        ActionCenter.getInstance().responseActionToCaller(evt);
    }

    /**
     * Resolves a placement to its configured ad ID by looking up its AdData in the config's map
     * and returning its GroMore Android ID. When the config, map, placement or entry is missing,
     * it returns the placement ID unchanged.
     */
    public static String getAdvId(String placementId){
        if (AppSDK.getInstance().getAdConfig() != null && AppSDK.getInstance().getAdConfig().getAdDataMap() != null){
            if (placementId != null){
                AdData data = AppSDK.getInstance().getAdConfig().getAdDataMap().get(placementId);
                if (data != null){
                    Log.d("ad", "广告ID:" + data.getGroMoreAndroidAdId());
                    return data.getGroMoreAndroidAdId();
                }
            }

        }
     return placementId;
    }

    /**
     * Same lookup as getAdvId, but returns the entry's show type and falls back to null instead of
     * the placement ID.
     */
    public static String getAdvType(String placementId){
        if (AppSDK.getInstance().getAdConfig() != null && AppSDK.getInstance().getAdConfig().getAdDataMap() != null){
            if (placementId != null){
                AdData data = AppSDK.getInstance().getAdConfig().getAdDataMap().get(placementId);
                if (data != null){
                    return data.getAdShowTp();
                }
            }

        }
     return null;
    }



    /**
     * Returns the class name of the top activity in the most recent running task. It takes element
     * 0 of the list, so it expects the system to return at least one task.
     */
    private static String getCurrentActivityName() {
        Context context = AppSDK.getInstance().getActContext().getApplicationContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoList.get(0);
        ComponentName componentName = runningTaskInfo.topActivity;
        return componentName.getClassName();
    }

    /**
     * 上报日志
     */
    public static void logEvent(String adState, String callbackName){
        HashMap<String, Object> evtMap = new HashMap<>();
        evtMap.put("ad_state", adState);
        // The callback field is added only when non-empty, so a null or empty name leaves the
        // event with just ad_state.
        if (!TextUtils.isEmpty(callbackName)){
            evtMap.put("ad_callback", callbackName);
        }
        HTLogUtils.htLogEvent("sdk_ad", evtMap, null);
    }

    /**
     * 上报日志
     */
    public static void reportADLog(String adState, String adAction, String callback){
        HashMap<String, Object> evtMap = new HashMap<>();
        evtMap.put("ad_state", adState);
        // Callbacks over 2048 characters are cut to their first 2000: a 3000-character value
        // becomes 2000, while one of exactly 2048 stays as is. Null and empty values skip the
        // check.
        if (!TextUtils.isEmpty(callback)){
            if (callback.length() > 2048){
                callback = callback.substring(0, 2000);
            }
        }
        // Unlike logEvent, this key is always written, even when the value is null or empty.
        evtMap.put("ad_callback", callback);
        HTLogUtils.htLogEvent("sdk_ad", evtMap, null);
    }
}
