package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Unity's player (a host engine, not rebuilt): a plain view, and UnitySendMessage,
 * which hands each message to the game's side.
 */
public class UnityPlayer extends FrameLayout {
    /** The game's side of UnitySendMessage. */
    public interface GameSide {
        void onMessage(String gameObject, String methodName, String message);
    }

    public static volatile GameSide gameSide = (gameObject, methodName, message) -> { };

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        gameSide.onMessage(gameObject, methodName, message);
    }
}
