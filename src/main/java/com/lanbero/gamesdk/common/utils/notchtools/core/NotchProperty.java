package com.lanbero.gamesdk.common.utils.notchtools.core;

/**
 * What is known of the screen's notch (display cutout).
 */
public class NotchProperty {
    private final int notchHeight;

    public NotchProperty(int notchHeight) {
        this.notchHeight = notchHeight;
    }

    public int getNotchHeight() {
        return notchHeight;
    }
}
