/*
 * Stand-in for the Google Cast framework (a device that cannot be reached here; see README).
 * Only the members the project calls.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

public class MediaInfo {

    private final String contentId;
    private final JSONObject customData;

    public MediaInfo(String contentId, JSONObject customData) {
        this.contentId = contentId;
        this.customData = customData;
    }

    @Override
    public String toString() {
        return "MediaInfo(" + contentId + ")";
    }

    public JSONObject getCustomData() {
        return customData;
    }
}
