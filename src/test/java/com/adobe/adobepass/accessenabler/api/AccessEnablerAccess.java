package com.adobe.adobepass.accessenabler.api;

import java.util.Arrays;

/**
 * Test code only: tells the AccessEnabler stand-in which channels the signed-in user's TV package
 * includes.
 */
public final class AccessEnablerAccess {

    private AccessEnablerAccess() {
    }

    public static void authorize(String... resourceIds) {
        AccessEnabler.authorizedResources.clear();
        AccessEnabler.authorizedResources.addAll(Arrays.asList(resourceIds));
    }
}
