package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the OAID library (a device's identifier service, not rebuilt): answers the OAID
 * that the device publishes as the global setting "oaid", or an error where it has none.
 */
public class DeviceID {
    public static void getOAID(Context context, IGetter getter) {
        String oaid = Settings.Global.getString(context.getContentResolver(), "oaid");
        if (oaid == null || oaid.isEmpty()) {
            getter.onOAIDGetError(new IllegalStateException("this device has no OAID"));
        } else {
            getter.onOAIDGetComplete(oaid);
        }
    }
}
