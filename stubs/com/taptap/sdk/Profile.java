package com.taptap.sdk;

/**
 * Stand-in for TapTap's signed-in profile (see TapLoginHelper).
 */
public class Profile {
    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
