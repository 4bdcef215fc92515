package com.lanbero.gamesdk.common.beans;

/**
 * The signed-in user of the current environment, stored under sdk_last_info.
 */
public class EnvCombSdkInfo extends CombSdkInfo {
}
