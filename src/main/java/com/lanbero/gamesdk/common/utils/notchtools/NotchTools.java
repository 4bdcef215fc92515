/*
 * Makes an activity full screen and lets it draw into the display cutout, then reports the
 * cutout's top inset. The onCreate method sets the cutout mode on API 28 and later, applies the
 * same full-screen flags as the focus-change method, and posts a read of the window insets. It
 * then passes the resulting NotchProperty to the callback.
 */
package com.lanbero.gamesdk.common.utils.notchtools;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.lanbero.gamesdk.common.utils.notchtools.core.NotchProperty;
import com.lanbero.gamesdk.common.utils.notchtools.core.OnNotchCallBack;

/**
 * Full screen over the notch: the window lays out into the cutout, the status and navigation
 * bars are hidden, and the notch height is reported once the window is attached.
 */
public class NotchTools {
    /**
     * Shared, stateless instance; every call works only on the activity passed in.
     */
    private static final NotchTools fullScreenTools = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return fullScreenTools;
    }

    public void fullScreenUseStatusForActivityOnCreate(Activity activity, OnNotchCallBack callBack) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            // SHORT_EDGES lets content extend into the cutout on the short edges; below API 28 the
            // attribute does not exist.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
        fullScreenUseStatusForOnWindowFocusChanged(activity);
        View decorView = window.getDecorView();
        // Posting waits until the decor view is attached; before that, getRootWindowInsets returns
        // null.
        decorView.post(() -> {
            // The height stays 0 below API 28, when there are no insets, or when the screen has no
            // cutout.
            int height = 0;
            WindowInsets insets = decorView.getRootWindowInsets();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets != null) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    height = cutout.getSafeInsetTop();
                }
            }
            if (callBack != null) {
                callBack.onNotchPropertyCallback(new NotchProperty(height));
            }
        });
    }

    public void fullScreenUseStatusForOnWindowFocusChanged(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // These flags replace the view's current ones rather than adding to them, and
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
