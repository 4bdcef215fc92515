package com.lanbero.realname.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;

/**
 * POST, JSON body: records the age a channel's own sign-in verified.
 */
public class RecordVerifyApi implements IRequestApi {
    @Override
    public String getApi() {
        return "realname/record";
    }
}
