package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;

/**
 * Stand-in for the MSA device-identifier SDK (a device service, not rebuilt): reads the OAID that
 * the device publishes as the global setting "oaid"; where there is none, the device is not
 * supported and InitSdk returns an error code without calling the listener.
 */
public class MdidSdkHelper {
    public static final int INIT_OK = 0;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String oaid = Settings.Global.getString(context.getContentResolver(), "oaid");
        if (oaid == null || oaid.isEmpty()) {
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        listener.onSupport(() -> oaid);
        return INIT_OK;
    }
}
