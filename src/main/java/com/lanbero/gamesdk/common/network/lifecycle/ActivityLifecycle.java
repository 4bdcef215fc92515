package com.lanbero.gamesdk.common.network.lifecycle;

import android.app.Activity;

/**
 * The activity that requests are made for; each request carries it as its tag.
 */
public class ActivityLifecycle {
    private final Activity activity;

    public ActivityLifecycle(Activity activity) {
        this.activity = activity;
    }
}
