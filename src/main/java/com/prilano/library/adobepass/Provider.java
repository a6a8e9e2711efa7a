/*
 * Wraps a provider's JSON object and reads its id, title and image address once, with "" when a
 * field is absent. Identity is the id alone: equals and hashCode treat two providers with the same
 * id as one, whatever their titles or images.
 */
package com.prilano.library.adobepass;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A TV provider (an Adobe Pass MVPD).
 */
public class Provider {

    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_IMAGE_URL = "image_url";

    public static final Provider EMPTY = new Provider(new JSONObject(), new ArrayList<>());

    public final String id;
    public final String title;
    public final Uri imageUri;
    public final boolean isEmpty;
    public final JSONObject json;

    public Provider(JSONObject json, List<Channel> channels) {
        this.json = json == null ? new JSONObject() : json;
        this.id = this.json.optString(KEY_ID, "");
        this.title = this.json.optString(KEY_TITLE, "");
        this.imageUri = Uri.parse(this.json.optString(KEY_IMAGE_URL, ""));
        // Fixed once from the id, so EMPTY and any object without an id count as empty.
        this.isEmpty = id.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Provider && id.equals(((Provider) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "Provider(" + id + ", " + title + ")";
    }
}
