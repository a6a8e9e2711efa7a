/*
 * AccessEnabler holds one static delegate. Each method here installs a new delegate and then
 * starts its request, so only the latest request's answers reach a callback. A caller must wait
 * for one answer before starting the next request, as AuthenticationManager does for channels.
 */
package com.prilano.library.adobepass;

import android.app.Activity;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;

/**
 * Runs sign-in, sign-out and authorization through the AccessEnabler, each with its own delegate.
 */
public class AdobePassManager {

    public interface AuthenticationCallback {
        /**
         * providerId is null whenever authenticated is false.
         */
        void onAuthentication(boolean authenticated, String providerId);
    }

    public interface AuthorizationCallback {
        void onAuthorization(Provider provider, Channel channel, String authorization, int code, String message);
    }

    public interface LoginListener {
        void onLogin(Provider provider);
    }

    private final AccessEnabler accessEnabler;
    private final LoginListener loginListener;

    public AdobePassManager(AccessEnabler accessEnabler, LoginListener loginListener) {
        this.accessEnabler = accessEnabler;
        this.loginListener = loginListener;
    }

    public void checkAuthentication(AuthenticationCallback callback) {
        // The delegate is set before the call, so the answer cannot arrive with no delegate
        // installed.
        AccessEnabler.setDelegate(new AccessEnablerDelegate() {
            @Override
            public void setAuthenticationStatus(int status, String errorCode) {
                boolean authenticated = status == AccessEnabler.ACCESS_ENABLER_STATUS_SUCCESS;
                callback.onAuthentication(authenticated, authenticated ? accessEnabler.getSelectedProvider() : null);
            }
        });
        accessEnabler.checkAuthentication();
    }

    /**
     * On success the listener saves the provider first, then Providers is told that sign-in
     * completed. Other statuses produce no callback.
     */
    void login(Provider provider, Providers providers) {
        AccessEnabler.setDelegate(new AccessEnablerDelegate() {
            @Override
            public void setAuthenticationStatus(int status, String errorCode) {
                if (status == AccessEnabler.ACCESS_ENABLER_STATUS_SUCCESS) {
                    loginListener.onLogin(provider);
                    providers.onProviderAuthenticationCompleted();
                }
            }
        });
        // Selecting the provider starts the sign-in.
        accessEnabler.setSelectedProvider(provider.id);
    }

    void cancel() {
        // The empty delegate drops any answer still pending, and clearing the provider abandons
        // the sign-in.
        AccessEnabler.setDelegate(new AccessEnablerDelegate());
        accessEnabler.setSelectedProvider(null);
    }

    public void logout(AuthenticationCallback callback) {
        AccessEnabler.setDelegate(new AccessEnablerDelegate() {
            @Override
            public void setAuthenticationStatus(int status, String errorCode) {
                // Every status is reported as signed out, with no provider.
                callback.onAuthentication(false, null);
            }
        });
        accessEnabler.logout();
    }

    /**
     * Asks whether the signed-in user may watch the channel: code 0 with the authorization token,
     * else 1 with the error.
     */
    public void checkAuthZRemotely(Activity activity, Providers providers, Provider provider, Channel channel, AuthorizationCallback callback) {
        AccessEnabler.setDelegate(new AccessEnablerDelegate() {
            @Override
            public void setToken(String token, String resourceId) {
                callback.onAuthorization(provider, channel, token, 0, "");
            }

            @Override
            public void tokenRequestFailed(String resourceId, String errorCode, String errorDescription) {
                // Failures use code 1, an empty token and the message "errorCode: description".
                callback.onAuthorization(provider, channel, "", 1, errorCode + ": " + errorDescription);
            }
        });
        accessEnabler.checkAuthorization(channel.id);
    }
}
