package com.lanbero.realname.request;

/**
 * GET: whether the signed-in user is verified; the same parameters as AntiAddictionApi.
 */
public class CheckRealNameApi extends AntiAddictionApi {
    @Override
    public String getApi() {
        return "realname/check";
    }
}
