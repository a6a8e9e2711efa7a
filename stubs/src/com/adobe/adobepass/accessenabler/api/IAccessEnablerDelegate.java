/*
 * Stand-in for the Adobe Pass AccessEnabler SDK (a sign-in service that cannot be reached here).
 * Only the callbacks the project uses.
 */
package com.adobe.adobepass.accessenabler.api;

import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;

public interface IAccessEnablerDelegate {

    void setAuthenticationStatus(int status, String errorCode);

    void setToken(String token, String resourceId);

    void tokenRequestFailed(String resourceId, String errorCode, String errorDescription);

    void setMetadataStatus(MetadataKey key, MetadataStatus result);
}
