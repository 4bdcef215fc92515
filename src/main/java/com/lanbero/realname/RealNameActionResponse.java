/*
 * Handles the real-name and anti-addiction actions: it shows the authentication and anti-addiction
 * dialogs, answers real-name lookups from stored account info, and fetches addiction settings at
 * login. It also runs a repeating heartbeat. onAction and onNativeAction each dispatch on the
 * action name to a private handler. Stored account info comes from the keys sdk_last_info, which
 * is preferred, and sdk_info. The heartbeat shares heartBeatAction, heartBeatData and a
 * main-looper Handler. A start stores the action and posts one beat request, and each successful
 * reply without an alert schedules the next beat after the server's delay. Stop or logout removes
 * the pending beat and clears the action.
 */
package com.lanbero.realname;

import android.os.Handler;
import android.os.Looper;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.beans.AlertInfo;
import com.lanbero.gamesdk.common.beans.AntiAddictionData;
import com.lanbero.gamesdk.common.beans.CheckRealNameData;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.beans.HeartBeatData;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.network.request.GetRequest;
import com.lanbero.gamesdk.common.network.request.PostRequest;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.realname.dialog.AntiAddictionDialog;
import com.lanbero.realname.dialog.RealNameAuthDialog;
import com.lanbero.realname.request.AntiAddictionApi;
import com.lanbero.realname.request.CheckRealNameApi;
import com.lanbero.realname.request.HeartBeatApi;
import com.lanbero.realname.request.RecordVerifyApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RealNameActionResponse extends ActionResponse {
    private static final String TAG = "RealNameActionResponse";
    /**
     * Data from the latest errCode-0 beat reply; each such reply overwrites it, with null when the
     * reply has no data.
     */
    private HeartBeatData heartBeatData = null;
    /**
     * Action given to the most recent beat; the reply callback reads it to decide whether to
     * reschedule and to build the alert dialog.
     */
    private Action heartBeatAction = null;
    /**
     * Bound to the main looper, so scheduled beats start on the main thread.
     */
    private final Handler heartBeatHandler = new Handler(Looper.getMainLooper());
    /**
     * Each run reuses the last stored heartBeatAction. A stop or logout clears it, and a beat
     * answered after that posts no next run.
     */
    private final Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            handleHeartBeatStart(heartBeatAction);
        }
    };

    public RealNameActionResponse() throws ActionResponse.SingletonException {
    }

    /**
     * Returns the shared instance from ActionResponse.getInstance, or null when that lookup
     * throws.
     */
    public static RealNameActionResponse getInstance() {
        try {
            return ActionResponse.getInstance(RealNameActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void registerAction() {
        // Binds one singleton to nine action names, matching the cases handled in onAction and
        // onNativeAction.
        RealNameActionResponse act = getInstance();
        ActionCenter.getInstance().addAction("real_name_show_auth", act);
        ActionCenter.getInstance().addAction("get_real_name_info", act);
        ActionCenter.getInstance().addAction("game_addiction_quit", act);
        ActionCenter.getInstance().addAction("native-show-real-name-auth", act);
        ActionCenter.getInstance().addAction("native-shwo-anti-addiction-dialog", act);
        ActionCenter.getInstance().addAction("native-user-login", act);
        ActionCenter.getInstance().addAction("native-start-heart-beat", act);
        ActionCenter.getInstance().addAction("native-stop-heart-beat", act);
        ActionCenter.getInstance().addAction("native-user-logout", act);
    }

    private void handleRealNameAuth(Action act) {
        // Builds and shows the dialog through runOnUiThread on the activity, handing it the
        // incoming action.
        AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RealNameAuthDialog dialog = new RealNameAuthDialog(act);
                dialog.show();
            }
        });
    }

    private void handleRealNameInfo(Action act) {
        // Replies at once from stored info. sdk_last_info wins over sdk_info, and with neither
        // stored the reply holds only realName false, with no birthday key.
        CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
        EnvCombSdkInfo envCombSdkInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
        if (envCombSdkInfo != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("birthday", envCombSdkInfo.getBirthday());
            map.put("realName", envCombSdkInfo.isRealName());
            replyActionSuccess(act.action, act.tag, map);
        } else if (combSdkInfo != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("birthday", combSdkInfo.getBirthday());
            map.put("realName", combSdkInfo.isRealName());
            replyActionSuccess(act.action, act.tag, map);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("realName", false);
            replyActionSuccess(act.action, act.tag, map);
        }
    }

    private void handleCheckRealName(Action act) {
        GetRequest getRequest = EasyHttp.get(AppSDK.getInstance().getActivityLifecycle())
                .api(new CheckRealNameApi());
        getRequest.request(new OnHttpListener<HttpData<CheckRealNameData>>() {
            @Override
            public void onSucceed(HttpData<CheckRealNameData> result) {
                if (result != null && result.getMeta() != null && result.getMeta().getErrCode() == 0) {
                    CheckRealNameData checkRealNameData = result.getData();
                    replyActionNativeSuccess(act.action, act.getTag(), Utils.objectToMap(checkRealNameData));
                } else {
                    replyActionError(act.action, act.getTag(), 10052, StrUtils.getString(10052));
                }
            }

            @Override
            public void onFail(Exception e) {
                replyActionError(act.action, act.getTag(), 10051, StrUtils.getString(10051));
            }
        });
    }

    private void handleAddictionConfig(Action act) {
        boolean hasOnlyLocalPayment = false;
        // The else-if chain belongs to the inner if, so the flag is set only for a list of exactly
        // one entry. For example, ["app-vivo"] sets it, while ["app-vivo", "app-oppo"] or an empty
        // list leaves it false.
        if (AppSDK.getInstance().getLoginConfig().getLoginOrderConfig().size() == 1)
            if (AppSDK.getInstance().getLoginConfig().getLoginOrderConfig().contains("app-oppo")) {
                hasOnlyLocalPayment = true;
            } else if (AppSDK.getInstance().getLoginConfig().getLoginOrderConfig().contains("app-vivo")) {
                hasOnlyLocalPayment = true;
            } else if (AppSDK.getInstance().getLoginConfig().getLoginOrderConfig().contains("app-xiaomi")) {
                hasOnlyLocalPayment = true;
            }

        // In the single-store case the age from the action extras is posted as a verification
        // record; otherwise addiction settings are fetched.
        if (hasOnlyLocalPayment) {
            EnvCombSdkInfo envCombSdkInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
            // uniqueId stays empty when no sdk_last_info is stored, and the record is still
            // posted.
            String uniqueId = "";
            if (envCombSdkInfo != null) {
                uniqueId = envCombSdkInfo.getUniqueId();
            }
            JSONObject htData = new JSONObject();
            // A failing put skips the remaining puts, and the body is posted with whatever fields
            // were added.
            try {
                htData.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
                htData.put("uniqueId", uniqueId);
                htData.put("age", act.extra.get("age"));
            } catch (Exception e) {
            }
            PostRequest postRequest = EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                    .api(new RecordVerifyApi()).body(htData.toString());
            postRequest.request(new OnHttpListener<HttpData<Boolean>>() {
                @Override
                public void onSucceed(HttpData<Boolean> result) {
                    // Success needs errCode 0 and data exactly TRUE. It then sends a new
                    // real-name-success action to native instead of replying to the login action.
                    // Any other outcome, including a failed request, only shows a toast.
                    if (result != null && result.getMeta() != null && result.getMeta().getErrCode() == 0
                            && Boolean.TRUE.equals(result.getData())) {
                        Action action = new Action("real-name-success", 0);
                        replyActionToNative(action);
                    } else {
                        Utils.showToast("获取实名信息失败,请稍后重试");
                    }
                }

                @Override
                public void onFail(Exception e) {
                    Utils.showToast("获取实名信息失败,请稍后重试");
                }
            });
        } else {
            GetRequest getRequest = EasyHttp.get(AppSDK.getInstance().getActivityLifecycle())
                    .api(new AntiAddictionApi());
            getRequest.request(new OnHttpListener<HttpData<AntiAddictionData>>() {
                @Override
                public void onSucceed(HttpData<AntiAddictionData> result) {
                    if (result != null && result.getMeta() != null) {
                        if (result.getMeta().getErrCode() == 0 && result.getData() != null) {
                            AntiAddictionData antiAddictionData = result.getData();
                            // Copies realName, delay and serverTimestamp into the shared
                            // anti-addiction config before replying, so those values are in place
                            // when the success reply goes out.
                            AppSDK.getInstance().getAntiAddictionConfig().setRealName(antiAddictionData.isRealName());
                            AppSDK.getInstance().getAntiAddictionConfig().setDelay(antiAddictionData.getDelay());
                            AppSDK.getInstance().getAntiAddictionConfig().setServerTimestamp(antiAddictionData.getServerTimestamp());
                            // The reply uses the name native-addiction-config, not the incoming
                            // action name, with the incoming tag.
                            replyActionNativeSuccess("native-addiction-config", act.getTag(),
                                    Utils.objectToMap(antiAddictionData));
                        } else {
                            // Every failure path replies error 10047. That covers a nonzero
                            // errCode, null data, missing meta or a failed request.
                            replyActionError("native-addiction-config", act.getTag(), 10047,
                                    StrUtils.getString(10047));
                        }
                    } else {
                        replyActionError("native-addiction-config", act.getTag(), 10047,
                                StrUtils.getString(10047));
                    }
                }

                @Override
                public void onFail(Exception e) {
                    replyActionError("native-addiction-config", act.getTag(), 10047,
                            StrUtils.getString(10047));
                }
            });
        }
    }

    private void handleHeartBeatStart(Action act) {
        // Storing act first lets the reply callback and the next scheduled run use it. Scheduled
        // runs pass heartBeatAction back in, so errors keep going to the original start action.
        heartBeatAction = act;
        CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
        EnvCombSdkInfo envCombSdkInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);

        if (envCombSdkInfo != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
            map.put("gameTp", AppSDK.getInstance().getAppSDKConfig().GameTp);
            map.put("uniqueId", envCombSdkInfo.getUniqueId());
            map.put("isRealName", envCombSdkInfo.isRealName());
            map.put("birthday", envCombSdkInfo.getBirthday());
            // timestamp is added, in whole seconds, only when env is nonzero; 12345678 ms becomes
            // 12345 through integer division.
            if (AppSDK.getInstance().getAppSDKConfig().env != 0) {
                map.put("timestamp", System.currentTimeMillis() / 1000);
            }
            map.put("originalChannel", AppSDK.getInstance().getAppSDKConfig().GameOriginChannel);
            map.put("currentChannel", AppSDK.getInstance().getAppSDKConfig().Channel);

            Log.d(TAG, "heartJson=" + Utils.mapToJson(map));

            PostRequest postRequest = EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                    .api(new HeartBeatApi()).json(map);
            postRequest.request(new OnHttpListener<HttpData<HeartBeatData>>() {
                @Override
                public void onSucceed(HttpData<HeartBeatData> result) {
                    if (result != null && result.getMeta() != null) {
                        if (result.getMeta().getErrCode() == 0) {
                            // On errCode 0 the stored data is replaced even when it is null,
                            // dropping the previous beat's data.
                            heartBeatData = result.getData();
                            if (heartBeatData != null) {
                                // A reply carrying alertInfo shows the dialog with the current
                                // heartBeatAction and posts no further beat, so beating pauses
                                // until another start.
                                if (heartBeatData.getAlertInfo() != null) {
                                    AntiAddictionDialog dialog = new AntiAddictionDialog(heartBeatAction, heartBeatData.getAlertInfo());
                                    dialog.show();
                                } else if (heartBeatAction != null) {
                                    // Once a stop or logout has cleared heartBeatAction, a beat
                                    // still in flight posts no next one. Removing first keeps at
                                    // most one pending beat even when starts overlap. Delay is in
                                    // seconds and is multiplied as a long, so a delay of 60 posts
                                    // the next beat 60000 ms later.
                                    heartBeatHandler.removeCallbacks(heartBeatRunnable);
                                    heartBeatHandler.postDelayed(heartBeatRunnable, heartBeatData.getDelay() * 1000L);
                                }
                            } else {
                                // Error codes on this path are 10054 for empty data, 10107 for a
                                // nonzero errCode, 10053 for a failed request and 10048 when
                                // sdk_last_info is absent. A reply whose meta is null sends no
                                // error and posts no next beat.
                                if (act != null)
                                    replyActionError(act.action, act.getTag(), 10054, StrUtils.getString(10054));
                            }
                        } else {
                            if (act != null)
                                replyActionError(act.action, act.getTag(), 10107, StrUtils.getString(10107));
                        }
                    }

                }

                @Override
                public void onFail(Exception e) {
                    if (act != null)
                        replyActionError(act.action, act.getTag(), 10053, StrUtils.getString(10053));
                }
            });
        } else {
            // Without sdk_last_info no request is sent and nothing is scheduled.
            if (act != null)
                replyActionError(act.action, act.getTag(), 10048, StrUtils.getString(10048));
        }
    }

    /**
     * Only the pending beat is removed; a request already sent still completes and runs its
     * callback, which then posts no next beat.
     */
    private void handleHeartBeatStop(Action act) {
        if (heartBeatHandler != null && heartBeatRunnable != null) {
            heartBeatHandler.removeCallbacks(heartBeatRunnable);
        }
        heartBeatAction = null;
    }

    private void handleAntiAddictionDlg(Action act) {
        AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads alertInfo from the action extras through SafeMap.transformTo with a null
                // default; when it is absent, no dialog appears and no reply is sent.
                AlertInfo alertInfo = SafeMap.transformTo(act.extra, "alertInfo", null);
                if (alertInfo != null) {
                    AntiAddictionDialog dialog = new AntiAddictionDialog(act, alertInfo);
                    dialog.show();
                }
            }
        });
    }


    @Override
    public void onAction(Action action) {
        switch (action.action) {
            case "real_name_show_auth":
                handleRealNameAuth(action);
                break;
            case "get_real_name_info":
                handleRealNameInfo(action);
                break;
            case "game_addiction_quit":
                // Only resets isExitGame to false; no reply is sent for this action.
                AppSDK.getInstance().getAppSDKConfig().isExitGame = false;
                break;
        }
    }

    @Override
    public void onNativeAction(Action action) {
        switch (action.action) {
            case "native-show-real-name-auth":
                handleRealNameAuth(action);
                break;
            case "native-shwo-anti-addiction-dialog":
                handleAntiAddictionDlg(action);
                break;
            case "native-user-login":
                // Login leads to the addiction-config fetch or the verification record, but it
                // does not start the heartbeat.
                handleAddictionConfig(action);
                break;
            case "native-start-heart-beat":
                handleHeartBeatStart(action);
                break;
            case "native-stop-heart-beat":
            // Stop and logout share one handler, so logging out also ends the heartbeat.
            case "native-user-logout":
                handleHeartBeatStop(action);
                break;
        }
    }

}
