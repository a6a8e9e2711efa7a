/*
 * A no-op IAccessEnablerDelegate whose callbacks are all empty. AdobePassManager subclasses it and
 * overrides only the answer each request waits for, so every other callback is dropped silently.
 */
package com.prilano.library.adobepass;

import com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;

/**
 * An AccessEnabler delegate that ignores every answer; callers override the ones they need.
 */
public class AccessEnablerDelegate implements IAccessEnablerDelegate {

    @Override
    public void setAuthenticationStatus(int status, String errorCode) {
    }

    @Override
    public void setToken(String token, String resourceId) {
    }

    @Override
    public void tokenRequestFailed(String resourceId, String errorCode, String errorDescription) {
    }

    @Override
    public void setMetadataStatus(MetadataKey metadataKey, MetadataStatus metadataStatus) {
    }
}
