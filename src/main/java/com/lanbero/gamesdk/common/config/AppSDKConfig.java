package com.lanbero.gamesdk.common.config;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings: the app fills them through SDKHelper.sdnInit, the SDK and its plugins read
 * and update them. SdkVersion and BuildTime come from the build.
 */
public class AppSDKConfig {
    private static final Properties build = new Properties();

    static {
        try (InputStream in = AppSDKConfig.class.getResourceAsStream("build.properties")) {
            build.load(in);
        } catch (Exception ignored) {
        }
    }

    // 环境 0-生产
    public int env;
    public boolean isEnabledLogcat;
    public boolean isEnableWriteLogToFile;
    public String GameID;
    public String ComGameId;
    public String GameVersion;
    public String GameTp;
    public String WeChatAppID;
    public String Channel;
    public String GameOriginChannel;
    public String TTAppId;
    public int AddictionAge;
    public String TapTapClientID;
    public String TapTapAPPID;
    public String TapTapClientToken;
    public String AndroidID;
    public String OAID;
    public String OAID_MIIT;
    // 1 once the MSA reader registers; 99 stops the second reader on Honor devices; 0 warns
    public int GetHonorOaid;
    public boolean isExitGame;
    public int mNotchHeight;
    // screen aspect (w/h) that picks big_w or big_h for the splash; 0 uses the default image
    public double designSize;
    public String SdkVersion = build.getProperty("version");
    public String BuildTime = build.getProperty("time");
}
