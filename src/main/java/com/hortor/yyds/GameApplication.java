package com.hortor.yyds;

import android.app.Application;

import com.lanbero.gamesdk.SDKHelper;
import com.lanbero.gamesdk.common.AppSDK;

/**
 * The game app's Application: fills the SDK's settings and starts its app-wide part.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SDKHelper.sdnInit(this);
        AppSDK.getInstance().applicationOnCreator(this);
    }
}
