/*
 * Fills the SDK's shared configuration. sdnInit writes environment, game, channel, ad,
 * anti-addiction and TapTap settings into the config object held by AppSDK, and sets the static
 * main activity and game ID on SDKConfig. getChannel builds a channel string from a channel reader
 * loaded by reflection.
 */
package com.lanbero.gamesdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hortor.yyds.R;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.config.AppSDKConfig;
import com.lanbero.gamesdk.common.config.SDKConfig;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;

public class SDKHelper {
    public static void sdnInit(Application application) {
        // Values are assigned to fields of the object AppSDK returns; the WeChat app ID is read
        // from the app's string resources rather than written inline.
        AppSDKConfig config = AppSDK.getInstance().getAppSDKConfig();
        // 环境 0-生产
        config.env = 0;
        // 是否开启调试日志开关
        config.isEnabledLogcat = false;
        // 1 ,分配的游戏ID
        config.GameID = "YOUR_GAME_ID";
        // 2 游戏版本号
        config.GameVersion = "1.0.2";
        // 3 微信开放平台AppId
        config.WeChatAppID = application.getResources().getString(R.string.wx_appid);
        // 4 渠道号
        config.Channel = "hortor";
        // 6 如果只接app的 GameTp 填写参数 "app"
        config.GameTp = "app";

        // 5 穿山甲配置 TT广告id
        config.TTAppId = "YOUR_TT_APP_ID";
        //防沉迷实名年龄阈值
        config.AddictionAge = 16;

        //TapTap 防沉迷配置
        config.TapTapClientID = "YOUR_TAPTAP_CLIENT_ID";
        config.TapTapAPPID = "YOUR_TAPTAP_APP_ID";
        config.TapTapClientToken = "YOUR_TAPTAP_CLIENT_TOKEN";

        // 游戏主Activity
        SDKConfig.activityClass = UnityPlayerActivity.class;
        // The game ID is stored here as well as in config.GameID above, so both must be changed
        // together if they are to match.
        SDKConfig.gameId = "YOUR_GAME_ID";
    }

    /**
     * 获取渠道号
     * @param application 上下文
     * @return 渠道号
     */
    private static String getChannel(Application application) {
        // The channel reader is looked up by name at runtime, so the app builds without it. Any
        // failure, including its absence, yields the default channel without a prefix.
        try {
            Class<?> humeSDK = Class.forName("com.bytedance.hume.readapk.HumeSDK");
            Method getChannelMethod = humeSDK.getMethod("getChannel", Context.class);
            //getChannel 是静态方法，所以invoke第一个参数传null
            String channelStr = (String) getChannelMethod.invoke(null, application);
            if(TextUtils.isEmpty(channelStr)){
                channelStr = "hortor";
            }
            // A found channel is prefixed with the default and an underscore, so abc becomes the
            // default followed by _abc. An empty result is first replaced by the default itself.
            channelStr = "hortor_" + channelStr;
            return channelStr;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("humesdk", "initView: " + e);
        }
        Log.i("humesdk", "initView: 成功");
        return "hortor";
    }
}
