package com.lanbero.gamesdk.common.network.config;

/**
 * One platform-server API: its path under the server's address. Its public fields are the
 * request's parameters.
 */
public interface IRequestApi {
    String getApi();
}
