/*
 * Two static fields shared across the process, null until assigned.
 */
package com.lanbero.gamesdk.common.config;

public class SDKConfig {
    // 游戏主Activity
    public static Class<?> activityClass;
    public static String gameId;
}
