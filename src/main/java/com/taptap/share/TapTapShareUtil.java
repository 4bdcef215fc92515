/*
 * Static checks used before sharing: whether the com.taptap package resolves to an activity,
 * whether it handles a multi-item image send, and whether the OS is at API level N or later.
 */
package com.taptap.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public class TapTapShareUtil {

    /**
     * 检查Android系统版本
     */
    public static boolean checkAndroidNotBelowN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * 检查是否安装tapTap
     */
    public static boolean checkTapTapInstall(Activity activity) {
        Intent filter = new Intent();
        filter.setPackage("com.taptap");
        return activity.getPackageManager().resolveActivity(filter, 0) != null;
    }

    /**
     * 检查Taptap 是否支持分享
     */
    public static boolean checkTapTapSupportShare(Activity activity) {
        Intent filter = new Intent();
        filter.setAction(Intent.ACTION_SEND_MULTIPLE);
        filter.setPackage("com.taptap");
        // Matches the action, package and type of the intent TapTapShare.share sends, so a true
        // result means that exact send can resolve.
        filter.setType("image/*");
        return activity.getPackageManager().resolveActivity(filter, 0) != null;
    }
}
