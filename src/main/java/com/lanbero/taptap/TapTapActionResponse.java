/*
 * Connects the game SDK's action bus to the TapTap login and moment SDKs. registerAction
 * subscribes the singleton to seven action names, and onAction and onNativeAction each switch on
 * their own subset. native-game-init initialises both SDKs with the configured client id and
 * installs a moment callback that forwards each event as a taptap-callback-action. A login-code
 * request is held in getCodeAction so only one runs at a time, and every login outcome clears it.
 */
package com.lanbero.taptap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.action.ActivityCallback;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.tapsdk.moment.TapMoment;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;

import java.util.HashMap;
import java.util.Map;

public class TapTapActionResponse extends ActionResponse implements ActivityCallback {
    /**
     * All lifecycle hooks here are empty; this class reacts only to actions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) { }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) { }

    @Override
    public void onResume(Activity act) { }

    @Override
    public void onPause(Activity act) { }

    @Override
    public void onDestroy() { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    /**
     * Returns false so key events are never consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public TapTapActionResponse() throws ActionResponse.SingletonException {
    }

    /**
     * Goes through the base class's getInstance(Class) and returns null if that throws.
     */
    public static TapTapActionResponse getInstance() {
        try {
            return getInstance(TapTapActionResponse.class);
        } catch (Exception e) {

        }
        return null;
    }

    private static final String TAG = "TapTapActionResponse";

    @Override
    public void onAction(Action act) {
        // Unlisted action names are ignored. Only share-to-taptap replies, sending back the action
        // with meta filled in by shareToTaptap; the other three cases send no reply.
        switch (act.action) {
            case "user-logout":
                TapLoginHelper.logout();
                break;
            case "skip-taptap":
                TapTapActionHelper.getTapTapHelper().skipTaptap();
                break;
            case "share-to-taptap":
                Action newAct = TapTapActionHelper.getTapTapHelper().shareToTaptap(act);
                replyAction(newAct);
                break;
            case "taptap-dynamic-action":
                TapTapActionHelper.getTapTapHelper().skipToTaptapDynamic(act);
                break;
        }
    }

    @Override
    public void onNativeAction(Action act) {
        switch (act.action) {
            case "sdk-get-tap-info-try-req":
                // With no current TapTap profile, the cached userinfo, sdk_info and sdk_last_info
                // entries are removed. A reply with null extra is sent either way.
                Profile profile = TapLoginHelper.getCurrentProfile();
                if (profile == null) {
                    Utils.removeObjectByKey("userinfo");
                    Utils.removeObjectByKey("sdk_info");
                    Utils.removeObjectByKey("sdk_last_info");
                }
                replyActionToNative("sdk-get-tap-info-try-reply", act.tag, null);
                break;
            case "native-game-init":
                // Without a client id, nothing is initialised and no reply is sent.
                if (TextUtils.isEmpty(AppSDK.getInstance().getAppSDKConfig().TapTapClientID)) {
                    return;
                }
                TapLoginHelper.init(AppSDK.getInstance().actContext.getApplicationContext(), AppSDK.getInstance().getAppSDKConfig().TapTapClientID);
                TapMoment.init(AppSDK.getInstance().actContext,AppSDK.getInstance().getAppSDKConfig().TapTapClientID,true);
                // The moment panel defaults to portrait. Each event's code and msg go into the
                // forwarded action, whose meta code is 0 whatever the event code is.
                TapMoment.setDefaultOrientation(TapMoment.ORIENTATION_PORTRAIT);
                TapMoment.setCallback(new TapMoment.TapMomentCallback(){

                    @Override
                    public void onCallback(int code, String msg) {
                        Map<String,Object> map = new HashMap<>();
                        map.put("code",code);
                        map.put("msg",msg);
                        Action newAct = new Action("taptap-callback-action", 2, map);
                        newAct.meta = new Action.ActionMeta(0, "");
                        replyAction(newAct);
                    }
                });
                break;
            case "native-req-action-tap-login-code":
                // A request that arrives while one is pending is rejected with error 10070 instead
                // of replacing it, because the login callback is bound to a single action.
                if (getCodeAction != null) {
                    replyActionErrorToNative("native-reply-action-tap-login-code", act.getTag(), 10070, StrUtils.getString(10070));
                    return;
                }

                // Stored before login starts, so any request arriving during the login flow sees
                // it and is rejected.
                getCodeAction = act;
                tapTapGetCode(act);
                break;
        }
    }

    @Override
    public void registerAction() {
        TapTapActionResponse instance = TapTapActionResponse.getInstance();
        ActionCenter.getInstance().addAction("native-req-action-tap-login-code", instance);
        ActionCenter.getInstance().addAction("user-logout", instance);
        ActionCenter.getInstance().addAction("sdk-get-tap-info-try-req", instance);
        ActionCenter.getInstance().addAction("native-game-init", instance);
        ActionCenter.getInstance().addAction("skip-taptap", instance);
        ActionCenter.getInstance().addAction("share-to-taptap", instance);
        ActionCenter.getInstance().addAction("taptap-dynamic-action", instance);
    }

    /**
     * Pending login-code request, non-null from acceptance until one of the three login callbacks
     * clears it. It is volatile so a reset made on another thread is visible to the check in
     * onNativeAction.
     */
    public volatile Action getCodeAction = null;

    /**
     * Registers a new login callback, then starts login with the public_profile scope. Each
     * outcome replies on native-reply-action-tap-login-code with act's tag: -102 on cancel, -103
     * with the SDK's description on error, or act.extra on success.
     */
    private void tapTapGetCode(final Action act) {
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginCancel() {
                Log.d(TAG, "TapTap authorization cancelled");
                replyActionErrorToNative("native-reply-action-tap-login-code", act.tag, -102, "onLoginCancel");
                getCodeAction = null;
            }

            @Override
            public void onLoginError(AccountGlobalError accountGlobalError) {
                replyActionErrorToNative("native-reply-action-tap-login-code", act.tag, -103, accountGlobalError.getErrorDescription());
                getCodeAction = null;
            }

            @Override
            public void onLoginSuccess(AccessToken accessToken) {
                Log.d(TAG, "TapTap authorization succeed");
                Profile profile  = TapLoginHelper.getCurrentProfile();
                // The incoming action may carry no extra map, so one is created before adding the
                // token, MAC key and profile name. Any entries already in the map are sent back
                // with them.
                if (act.extra == null) {
                    act.extra = new HashMap<String, Object>();
                }
                act.extra.put("taptapAccessToken", accessToken.access_token);
                act.extra.put("taptapMacKey", accessToken.mac_key);
                act.extra.put("userName", profile.getName());
                replyActionToNative("native-reply-action-tap-login-code", act.tag, act.extra);
                getCodeAction = null;
            }
        });
        TapLoginHelper.startTapLogin(AppSDK.getInstance().actContext, "public_profile");
    }
}
