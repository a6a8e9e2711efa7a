/*
 * Stand-in for the Google Cast framework (a device that cannot be reached here; see README).
 * Only the members the project calls.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
