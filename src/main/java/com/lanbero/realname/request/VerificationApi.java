package com.lanbero.realname.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;

/**
 * POST, JSON body: verifies the user's name and ID number.
 */
public class VerificationApi implements IRequestApi {
    @Override
    public String getApi() {
        return "realname/verify";
    }
}
