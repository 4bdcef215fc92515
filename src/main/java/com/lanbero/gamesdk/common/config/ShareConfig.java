package com.lanbero.gamesdk.common.config;

/**
 * Held by AppSDK for the plugin that this build leaves out.
 */
public class ShareConfig {
}
