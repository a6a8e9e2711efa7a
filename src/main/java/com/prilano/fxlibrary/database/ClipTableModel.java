/*
 * Represents one video clip belonging to a show: its id, its show's id, title, description, image
 * URL and duration, plus a mutable position. Instances come from the Builder, which requires both
 * ids to be positive, or from a Bundle or JSON object, which accept any values. Each form converts
 * back under the same keys. readClipsFromJson flattens a shows-with-clips document into one list,
 * and equals and hashCode cover every field, including position.
 */
package com.prilano.fxlibrary.database;

import android.content.ContentValues;
import android.os.Bundle;

import java.util.ArrayList;

import java9.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ClipTableModel implements Model {
    public static final String NAME = ClipTableModel.class.getSimpleName();

    public static final String BRIGHTCOVE_ID = "brightcove_id";
    public static final String SHOW_BRIGHTCOVE_ID = "show_brightcove_id";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String IMAGE_URL = "image_url";
    public static final String DURATION = "duration";
    public static final String POSITION = "position";

    public final long brightcoveId;
    public final long showBrightcoveId;
    public final String title;
    public final String description;
    public final String imageUrl;
    public final long duration;
    /**
     * This is the only mutable field. Builder-made instances start at 0 until setPosition is
     * called.
     */
    private long mPosition;

    private ClipTableModel(ClipTableModel.Builder builder) {
        this.brightcoveId = builder.mBrightcoveId;
        this.showBrightcoveId = builder.mShowBrightcoveId;
        this.title = builder.mTitle;
        this.description = builder.mDescription;
        this.imageUrl = builder.mImageUrl;
        this.duration = builder.mDuration;
    }

    /**
     * Missing keys read as 0 for the longs and null for the strings.
     */
    public ClipTableModel(Bundle bundle) throws NullPointerException {
        if (bundle == null || bundle.size() == 0) {
            throw new IllegalArgumentException(NAME + " constructor :: bundle is null or empty");
        }

        this.brightcoveId = bundle.getLong(BRIGHTCOVE_ID);
        this.showBrightcoveId = bundle.getLong(SHOW_BRIGHTCOVE_ID);
        this.title = bundle.getString(TITLE);
        this.description = bundle.getString(DESCRIPTION);
        this.imageUrl = bundle.getString(IMAGE_URL);
        this.duration = bundle.getLong(DURATION);
        this.mPosition = bundle.getLong(POSITION);
    }

    /**
     * Unlike the Builder, this does not check the ids, so a 0 or negative id passes. Missing
     * strings become empty strings and missing numbers become 0.
     */
    public ClipTableModel(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) {
            throw new IllegalArgumentException(NAME + " constructor :: json is null or empty");
        }

        this.brightcoveId = jsonObject.optLong(BRIGHTCOVE_ID);
        this.showBrightcoveId = jsonObject.optLong(SHOW_BRIGHTCOVE_ID);
        this.title = jsonObject.optString(TITLE);
        this.description = jsonObject.optString(DESCRIPTION);
        this.imageUrl = jsonObject.optString(IMAGE_URL);
        this.duration = jsonObject.optLong(DURATION);
        this.mPosition = jsonObject.optLong(POSITION);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this.getClass() != o.getClass()) {
            return false;
        }

        ClipTableModel that = (ClipTableModel) o;
        // Position takes part, so the same clip at two positions is unequal. Because setPosition
        // can change it, an instance whose position changes while it sits in a HashSet or is used
        // as a HashMap key will no longer be found there.
        return this.brightcoveId == that.brightcoveId &&
            this.showBrightcoveId == that.showBrightcoveId &&
            Objects.equals(this.title, that.title) &&
            Objects.equals(this.description, that.description) &&
            Objects.equals(this.imageUrl, that.imageUrl) &&
            this.duration == that.duration &&
            this.mPosition == that.mPosition;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, which keeps the two consistent.
        return Objects.hash(this.brightcoveId, this.showBrightcoveId, this.title, this.description, this.imageUrl, this.duration, this.mPosition);
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong(BRIGHTCOVE_ID, this.brightcoveId);
        bundle.putLong(SHOW_BRIGHTCOVE_ID, this.showBrightcoveId);
        bundle.putString(TITLE, this.title);
        bundle.putString(DESCRIPTION, this.description);
        bundle.putString(IMAGE_URL, this.imageUrl);
        bundle.putLong(DURATION, this.duration);
        bundle.putLong(POSITION, this.mPosition);
        return bundle;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(BRIGHTCOVE_ID, this.brightcoveId);
        values.put(SHOW_BRIGHTCOVE_ID, this.showBrightcoveId);
        values.put(TITLE, this.title);
        values.put(DESCRIPTION, this.description);
        values.put(IMAGE_URL, this.imageUrl);
        values.put(DURATION, this.duration);
        values.put(POSITION, this.mPosition);
        return values;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(BRIGHTCOVE_ID, this.brightcoveId);
        jsonObject.put(SHOW_BRIGHTCOVE_ID, this.showBrightcoveId);
        jsonObject.put(TITLE, this.title);
        jsonObject.put(DESCRIPTION, this.description);
        jsonObject.put(IMAGE_URL, this.imageUrl);
        jsonObject.put(DURATION, this.duration);
        jsonObject.put(POSITION, this.mPosition);
        return jsonObject;
    }

    public long getPosition() {
        return mPosition;
    }

    /**
     * Negative values are ignored and 0 is accepted, so setPosition(-1) keeps the current
     * position. Returns this for chaining.
     */
    public ClipTableModel setPosition(long position) {
        if (position > -1) {
            mPosition = position;
        }
        return this;
    }

    /**
     * For {"shows":[{"show_id":7,"clips":[{"brightcove_id":42,"title":"A"}]}]} this yields one
     * clip with ids 42 and 7, title A, empty description and image URL, duration 0 and position 0.
     * Returns null when "shows" is missing or empty. Returns an empty list when shows exist but no
     * clip passes the checks.
     */
    public static ArrayList<ClipTableModel> readClipsFromJson(JSONObject jsonObject) {
        JSONArray showsArray = jsonObject.optJSONArray("shows");
        if (showsArray == null || showsArray.length() <= 0) {
            return null;
        }

        final int totalShows = showsArray.length();
        JSONObject showObject;
        final ArrayList<ClipTableModel> allClips = new ArrayList<>();

        for (int showIndex = 0; showIndex < totalShows; ++showIndex) {
            showObject = showsArray.optJSONObject(showIndex);
            if (showObject == null || showObject.length() <= 0) {
                continue;
            }

            // A missing or non-numeric show_id reads as 0, and the show is then skipped.
            final long showId = showObject.optLong("show_id");
            if (showId <= 0) {
                continue;
            }

            JSONArray clipsArray = showObject.optJSONArray("clips");
            if (clipsArray == null || clipsArray.length() <= 0) {
                continue;
            }

            final int totalClips = clipsArray.length();
            JSONObject clipObject;
            for (int clipIndex = 0; clipIndex < totalClips; ++clipIndex) {
                clipObject = clipsArray.optJSONObject(clipIndex);
                if (clipObject == null || clipObject.length() <= 0) {
                    continue;
                }

                final long brightcoveId = clipObject.optLong(ClipTableModel.BRIGHTCOVE_ID);
                if (brightcoveId <= 0) {
                    continue;
                }

                // Both ids were checked to be positive above, so create cannot throw here. A
                // clip's "position" field is not read, so every returned clip has position 0.
                final ClipTableModel clipModel = ClipTableModel.Builder.create(brightcoveId, showId)
                    .title(clipObject.optString(ClipTableModel.TITLE))
                    .description(clipObject.optString(ClipTableModel.DESCRIPTION))
                    .imageUrl(clipObject.optString(ClipTableModel.IMAGE_URL))
                    .duration(clipObject.optLong(ClipTableModel.DURATION))
                    .build();

                allClips.add(clipModel);
            }
        }

        return allClips;
    }

    /**
     * Collects the fields for the private constructor. Only the two ids are validated, in create;
     * the other fields may stay null or 0.
     */
    public static final class Builder {
        public static Builder create(long brightcoveId, long showBrightcoveId) throws IllegalArgumentException {
            // For example, create(42, 0) throws because the show id is 0.
            if (brightcoveId < 1L || showBrightcoveId < 1L) {
                throw new IllegalArgumentException(NAME + ".Builder.create() :: brightcoveId or showBrightcoveId is 0 or negative");
            }
            return new Builder(brightcoveId, showBrightcoveId);
        }

        private long mBrightcoveId;
        private long mShowBrightcoveId;
        private String mTitle;
        private String mDescription;
        private String mImageUrl;
        private long mDuration;

        private Builder(long brightcoveId, long showBrightcoveId) {
            this.mBrightcoveId = brightcoveId;
            this.mShowBrightcoveId = showBrightcoveId;
        }

        public Builder title(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder description(String description) {
            this.mDescription = description;
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            this.mImageUrl = imageUrl;
            return this;
        }

        public Builder duration(long duration) {
            mDuration = duration;
            return this;
        }

        public ClipTableModel build() {
            return new ClipTableModel(this);
        }
    }
}
