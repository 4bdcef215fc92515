package com.tapsdk.moment;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for TapTap's moment SDK (part of a sign-in service, not rebuilt): nothing is shown;
 * each call reports its code and a message naming what was asked through the moment callback.
 */
public class TapMoment {
    public static final int ORIENTATION_DEFAULT = -1;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int CODE_OPEN = 1;
    public static final int CODE_CLOSE = 2;
    public static final int CODE_NOTIFICATION = 3;

    public interface TapMomentCallback {
        void onCallback(int code, String msg);
    }

    private static TapMomentCallback callback;
    private static int defaultOrientation = ORIENTATION_DEFAULT;

    /**
     * The body is empty: clientId and isCN are ignored and nothing is set up, unlike TapTap's SDK,
     * whose init prepares the moment service.
     */
    public static void init(Activity activity, String clientId, boolean isCN) {
    }

    public static void setDefaultOrientation(int orientation) {
        defaultOrientation = orientation;
    }

    public static void setCallback(TapMomentCallback momentCallback) {
        callback = momentCallback;
    }

    private static void report(int code, String msg) {
        if (callback != null) {
            callback.onCallback(code, msg);
        }
    }

    public static void open(int orientation) {
        report(CODE_OPEN, "open orientation=" + (orientation == ORIENTATION_DEFAULT ? defaultOrientation : orientation));
    }

    public static void directlyOpen(int orientation, String page, Map<String, String> extras) {
        report(CODE_OPEN, "open " + page + " " + extras);
    }

    public static void fetchNotification() {
        report(CODE_NOTIFICATION, "0");
    }

    public static void close() {
        report(CODE_CLOSE, "close");
    }
}
