/*
 * Turns the request into a POST whose body is an explicit JSON string if one was set with body()
 * or json(), else the serialized parameters, sent as UTF-8 JSON.
 */
package com.lanbero.gamesdk.common.network.request;

import com.alibaba.fastjson.JSON;
import com.lanbero.gamesdk.common.network.lifecycle.ActivityLifecycle;
import com.lanbero.gamesdk.common.network.model.HttpParams;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST with a JSON body: the one given, or else the parameters.
 */
public class PostRequest extends BaseRequest<PostRequest> {
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    private String body;

    public PostRequest(ActivityLifecycle lifecycle) {
        super(lifecycle);
    }

    public PostRequest body(String body) {
        this.body = body;
        return this;
    }

    public PostRequest json(String json) {
        return body(json);
    }

    public PostRequest json(Map<String, Object> map) {
        // The map is serialized at once, so later changes to it are not sent.
        return body(JSON.toJSONString(map));
    }

    @Override
    Request.Builder createRequest(String url, HttpParams params) {
        // With a body set, the API's fields and any parameters the interceptor added are not sent;
        // only its headers still apply.
        String content = body != null ? body : JSON.toJSONString(params);
        return new Request.Builder().url(url).post(RequestBody.create(content, JSON_TYPE));
    }
}
