/*
 * Answers the native-oaid action by reading the device OAID through the DeviceID library and
 * storing it in the config field OAID_MIIT. registerAction binds the singleton to native-oaid in
 * ActionCenter, and onNativeAction then handles that name. Each lookup that starts is reported as
 * an sdk_get_oaid event tagged from github. This covers a result, an error in the callback, or a
 * thrown exception. Callback events also carry the milliseconds elapsed since the action arrived.
 */
package com.lanbero.miit;

import android.widget.Toast;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;
import com.github.gzuliyujiang.oaid.OAIDRom;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.utils.HTLogUtils;

import java.util.HashMap;
import java.util.Map;

public class OAIDActionResponse extends ActionResponse {
    private static final String TAG = "OAIDActionResponse";

    public OAIDActionResponse() throws ActionResponse.SingletonException {
    }

    /**
     * Returns the shared instance kept by ActionResponse.getInstance, or null when that lookup
     * throws; registerAction passes the result on unchecked.
     */
    public static OAIDActionResponse getInstance() {
        try {
            return ActionResponse.getInstance(OAIDActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onNativeAction(Action act) {
        switch (act.action) {
            case "native-oaid":
                long startTime = System.currentTimeMillis();

                // A GetHonorOaid value of 99 on a device that OAIDRom reports as Honor skips the
                // lookup entirely, leaving OAID_MIIT untouched and logging nothing.
                if (AppSDK.getInstance().getAppSDKConfig().GetHonorOaid == 99 && OAIDRom.isHonor()) {
                    return;
                }
                // A value of 0 only adds a short toast on the activity context; the lookup still
                // runs below.
                if (AppSDK.getInstance().getAppSDKConfig().GetHonorOaid == 0) {
                    Toast.makeText(AppSDK.getInstance().getActContext(), "这问题很严重,OAID参数没有配置,检查荣耀与华为仓库是否配置,停止测试!!!", Toast.LENGTH_SHORT).show();
                }
                try {
                    // The value arrives later through the IGetter callbacks, which capture
                    // startTime so both branches can report spendTime.
                    DeviceID.getOAID(AppSDK.getInstance().actContext, new IGetter() {
                        @Override
                        public void onOAIDGetComplete(String result) {

                            AppSDK.getInstance().getAppSDKConfig().OAID_MIIT = result;
                            long useTime = System.currentTimeMillis() - startTime;
                            Map<String, Object> htLogMap = new HashMap<>();
                            htLogMap.put("spendTime", useTime);
                            htLogMap.put("from", "github");
                            htLogMap.put("oaid", result);
                            HTLogUtils.htLogEvent("sdk_get_oaid", htLogMap, null);
                        }

                        @Override
                        public void onOAIDGetError(Exception error) {
                            long useTime = System.currentTimeMillis() - startTime;
                            Map<String, Object> htLogMap = new HashMap<>();
                            htLogMap.put("spendTime", useTime);
                            htLogMap.put("from", "github");
                            htLogMap.put("oaid", "error");
                            HTLogUtils.htLogEvent("sdk_get_oaid", htLogMap, null);
                        }
                    });
                } catch (Exception ex) {
                    // A synchronous failure logs the exception class name in the oaid field, with
                    // no spendTime, then prints the stack trace.
                    Map<String, Object> htLogMap = new HashMap<>();
                    htLogMap.put("from", "github");
                    htLogMap.put("oaid", ex.getClass().getName());
                    HTLogUtils.htLogEvent("sdk_get_oaid", htLogMap, null);
                    ex.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void registerAction() {
        OAIDActionResponse act = OAIDActionResponse.getInstance();
        ActionCenter.getInstance().addAction("native-oaid", act);
    }
}
