package com.lanbero.realname.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;

/**
 * POST, JSON body: one anti-addiction heartbeat.
 */
public class HeartBeatApi implements IRequestApi {
    @Override
    public String getApi() {
        return "anti-addiction/heartbeat";
    }
}
