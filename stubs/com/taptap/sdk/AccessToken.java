package com.taptap.sdk;

/**
 * Stand-in for TapTap's access token (see TapLoginHelper).
 */
public class AccessToken {
    public final String access_token;
    public final String mac_key;

    public AccessToken(String accessToken, String macKey) {
        access_token = accessToken;
        mac_key = macKey;
    }
}
