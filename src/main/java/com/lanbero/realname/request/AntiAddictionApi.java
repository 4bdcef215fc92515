/*
 * Describes the anti-addiction settings request; BaseRequest sends its public fields as query
 * parameters and its path after the server address.
 */
package com.lanbero.realname.request;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.utils.Utils;

/**
 * GET: the signed-in user's anti-addiction settings.
 */
public class AntiAddictionApi implements IRequestApi {
    /**
     * Read from the SDK config each time an instance is created, so the config must already be
     * loaded.
     */
    public final String gameId = AppSDK.getInstance().getAppSDKConfig().GameID;
    public final String gameTp = AppSDK.getInstance().getAppSDKConfig().GameTp;
    public final String uniqueId;

    public AntiAddictionApi() {
        EnvCombSdkInfo info = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
        // The unique id comes from the sdk_last_info object saved in preferences; without it the
        // field is null and a GET leaves it out.
        uniqueId = info == null ? null : info.getUniqueId();
    }

    @Override
    public String getApi() {
        return "anti-addiction/config";
    }
}
