/*
 * Parses one schedule entry from JSON into read-only fields: title, date, start time, duration,
 * episode and season come straight from keys, and the nested "flags" and "show" objects become
 * Flags and the nested ShowModel. Field initializers run after super(jsonObject), so they read the
 * same json that the constructor body uses. Inside this class the name ShowModel means the nested
 * class, not the top-level com.prilano.fx.model.ShowModel.
 */
package com.prilano.fx.model;

import com.prilano.fxlibrary.database.ModelNew;

import java.io.Serializable;

import org.json.JSONObject;

public class BroadcastScheduleJava extends ModelNew implements Serializable {

    public static final BroadcastScheduleJava EMPTY = new BroadcastScheduleJava(null);

    public final String title = json.optString("title");
    public final String date = json.optString("date");
    public final String start_time = json.optString("start_time");
    public final String duration = json.optString("duration");
    public final int episode = json.optInt("episode");
    public final int season = json.optInt("season");
    public final Flags flags;
    public final ShowModel show;

    public String getDate() {
        return date;
    }

    public BroadcastScheduleJava(JSONObject jsonObject) {
        super(jsonObject);

        // Both branches assign flags, so the final field is set on every path; a missing "flags"
        // object gives the shared Flags.EMPTY instead of null.
        JSONObject jobj = json.optJSONObject("flags");

        if(null != jobj) {
            flags = new Flags(jobj);
        } else {
            flags = Flags.EMPTY;
        }

        // The "show" object follows the same rule, falling back to the nested ShowModel.EMPTY.
        jobj = json.optJSONObject("show");

        if(null != jobj) {
            show = new ShowModel(jobj);
        } else {
            show = ShowModel.EMPTY;
        }
    }

    public static class Flags extends ModelNew implements Serializable {

        public static final Flags EMPTY = new Flags(null);

        public final boolean isNew = json.optBoolean("new");

        public Flags(JSONObject jsonObject) {
            super(jsonObject);
        }
    }

    public static class ShowModel extends ModelNew implements Serializable {

        public static final ShowModel EMPTY = new ShowModel(null);

        public final String title = optStringFromJson("title");
        /**
         * optInt falls back to -1 when "id" is absent or not a number.
         */
        public final int showId = json.optInt("id", -1);
        public final String description = optStringFromJson("description");
        public final boolean isStreamable = json.optBoolean("streamable");
        public final String permalink = optStringFromJson("permalink");
        public final String thumbnailSrc = optStringFromJson("thumbnail_src");

        public ShowModel(JSONObject jsonObject) {
            super(jsonObject);
        }
    }

}
