/*
 * Builder for the HTTP settings: with wraps a client, each setter returns this for chaining, and
 * into publishes the object as the current config for the whole process. getInstance returns null
 * until into runs. The static field is volatile, so a config published on one thread is seen by
 * other threads; setters called after into change the live config in place.
 */
package com.lanbero.gamesdk.common.network;

import com.lanbero.gamesdk.common.network.config.IRequestInterceptor;
import com.lanbero.gamesdk.common.network.cookie.CookiesManager;

import okhttp3.OkHttpClient;

/**
 * The HTTP settings that every request uses; into() makes them current.
 */
public class EasyConfig {
    private static volatile EasyConfig current;

    private final OkHttpClient client;
    private CookiesManager cookiesManager;
    private String server;
    private DefaultRequestHandler handler;
    private IRequestInterceptor interceptor;
    private int retryCount;
    /**
     * Delay in milliseconds before a retry, as passed to Handler.postDelayed in
     * DefaultRequestHandler.
     */
    private long retryTime;

    private EasyConfig(OkHttpClient client) {
        this.client = client;
    }

    public static EasyConfig with(OkHttpClient client) {
        return new EasyConfig(client);
    }

    public static EasyConfig getInstance() {
        return current;
    }

    public EasyConfig setCookiesManager(CookiesManager cookiesManager) {
        this.cookiesManager = cookiesManager;
        return this;
    }

    public EasyConfig setServer(String server) {
        this.server = server;
        return this;
    }

    public EasyConfig setHandler(DefaultRequestHandler handler) {
        this.handler = handler;
        return this;
    }

    public EasyConfig setInterceptor(IRequestInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public EasyConfig setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public EasyConfig setRetryTime(long retryTime) {
        this.retryTime = retryTime;
        return this;
    }

    /**
     * The last config passed to into wins; an earlier one is simply replaced.
     */
    public void into() {
        current = this;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public String getServer() {
        return server;
    }

    public DefaultRequestHandler getHandler() {
        return handler;
    }

    public IRequestInterceptor getInterceptor() {
        return interceptor;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getRetryTime() {
        return retryTime;
    }
}
