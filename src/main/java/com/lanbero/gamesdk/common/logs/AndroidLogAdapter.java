package com.lanbero.gamesdk.common.logs;

/**
 * Writes the SDK's log to logcat.
 */
public class AndroidLogAdapter {
    public void log(int priority, String tag, String message) {
        android.util.Log.println(priority, tag, message);
    }
}
