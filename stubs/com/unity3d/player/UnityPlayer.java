/*
 * Stand-in for Unity's player (the engine is not rebuilt here): a plain solid view where the game would
 * be drawn. What reaches the game is logged under the tag "Unity", one line each, so that runs and tests
 * see the messages and events the activity hands it.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "Unity";

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x1B, 0x26, 0x40));
    }

    public View getView() {
        return this;
    }

    /** The player's settings: none are set, so the activity's defaults apply. */
    public Bundle getSettings() {
        return new Bundle();
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void quit() {
        // Only logs here, whereas Unity's quit shuts the engine down.
        Log.i(TAG, "quit");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "configurationChanged " + newConfig.orientation);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }

    /** Hands the event to the game, which takes it. */
    public boolean injectEvent(InputEvent event) {
        Log.i(TAG, "injectEvent " + event);
        // Only logs and always returns true, whereas Unity forwards the event to the engine.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return injectEvent(event);
    }

    /** Delivers a message to a method of a game object's scripts. */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Only logs the call, whereas Unity delivers the message to the named GameObject.
        Log.i(TAG, "UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
    }
}
