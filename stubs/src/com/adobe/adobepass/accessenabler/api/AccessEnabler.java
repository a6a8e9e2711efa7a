/*
 * Stand-in for the Adobe Pass AccessEnabler SDK (a sign-in service that cannot be reached here).
 * Sign-in with a chosen provider succeeds and is kept in the app's preferences; authorization of
 * a resource answers "not authorized" unless a test adds it to `authorizedResources`
 * (package-private, set by code among the tests); user metadata answers from the signed-in user. Answers reach the
 * delegate set last, on the calling thread.
 */
package com.adobe.adobepass.accessenabler.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;

import java.util.HashSet;
import java.util.Set;

public class AccessEnabler {

    public static final int ACCESS_ENABLER_STATUS_SUCCESS = 1;
    public static final int ACCESS_ENABLER_STATUS_ERROR = 0;
    public static final String USER_NOT_AUTHENTICATED_ERROR = "User Not Authenticated Error";
    public static final String USER_NOT_AUTHORIZED_ERROR = "User Not Authorized Error";
    private static final String PREFS = "accessenabler";
    private static final String KEY_PROVIDER = "provider";

    static final Set<String> authorizedResources = new HashSet<>();
    private static IAccessEnablerDelegate delegate;

    private final SharedPreferences preferences;

    private AccessEnabler(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static final class Factory {
        public static AccessEnabler getInstance(Context context, String softwareStatement, String redirectUrl) {
            return new AccessEnabler(context);
        }
    }

    public static void setDelegate(IAccessEnablerDelegate accessEnablerDelegate) {
        delegate = accessEnablerDelegate;
    }

    /** The signed-in provider's id, or null. */
    public String getSelectedProvider() {
        return preferences.getString(KEY_PROVIDER, null);
    }

    public void checkAuthentication() {
        boolean signedIn = getSelectedProvider() != null;
        delegate.setAuthenticationStatus(signedIn ? ACCESS_ENABLER_STATUS_SUCCESS : ACCESS_ENABLER_STATUS_ERROR,
                signedIn ? "" : USER_NOT_AUTHENTICATED_ERROR);
    }

    /** Signs in with the provider; null cancels. */
    public void setSelectedProvider(String providerId) {
        if (providerId == null) {
            delegate.setAuthenticationStatus(ACCESS_ENABLER_STATUS_ERROR, USER_NOT_AUTHENTICATED_ERROR);
            return;
        }
        preferences.edit().putString(KEY_PROVIDER, providerId).apply();
        delegate.setAuthenticationStatus(ACCESS_ENABLER_STATUS_SUCCESS, "");
    }

    public void logout() {
        preferences.edit().remove(KEY_PROVIDER).apply();
        delegate.setAuthenticationStatus(ACCESS_ENABLER_STATUS_ERROR, USER_NOT_AUTHENTICATED_ERROR);
    }

    public void checkAuthorization(String resourceId) {
        String provider = getSelectedProvider();
        if (provider == null) {
            delegate.tokenRequestFailed(resourceId, USER_NOT_AUTHENTICATED_ERROR, "Not signed in");
        } else if (!authorizedResources.contains(resourceId)) {
            delegate.tokenRequestFailed(resourceId, USER_NOT_AUTHORIZED_ERROR, "Not authorized for " + resourceId);
        } else {
            delegate.setToken(provider + ":" + resourceId, resourceId);
        }
    }

    /** Answers the user metadata key with the signed-in user's id. */
    public void getMetadata(MetadataKey key) {
        String provider = getSelectedProvider();
        delegate.setMetadataStatus(key, new MetadataStatus(provider == null ? null : "user-" + provider));
    }
}
