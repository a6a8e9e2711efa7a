/*
 * Wraps a channel's JSON object and reads its id and name once, using "" when a field is absent. A
 * null argument becomes a new empty object, so json is never null. EMPTY is a channel with id "",
 * which isEmpty reports. setEnabled writes into that same object, so it changes json but never id
 * or name.
 */
package com.prilano.library.adobepass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel (an Adobe Pass resource) that a TV package may include.
 */
public class Channel {

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_ENABLED = "enabled";

    public static final Channel EMPTY = new Channel(new JSONObject());

    public final String id;
    public final String name;
    public final JSONObject json;

    public Channel(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
        this.id = this.json.optString(KEY_ID, "");
        this.name = this.json.optString(KEY_NAME, "");
    }

    public boolean isEmpty() {
        return id.isEmpty();
    }

    public void setEnabled(boolean enabled) {
        try {
            json.put(KEY_ENABLED, enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "Channel(" + id + ")";
    }
}
