package com.lanbero.gamesdk.common.network.config;

import com.lanbero.gamesdk.common.network.model.HttpHeaders;
import com.lanbero.gamesdk.common.network.model.HttpParams;

/**
 * Sees every request before it goes out, and may change its parameters and headers.
 */
public interface IRequestInterceptor {
    void intercept(String url, String domain, HttpParams params, HttpHeaders headers);
}
