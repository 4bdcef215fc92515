/*
 * Sends a share request to the com.taptap app. share first checks through TapTapShareUtil that the
 * app is installed and accepts a multi-image send. If the check fails, it opens a web page and
 * returns -1 or -2. Otherwise it launches a send intent filled from the builder's JSON text and
 * image URI list, and returns 0.
 */
package com.taptap.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public class TapTapShare {
    private TapTapShareBuilder builder;

    public TapTapShare(TapTapShareBuilder builder) {
        this.builder = builder;
    }

    /**
     * Grants the com.taptap package read access to each image URI so that the receiving app can
     * open the streams it is sent. A null list grants nothing.
     */
    private void checkUri(Activity activity, ArrayList<Uri> uriList) {
        if (uriList == null) {
            return;
        }
        for (Uri u : uriList) {
            activity.grantUriPermission("com.taptap", u, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    public int share(Activity activity) {
        int code = verifyEnv(activity);
        // When the check fails, the builder's fail_url is used if one was added. Otherwise a store
        // web page is built from the app id: for example, app id 42 gives a utm_source of
        // rep_share_sdk_42.
        if (code != 0) {
            Uri uri;
            if (builder.getFailUrl() != null) {
                uri = Uri.parse(builder.getFailUrl());
            } else {
                uri = Uri.parse("https://m.taptap.cn/app/" + builder.getAppId() + "/?utm_medium=rep&utm_source=" + "rep_share_sdk"
                        + "_" + builder.getAppId());
            }
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(i);
            return code;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setPackage("com.taptap");
        if (builder != null) {
            intent.putExtra(Intent.EXTRA_TEXT, builder.getTapParamsString());
            // Permissions are granted before startActivity so the streams are readable as soon as
            // the receiver starts.
            checkUri(activity, builder.getImageUris());
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, builder.getImageUris());
        }
        intent.setType("image/*");
        activity.startActivity(intent);
        return 0;
    }

    /**
     * 检查TapTap 环境情况
     * 0: 正常, -1: 未安装TapTap, -2: TapTap不支持分享
     */
    private int verifyEnv(Activity activity) {
        if (!TapTapShareUtil.checkTapTapInstall(activity)) {
            return -1;
        } else if (!TapTapShareUtil.checkTapTapSupportShare(activity)) {
            return -2;
        }
        return 0;
    }
}
