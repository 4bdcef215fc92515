/*
 * Hosts the Unity player and ties the SDK into the activity's life. onCreate shows the player,
 * applies the SDK's full-screen setup and pre-show views, and runs the bridge's config-based
 * initialization before AppSDK.onCreate. Each later lifecycle, result, permission, key and focus
 * callback goes to the same AppSDK instance.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanbero.gamesdk.common.AppSDK;

/**
 * The game's main activity: shows the Unity player, starts the SDK and hands every lifecycle call
 * to it.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        // The player becomes the content view before the SDK adds its views and sets up full
        // screen for the activity.
        setContentView(mUnityPlayer);
        AppSDK.getInstance().fullScreenForActivityOnCreate(this);
        AppSDK.getInstance().addViewBeforeShow(this, mUnityPlayer);
        // Initialization from the config runs before AppSDK.onCreate receives the saved state.
        SDKBridge.initByConfig(this);
        AppSDK.getInstance().onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppSDK.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is torn down before the activity's own onDestroy.
        AppSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The SDK sees each key first; the default handling runs only when the SDK returns false.
        return AppSDK.getInstance().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The focus flag goes to the SDK after the framework's own handling.
        AppSDK.getInstance().onWindowFocusChanged(this, hasFocus);
    }
}
