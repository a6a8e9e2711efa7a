package com.prilano.library.util;

import android.app.Activity;

/**
 * Activity helpers.
 */
public final class Activities {

    private Activities() {
    }

    /**
     * True while the activity exists and is neither finishing nor destroyed.
     */
    public static boolean isValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
