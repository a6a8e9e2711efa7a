package com.prilano.fxlibrary.database;

import android.content.ContentValues;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This object represents the model (data) that is used in the application.<br/>
 * <p/>
 * This object is used to share data between the database and the application.
 * <p/>
 */
public interface Model {
    /**
     * This creates a bundle from this model object.
     *
     * @return A bundle object of this model object data.
     *         <p/>
     */
    Bundle toBundle();

    /**
     * This creates a ContentValues object from the this model object. This is used
     * to add or modify the database table that this Model object is based on.
     *
     * @return A ContentValues object from the data in this Model object.
     *         <p/>
     */
    ContentValues toContentValues();

    /**
     * Returns a JSONObject that represents the data object.
     *
     * @return A JSONObject that represents the data object.
     * @throws org.json.JSONException <p/>
     */
    JSONObject toJson() throws JSONException;
}
