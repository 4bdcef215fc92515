package com.lanbero.gamesdk.common.beans;

/**
 * The server's answer on whether the user is verified.
 */
public class CheckRealNameData {
}
