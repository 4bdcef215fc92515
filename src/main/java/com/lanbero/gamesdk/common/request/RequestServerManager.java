package com.lanbero.gamesdk.common.request;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.R;

/**
 * Where the platform server is: the platform_server setting (a string resource).
 */
public class RequestServerManager {
    private static final RequestServerManager instance = new RequestServerManager();

    public static RequestServerManager getInstance() {
        return instance;
    }

    public String getPlatformServer() {
        return AppSDK.getInstance().getActContext().getString(R.string.platform_server);
    }
}
