/*
 * Passes OkHttp's background callbacks to the activity's main looper: every listener call is
 * posted through the handler and never made on the network thread. After a connection failure, a
 * clone of the call is enqueued again after EasyConfig's retry time, with retries lowered by one
 * each round until it reaches zero. Non-2xx answers and JSON errors are not retried and go
 * straight to onFail.
 */
package com.lanbero.gamesdk.common.network;

import android.app.Activity;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs each call, retries a failed connection as EasyConfig says, reads the answer's JSON into
 * the listener's type and tells the listener on the activity's main thread.
 */
public class DefaultRequestHandler {
    private final Handler mainHandler;

    public DefaultRequestHandler(Activity activity) {
        mainHandler = new Handler(activity.getMainLooper());
    }

    public <T> void enqueue(Call call, Type type, OnHttpListener<T> listener, int retries) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                if (retries > 0) {
                    // The clone is needed because an OkHttp call can run only once; with retries
                    // at 2, the request runs up to three times in all.
                    mainHandler.postDelayed(() -> enqueue(failed.clone(), type, listener, retries - 1),
                            EasyConfig.getInstance().getRetryTime());
                } else {
                    mainHandler.post(() -> listener.onFail(e));
                }
            }

            @Override
            public void onResponse(Call answered, Response response) {
                // try-with-resources closes the body even when the status check or the parsing
                // throws.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    T result = JSON.parseObject(body.string(), type);
                    mainHandler.post(() -> listener.onSucceed(result));
                } catch (Exception e) {
                    mainHandler.post(() -> listener.onFail(e));
                }
            }
        });
    }
}
