/*
 * Keeps process-wide statics: onCreate fills FilePath with the app's private files folder, while
 * stageWidth and stageHeight stay 0 until StarPop sets them.
 */
package com.pelveRo.Starpop;

import android.app.Application;

/**
 * The app's Application: holds the screen size StarPop measures and the folder the save files go to.
 */
public class TApplication extends Application {
    public static int       stageWidth;
    public static int       stageHeight;
    public static String    FilePath;

    @Override
    public void onCreate() {
        super.onCreate();
        FilePath = getFilesDir().getAbsolutePath();
    }
}
