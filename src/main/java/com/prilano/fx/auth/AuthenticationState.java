package com.prilano.fx.auth;

import com.prilano.library.adobepass.Channel;
import com.prilano.library.adobepass.Provider;

/**
 * Whether the user is signed in with a TV provider. Each change is a new instance.
 */
public abstract class AuthenticationState {

    public static final class NoAuthentication extends AuthenticationState {
    }

    public static final class AdobePassAuthentication extends AuthenticationState {
        public final Provider provider;
        public final Channel channel;
        public final String authorization;

        public AdobePassAuthentication(Provider provider, Channel channel, String authorization) {
            this.provider = provider;
            this.channel = channel;
            this.authorization = authorization;
        }
    }
}
