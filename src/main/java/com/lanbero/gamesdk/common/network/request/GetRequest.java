/*
 * Turns the address and parameters into a GET, with each non-null parameter appended to the query
 * in the map's insertion order.
 */
package com.lanbero.gamesdk.common.network.request;

import com.lanbero.gamesdk.common.network.lifecycle.ActivityLifecycle;
import com.lanbero.gamesdk.common.network.model.HttpParams;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * A GET; the parameters go in the query.
 */
public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(ActivityLifecycle lifecycle) {
        super(lifecycle);
    }

    @Override
    Request.Builder createRequest(String url, HttpParams params) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        params.forEach((key, value) -> {
            // A null value is left out, so an AntiAddictionApi without a saved uniqueId sends only
            // gameId and gameTp.
            if (value != null) {
                urlBuilder.addQueryParameter(key, String.valueOf(value));
            }
        });
        return new Request.Builder().url(urlBuilder.build()).get();
    }
}
