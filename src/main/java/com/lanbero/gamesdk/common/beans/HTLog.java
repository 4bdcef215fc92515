package com.lanbero.gamesdk.common.beans;

/**
 * An analytics entry; SDKBridge.logList holds them.
 */
public class HTLog {
}
