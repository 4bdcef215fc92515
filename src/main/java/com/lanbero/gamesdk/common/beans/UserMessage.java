package com.lanbero.gamesdk.common.beans;

/**
 * Held by AppSDK for the sign-in plugin that this build leaves out.
 */
public class UserMessage {
}
