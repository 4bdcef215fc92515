/*
 * Static fan-out of log lines: d, i and e map to Android's priority constants, and log calls the
 * adapters in the order they were added while holding the class lock, so a line from one thread is
 * fully written to every adapter before another thread's line starts.
 */
package com.lanbero.gamesdk.common.logs;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's log: each line goes to every adapter added; with none, nothing is logged.
 */
public class Log {
    private static final List<AndroidLogAdapter> adapters = new ArrayList<>();

    /**
     * An adapter added twice gets every line twice.
     */
    public static synchronized void addLogAdapter(AndroidLogAdapter adapter) {
        adapters.add(adapter);
    }

    private static synchronized void log(int priority, String tag, String message) {
        for (AndroidLogAdapter adapter : adapters) {
            adapter.log(priority, tag, message);
        }
    }

    public static void d(String tag, String message) {
        log(android.util.Log.DEBUG, tag, message);
    }

    public static void i(String tag, String message) {
        log(android.util.Log.INFO, tag, message);
    }

    public static void e(String tag, String message) {
        log(android.util.Log.ERROR, tag, message);
    }
}
