/*
 * Returns the active network only when it reports connected. A missing connectivity service, no
 * active network or one still connecting all give null, so callers test against null.
 */
package com.prilano.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network helpers.
 */
public final class Networks {

    private Networks() {
    }

    /**
     * The active network when it is connected, else null.
     */
    public static NetworkInfo hasNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() ? info : null;
    }
}
