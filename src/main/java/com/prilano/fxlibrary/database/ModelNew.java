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
     * @return The trimmed string mapped from 'key' with every 'null' removed, or the empty string.
     * <p/>
     */
    public String optStringFromJson(final String key) {
        // Every occurrence of "null" is removed, even inside words, so "nullify" becomes "ify". A
        // missing key gives "".
        final String value = json.optString(key, "").replace(NULL_VALUE, "").trim();
        return value;
    }

}
