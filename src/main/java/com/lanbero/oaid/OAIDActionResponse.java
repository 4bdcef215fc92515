/*
 * Answers the native-oaid action with a second OAID source that writes AppSDKConfig.OAID rather
 * than OAID_MIIT. registerAction sets GetHonorOaid to 1 and then binds the singleton to
 * native-oaid. onNativeAction first uses a Base64-decoded value stored under the oaid preference
 * key. Only when that value is empty does it ask MsaOaidHelper, whose callback stores the result
 * and logs it through htlogForOaid.
 */
package com.lanbero.oaid;

import android.app.Activity;
import android.text.TextUtils;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class OAIDActionResponse extends ActionResponse {
    private static final String TAG = "OAIDActionResponse";

    public OAIDActionResponse() throws ActionResponse.SingletonException {
    }

    public static OAIDActionResponse getInstance() {
        try {
            return ActionResponse.getInstance(OAIDActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void registerAction() {
        AppSDK.getInstance().getAppSDKConfig().GetHonorOaid = 1;
        OAIDActionResponse act = OAIDActionResponse.getInstance();
        ActionCenter.getInstance().addAction("native-oaid", act);
    }

    @Override
    public void onNativeAction(Action act) {
        switch (act.action) {
            case "native-oaid":
                long startTime = System.currentTimeMillis();
                String oaidCache = Utils.getPreString("oaid");
                // A cached hit sets OAID at once and logs nothing.
                if (!TextUtils.isEmpty(oaidCache)) {
                    //缓存中的值是Base64编码的
                    AppSDK.getInstance().getAppSDKConfig().OAID = Utils.decodeBase64(oaidCache);
                } else {
                    Activity activity = AppSDK.getInstance().actContext;
                    try {
                        // The lambda captures startTime, so the logged spendTime covers the whole
                        // wait until the helper answers.
                        new MsaOaidHelper(oaid -> {
                            AppSDK.getInstance().getAppSDKConfig().OAID = oaid;
                            htlogForOaid(oaid, startTime);
                        }).getDeviceIds(activity);
                    } catch (Exception ex) {
                        //获取失败时记录异常类名
                        htlogForOaid(ex.getClass().getName(), startTime);
                    }
                }
                break;
        }
    }

    /**
     * Sends one sdk_get_oaid event tagged oaid_1025. The oaid argument carries either the value
     * or, after a thrown exception, the exception class name. spendTime runs from startTime to
     * this call.
     */
    private void htlogForOaid(String oaid, long startTime) {
        long useTime = System.currentTimeMillis() - startTime;
        Map<String, Object> htLogMap = new HashMap<>();
        htLogMap.put("spendTime", useTime);
        htLogMap.put("from", "oaid_1025");
        htLogMap.put("oaid", oaid);
        HTLogUtils.htLogEvent("sdk_get_oaid", htLogMap, null);
    }
}
