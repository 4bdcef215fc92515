package com.github.gzuliyujiang.oaid;

import android.os.Build;

/**
 * Stand-in for the OAID library's ROM check (see DeviceID).
 */
public class OAIDRom {
    public static boolean isHonor() {
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
