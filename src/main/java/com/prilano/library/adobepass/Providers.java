package com.prilano.library.adobepass;

import android.content.Context;

import java.util.List;

/**
 * The providers a user may sign in with for a channel, and the sign-in with one of them.
 */
public abstract class Providers {

    private final AdobePassManager manager;
    public final Channel channel;

    public Providers(AdobePassManager manager, Channel channel) {
        this.manager = manager;
        this.channel = channel;
    }

    public abstract void onUpdate(List<Provider> providers);

    public abstract void onProviderAuthenticationCompleted();

    /**
     * Signs in with the provider; onProviderAuthenticationCompleted follows when it succeeds.
     */
    public void onProviderClick(Context context, Provider provider) {
        manager.login(provider, this);
    }

    public void onCancel() {
        manager.cancel();
    }
}
