/*
 * Static entry points: get and post each build a new request bound to the given lifecycle, and
 * nothing is shared between calls.
 */
package com.lanbero.gamesdk.common.network;

import com.lanbero.gamesdk.common.network.lifecycle.ActivityLifecycle;
import com.lanbero.gamesdk.common.network.request.GetRequest;
import com.lanbero.gamesdk.common.network.request.PostRequest;

public class EasyHttp {
    public static GetRequest get(ActivityLifecycle lifecycle) {
        return new GetRequest(lifecycle);
    }

    public static PostRequest post(ActivityLifecycle lifecycle) {
        return new PostRequest(lifecycle);
    }
}
