/*
 * Holds one city's name and UTC offset and converts it to and from Bundles, ContentValues and JSON
 * under the same two keys, city_name and utc_offset. Only the two-string constructor rejects empty
 * values. The Bundle and JSON constructors check only that the container is non-empty, so their
 * fields can come out null or empty. readCitiesFromJson builds a list of these from a JSON map
 * keyed by city name.
 */
package com.prilano.fxlibrary.database;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import com.prilano.library.util.Logs;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class CityTableModel implements Model {
	public static final String NAME = CityTableModel.class.getSimpleName();
	public static final String CITY_NAME = "city_name";
	public static final String UTC_OFFSET = "utc_offset";

	public final String cityName;
	public final String utcOffset;

	public CityTableModel(String cityName, String utcOffset) throws IllegalArgumentException {
		if (TextUtils.isEmpty(cityName)) {
			throw new IllegalArgumentException(NAME + " constructor :: 'cityName' is empty or null");
		}
		if (TextUtils.isEmpty(utcOffset)) {
			throw new IllegalArgumentException(NAME + " constructor :: 'utcOffset' is empty or null");
		}

		this.cityName = cityName;
		this.utcOffset = utcOffset;
	}

	public CityTableModel(Bundle bundle) throws IllegalArgumentException {
		if (bundle == null || bundle.size() == 0) {
			throw new IllegalArgumentException(NAME + " constructor :: bundle is null or empty");
		}

		// A missing key gives null here.
		this.cityName = bundle.getString(CITY_NAME);
		this.utcOffset = bundle.getString(UTC_OFFSET);
	}

	public CityTableModel(JSONObject jsonObject) throws IllegalArgumentException {
		if (jsonObject == null || jsonObject.length() == 0) {
			throw new IllegalArgumentException(NAME + " constructor :: jsonObject is null or empty");
		}

		// optString turns a missing key into an empty string, not null.
		this.cityName = jsonObject.optString(CITY_NAME);
		this.utcOffset = jsonObject.optString(UTC_OFFSET);
	}

	@Override
	public Bundle toBundle() {
		Bundle bundle = new Bundle(2);
		bundle.putString(CITY_NAME, this.cityName);
		bundle.putString(UTC_OFFSET, this.utcOffset);
		return bundle;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues(2);
		contentValues.put(CITY_NAME, this.cityName);
		contentValues.put(UTC_OFFSET, this.utcOffset);
		return contentValues;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(CITY_NAME, this.cityName);
		jsonObject.put(UTC_OFFSET, this.utcOffset);
		return jsonObject;
	}

	/**
	 * Turns {"cities": {"Paris": {"utc_offset": "+1"}}} into one model named Paris with offset +1.
	 * Returns null when there is no "cities" object. Otherwise returns a list that skips empty
	 * names and values that are not objects.
	 */
	public static ArrayList<CityTableModel> readCitiesFromJson(JSONObject jsonObject) {
		JSONObject citiesObject = jsonObject.optJSONObject("cities");
		if (citiesObject == null) {
			return null;
		}

		Iterator<String> keys = citiesObject.keys();
		if (keys == null) {
			return null;
		}

		ArrayList<CityTableModel> models = new ArrayList<>(citiesObject.length());
		while (keys.hasNext()) {
			String cityName = keys.next();
			if (TextUtils.isEmpty(cityName)) {
				continue;
			}

			JSONObject cityObject = citiesObject.optJSONObject(cityName);
			if (cityObject == null) {
				continue;
			}
			try {
				// Writes the key into the nested object, which changes the caller's JSON, so that
				// the JSON constructor can read the name from it. Any existing city_name field is
				// overwritten.
				cityObject.put(CityTableModel.CITY_NAME, cityName);
				models.add(new CityTableModel(cityObject));
			} catch (JSONException | IllegalArgumentException ex) {
				Logs.printStackTrace(ex);
			}
		}

		return models;
	}
}
