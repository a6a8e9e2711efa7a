/*
 * Keeps a viewing history in a private SharedPreferences file as flat string keys per show:
 * "title_<id>", "image_<id>" and "timestamp_<id>". set and get write and read single keys. getAll
 * rebuilds one CustomPref for each title key and orders the results newest first. getPosition
 * reads a separate preferences file.
 */
package com.prilano.fx.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilano.fx.AppActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CustomPref {
    public String imagepath;
    public String title;
    public long timestamp;
    public int show_id;

    public static final String PREF_KEY = "USER_HISOTRY_PREF";
    /**
     * Every method except getPosition reassigns this field, so it only holds the most recent
     * handle.
     */
    static SharedPreferences prefs;

    public static void set(Context context, String key, String value) {
        // apply() makes the value visible in memory at once and writes it to disk in the
        // background.
        prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply();
    }

    public static String get(Context context, String key) {
        prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    public static List<CustomPref> getAll(Context context) {
        List<CustomPref> listpref = new ArrayList<>();
        prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);

        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            CustomPref custpref = new CustomPref();
            int id;
            // Only title keys create entries. The id is the key with "title_" removed, so
            // "title_42" gives 42, and that entry then reads "image_42" and "timestamp_42".
            if (entry.getKey().contains("title_")) {
                id = Integer.parseInt(entry.getKey().replace("title_", ""));
                custpref.imagepath = prefs.getString("image_" + id, "");
                custpref.title = String.valueOf(entry.getValue());
                custpref.show_id = id;
                try {
                    // Timestamps are stored as strings. A missing key reads as "0", and text that
                    // won't parse falls back to 0.
                    custpref.timestamp = Long.valueOf(prefs.getString("timestamp_" + id, "0"));
                } catch(Exception ex) {
                    custpref.timestamp = 0;
                    ex.printStackTrace();
                }
                listpref.add(custpref);
            }
        }

        // Compares m2 to m1, so larger timestamps come first, for example 300, 100, 0.
        Collections.sort(listpref, new Comparator<CustomPref>() {
            public int compare(CustomPref m1, CustomPref m2) {
                return Long.valueOf(m2.timestamp).compareTo(Long.valueOf(m1.timestamp));
            }
        });

        return listpref;
    }

    public static int getPosition(Context con, String id) {
        // Reads the file named by AppActivity.NAME, not the history file, and returns 0 when no
        // "POSITION<id>" entry exists.
        SharedPreferences prefs = con.getSharedPreferences(
                AppActivity.NAME, Context.MODE_PRIVATE);
        return prefs.getInt("POSITION" + id, 0);

    }

}
