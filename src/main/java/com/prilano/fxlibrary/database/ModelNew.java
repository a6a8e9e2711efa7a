package com.prilano.fxlibrary.database;

import org.json.JSONObject;

/**
 * The model (data) that is used in the application.
 * <p/>
 * The model is used to share data between the database and the applications.
 * <p/>
 */
public class ModelNew {
    /**
     * The JSONObject that was used to create this object.
     * <p/>
     */
    public final JSONObject json;

    /**
     * This represents null data.
     * <p/>
     */
    public static final String NULL_VALUE = "null";

    /**
     * Constructor.
     *
     * @param jsonObject A JSONObject to create the model from.
     *                   <p/>
     */
    public ModelNew(final JSONObject jsonObject) {
        // A null argument becomes an empty object, so every later read has a non-null json.
        json = (jsonObject == null) ? new JSONObject() : jsonObject;
    }

    /**
     * This returns a String value.
     *
     * @param key The key.
     *
     *
     * @return The trimmed string mapped from 'key', or the empty string for a missing or 'null' value.
     * <p/>
     */
    public String optStringFromJson(final String key) {
        // Only a whole value of "null" reads as empty, so "nullify" stays "nullify". A missing key
        // gives "".
        final String value = json.optString(key, "").trim();
        return NULL_VALUE.equals(value) ? "" : value;
    }

}
