/*
 * Routes messages between the native SDK and Unity. initByConfig starts AppSDK with a handler that
 * passes each non-null Action to onAction. onAction dispatches by tag to callbacks registered with
 * addNativeAction, to the push callback, or out to Unity through callJS and callHSDK. Messages
 * coming the other way enter through receiveMsgFromHSDK and reach AppSDK on the UI thread. The
 * callback map is static and shared by all these paths.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.lanbero.gamesdk.common.ActionCallback;
import com.lanbero.gamesdk.common.ActionHandler;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.HTLog;
import com.lanbero.gamesdk.common.logs.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class SDKBridge {
    private static final String TAG = "sdk_log";
    private static volatile boolean sdkInit = false;

    public static final List<HTLog> logList = new ArrayList<>();
    /**
     * Keyed by action name, with one callback per name; adding the same name again replaces the
     * earlier callback.
     */
    private static final HashMap<String, ActionCallback> nativeAction = new HashMap<>();

    /**
     * Registers a native callback for an action name; see onAction for how long it stays.
     */
    public static void addNativeAction(String name, ActionCallback callback) {
        nativeAction.put(name, callback);
    }

    public static void initByConfig(final Activity activity) {
        AppSDK.getInstance().startSDK(activity, new ActionHandler() {
            @Override
            public void onAction(Action action) {
                if (action != null) {
                    Log.d(TAG, "Action=" + action.action);
                    SDKBridge.onAction(action);
                } else {
                    Log.d(TAG, "Action为空,指令无效");
                }
            }
        });
    }

    /**
     * HSDK => SDK
     */
    public static void receiveMsgFromHSDK(final String message) {
        if (message != null) {
            // Hands the message to AppSDK on the activity's UI thread. A null message is dropped
            // without posting.
            AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppSDK.getInstance().receiveMsgFromHSDK(message);
                }
            });
        }
    }


    /**
     * 处理事件
     */
    public static void onAction(Action action) {
        // Tag 1 is handled only by native callbacks. Tag 0 notifies a native callback and then
        // either the push callback or Unity. Tag 2 goes only to Unity, and any other tag is
        // ignored.
        switch (action.tag) {
            case 1:
                if (nativeAction.size() > 0) {
                    ActionCallback actionCallback = nativeAction.get(action.action);
                    if (actionCallback != null) {
                        actionCallback.onActionCallback(action);

                        // start_recorder and download_file stay registered across repeated
                        // actions. They are removed only when stop_recorder or download_end
                        // arrives, which removes both entries of its pair. Every other name is
                        // one-shot and is removed right after its first call.
                        if (Objects.equals(action.action, "stop_recorder")) {
                            nativeAction.remove("stop_recorder");
                            nativeAction.remove("start_recorder");
                        }

                        if (Objects.equals(action.action, "download_end")) {
                            nativeAction.remove("download_file");
                            nativeAction.remove("download_end");
                        }

                        if (!Objects.equals(action.action, "start_recorder") && !Objects.equals(action.action, "download_file")) {
                            nativeAction.remove(action.action);
                        }

                    } else {
                        Log.e(TAG, "Action = " + action.action + " 原生无法处理");
                    }
                }

                break;
            case 0:
                if (nativeAction.size() > 0) {
                    ActionCallback actionCallback = nativeAction.get(action.action);
                    if (actionCallback != null) {
                        // Unlike tag 1, the callback stays registered here, so it fires again on
                        // the next tag 0 action with the same name.
                        actionCallback.onActionCallback(action);
                    }
                }
                if (AppSDK.getInstance().getPushCallback() != null) {
                    AppSDK.getInstance().getPushCallback().onPushAction(action);
                } else {
                    callJS(action);
                }
                break;
            case 2:
                callJS(action);
                break;
        }
    }


    /**
     * SDK => HSDK
     * 发消息给HSDK
     */
    public static void callJS(Action action) {
        try {
            // Serializes the whole Action with fastjson. Any exception is printed and nothing is
            // sent.
            String s = JSON.toJSONString(action);
            Log.d(TAG, "callJS: " + "+" + s);
            if (s != null) {
                callHSDK(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void callHSDK(String message) {
        Log.d(TAG, "SDK 调用 HSDK :" + message);
        // Posts to the main looper so the Unity call is made on the main thread. The message is
        // appended to a fixed pipe-separated prefix and passed to the
        // CallStaticMethodViaReflection method of the Unity object named UnityBridge.
        new Handler(Looper.getMainLooper()).post(() -> UnityPlayer.UnitySendMessage("UnityBridge", "CallStaticMethodViaReflection", "HortorNative.SDK|NativeSendMsgToHSDK|" + message));
    }

}
