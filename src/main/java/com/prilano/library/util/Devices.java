/*
 * Answers screen questions from a Context's current resources and configuration, and names the
 * device from the build constants. The device type combines the 600dp smallest-width test with the
 * configured orientation, so it follows the configuration in force when called.
 */
package com.prilano.library.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Screen and device helpers.
 */
public final class Devices {

    public static final int PHONE_PORTRAIT = 0;
    public static final int PHONE_LANDSCAPE = 1;
    public static final int TABLET_PORTRAIT = 2;
    public static final int TABLET_LANDSCAPE = 3;

    private Devices() {
    }

    public static final class ScreenDetails {
        public final int widthPixels;
        public final int heightPixels;

        ScreenDetails(int widthPixels, int heightPixels) {
            this.widthPixels = widthPixels;
            this.heightPixels = heightPixels;
        }
    }

    public static ScreenDetails screenDetails(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenDetails(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Tablets are screens whose smallest width is 600dp or more.
     */
    public static boolean isTabletScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * One of PHONE_PORTRAIT, PHONE_LANDSCAPE, TABLET_PORTRAIT and TABLET_LANDSCAPE.
     */
    public static int getDeviceTypeAndOrientation(Context context) {
        // Any orientation other than landscape, including undefined, counts as portrait. For
        // example, 720dp smallest width in landscape gives TABLET_LANDSCAPE (3), and 411dp held
        // upright gives PHONE_PORTRAIT (0).
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isTabletScreen(context)) {
            return landscape ? TABLET_LANDSCAPE : TABLET_PORTRAIT;
        }
        return landscape ? PHONE_LANDSCAPE : PHONE_PORTRAIT;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker. Model "Maker X1" from maker "Maker" stays "Maker X1", while
        // model "X1" becomes "Maker X1".
        return model.startsWith(manufacturer) ? model : manufacturer + " " + model;
    }
}
