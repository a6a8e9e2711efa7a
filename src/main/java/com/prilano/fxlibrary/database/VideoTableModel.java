/*
 * Holds one video record as final fields plus a mutable playback position, and converts it between
 * a Builder (fed by videosFromJson), an Android Bundle, a JSONObject and ContentValues. Every path
 * uses the same key strings, so a Bundle from toBundle or a JSONObject from toJson can be handed
 * back to the matching constructor. Only the Bundle and JSON constructors read position;
 * Builder-made models start at 0 until setPosition is called. equals and hashCode look at a subset
 * of the fields and include the position, so they change when the position does.
 */
package com.prilano.fxlibrary.database;

import android.content.ContentValues;
import android.os.Bundle;

import java.util.ArrayList;

import java9.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoTableModel implements Model {

    /**
     * Simple class name, used as the prefix of the exception messages thrown by the Bundle and
     * JSON constructors.
     */
    public static final String NAME = VideoTableModel.class.getSimpleName();
    public final String resourceId;
    public final String title;
    public final String showTitle;
    public final String description;
    public final String season;
    public final String episode;
    public final String genre;
    public final String subGenre;
    public final String imageUrl;
    public final long duration;
    public final String aired;
    public final String until;
    public final String drm;
    public final String account;
    public final long accountId;
    public final long brightcoveId;
    public final long showBrightcoveId;
    public final String referenceId;
    public final boolean sponsored;
    public final String permalink;
    /**
     * The only non-final field: set by the Bundle and JSON constructors or by setPosition, never
     * by the Builder, so it stays at the default 0 on Builder-made models.
     */
    private long mPosition;

    /**
     * Copies every Builder field; position is not among them, so it keeps its default of 0.
     */
    private VideoTableModel(Builder builder) {
        brightcoveId = builder.mBrightcoveId;
        showBrightcoveId = builder.mShowBrightcoveId;
        resourceId = builder.mResourceId;
        title = builder.mTitle;
        showTitle = builder.mShowTitle;
        description = builder.mDescription;
        season = builder.mSeason;
        episode = builder.mEpisode;
        genre = builder.mGenre;
        subGenre = builder.mSubGenre;
        imageUrl = builder.mImageUrl;
        duration = builder.mDuration;
        aired = builder.mAired;
        until = builder.mUntil;
        drm = builder.mDrm;
        account = builder.mAccount;
        accountId = builder.mAccountId;
        referenceId = builder.mReferenceId;
        sponsored = builder.mSponsored;
        permalink = builder.mPermalink;
    }

    /**
     * Static builder to help with building a {@link VideoTableModel} object
     * Constructor shall take the two required parameter
     */
    public static final class Builder {
        /**
         * Fields that are never set keep Java defaults (null for strings, 0 for longs, false for
         * sponsored), and build() copies them over unchanged.
         */
        private long mBrightcoveId;
        private long mShowBrightcoveId;
        private String mResourceId;
        private String mTitle;
        private String mShowTitle;
        private String mDescription;
        private String mSeason;
        private String mEpisode;
        private String mGenre;
        private String mSubGenre;
        private String mImageUrl;
        private long mDuration;
        private String mAired;
        private String mUntil;
        private String mDrm;
        private String mAccount;
        private long mAccountId;
        private String mReferenceId;
        private boolean mSponsored;
        private String mPermalink;

        /**
         * Takes the two ids every model needs and stores them as given; videosFromJson only calls
         * it after checking that both ids are above 0.
         */
        public static Builder create(long brightcoveId, long showBrightcoveId) throws IllegalArgumentException {
            return new Builder(brightcoveId, showBrightcoveId);
        }

        /**
         * Private, so create is the only way to get a Builder.
         */
        private Builder(long brightcoveId, long showBrightcoveId) {
            mBrightcoveId = brightcoveId;
            mShowBrightcoveId = showBrightcoveId;
        }

        public Builder resourceId(String resourceId) {
            mResourceId = resourceId;
            return this;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder showTitle(String showTitle) {
            mShowTitle = showTitle;
            return this;
        }

        public Builder description(String description) {
            mDescription = description;
            return this;
        }

        public Builder season(String season) {
            mSeason = season;
            return this;
        }

        public Builder episode(String episode) {
            mEpisode = episode;
            return this;
        }

        public Builder genre(String genre) {
            mGenre = genre;
            return this;
        }

        public Builder subGenre(String subGenre) {
            mSubGenre = subGenre;
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            mImageUrl = imageUrl;
            return this;
        }

        public Builder duration(long duration) {
            mDuration = duration;
            return this;
        }

        public Builder aired(String aired) {
            mAired = aired;
            return this;
        }

        public Builder until(String until) {
            mUntil = until;
            return this;
        }

        public Builder drm(String drm) {
            mDrm = drm;
            return this;
        }

        public Builder account(String account) {
            mAccount = account;
            return this;
        }

        public Builder accountId(long accountId) {
            mAccountId = accountId;
            return this;
        }

        public Builder referenceId(String referenceId) {
            mReferenceId = referenceId;
            return this;
        }

        /**
         * Takes text rather than a boolean: only "true" in any letter case gives true, so null,
         * "yes" or "1" all give false; a JSON true read with optString arrives as "true".
         */
        public Builder sponsored(String sponsored) {
            mSponsored = Boolean.parseBoolean(sponsored);
            return this;
        }

        public Builder permalink(String permalink) {
            mPermalink = permalink;
            return this;
        }

        /**
         * Each call makes a new model, so one Builder can produce several models with the same
         * values.
         */
        public VideoTableModel build() {
            return new VideoTableModel(this);
        }
    }

    /**
     * This method will build a {@link VideoTableModel} from a {@link Bundle} object
     * and all it's {@link String} key values.
     *
     * @param bundle source of the values
     * @throws IllegalArgumentException if the bundle is null or empty
     */
    public VideoTableModel(Bundle bundle) throws NullPointerException {
        // Null and a bundle with no keys are both rejected; a bundle with only some keys is
        // accepted.
        if (bundle == null || bundle.size() == 0) {
            throw new IllegalArgumentException(NAME + " constructor :: bundle is null or empty");
        }
        // Missing keys fall back to Bundle defaults: null from getString, 0 from getLong and false
        // from getBoolean.
        brightcoveId = bundle.getLong("brightcove_id");
        showBrightcoveId = bundle.getLong("show_id");
        resourceId = bundle.getString("bcAdobePassResourceId");
        title = bundle.getString("title");
        showTitle = bundle.getString("show_title");
        description = bundle.getString("description");
        season = bundle.getString("season");
        episode = bundle.getString("episode");
        genre = bundle.getString("genre");
        subGenre = bundle.getString("subgenre");
        imageUrl = bundle.getString("image_url");
        duration = bundle.getLong("duration");
        aired = bundle.getString("aired");
        until = bundle.getString("until");
        // Unlike the Builder path, position is restored here, so new
        // VideoTableModel(model.toBundle()) keeps it.
        mPosition = bundle.getLong("position");
        drm = bundle.getString("drm");
        account = bundle.getString("account");
        accountId = bundle.getLong("account_id");
        referenceId = bundle.getString("referenceId");
        sponsored = bundle.getBoolean("sponsored");
        permalink = bundle.getString("permalink");
    }

    /**
     * Mirrors the Bundle constructor with opt getters, so a missing string key gives "" rather
     * than null, a missing number gives 0 and a missing sponsored gives false.
     */
    public VideoTableModel(JSONObject json) {
        if (json == null || json.length() == 0) {
            throw new IllegalArgumentException(NAME + " constructor :: json is null or empty");
        }
        brightcoveId = json.optLong("brightcove_id");
        showBrightcoveId = json.optLong("show_id");
        resourceId = json.optString("bcAdobePassResourceId");
        title = json.optString("title");
        showTitle = json.optString("show_title");
        description = json.optString("description");
        season = json.optString("season");
        episode = json.optString("episode");
        genre = json.optString("genre");
        subGenre = json.optString("subgenre");
        imageUrl = json.optString("image_url");
        duration = json.optLong("duration");
        aired = json.optString("aired");
        until = json.optString("until");
        mPosition = json.optLong("position");
        drm = json.optString("drm");
        account = json.optString("account");
        accountId = json.optLong("account_id");
        referenceId = json.optString("referenceId");
        sponsored = json.optBoolean("sponsored");
        permalink = json.optString("permalink");
    }

    /**
     * Compares only the two ids, resourceId, title, description, season, episode, imageUrl,
     * duration, aired, until and position; two models that differ only in genre, showTitle or
     * permalink are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        final VideoTableModel other = (VideoTableModel) obj;

        return (this.brightcoveId == other.brightcoveId &&
                this.showBrightcoveId == other.showBrightcoveId &&
                Objects.equals(this.resourceId, other.resourceId) &&
                Objects.equals(this.title, other.title) &&
                Objects.equals(this.description, other.description) &&
                Objects.equals(this.season, other.season) &&
                Objects.equals(this.episode, other.episode) &&
                Objects.equals(this.imageUrl, other.imageUrl) &&
                this.duration == other.duration &&
                Objects.equals(this.aired, other.aired) &&
                Objects.equals(this.until, other.until) &&
                this.mPosition == other.mPosition);
    }

    @Override
    public int hashCode() {
        // Hashes the fields equals compares except resourceId; because that is a subset, equal
        // models still get equal hashes, and calling setPosition changes the hash.
        return Objects.hash(brightcoveId, showBrightcoveId, title, description, season, episode, imageUrl, duration, aired, until, mPosition);
    }

    @Override
    public Bundle toBundle() {
        // Writes every field, position included, under the keys the Bundle constructor reads;
        // Bundle keeps null strings, so a round trip restores them as null.
        Bundle bundle = new Bundle();
        bundle.putLong("brightcove_id", brightcoveId);
        bundle.putLong("show_id", showBrightcoveId);
        bundle.putString("bcAdobePassResourceId", resourceId);
        bundle.putString("title", title);
        bundle.putString("show_title", showTitle);
        bundle.putString("description", description);
        bundle.putString("season", season);
        bundle.putString("episode", episode);
        bundle.putString("genre", genre);
        bundle.putString("subgenre", subGenre);
        bundle.putString("image_url", imageUrl);
        bundle.putLong("duration", duration);
        bundle.putString("aired", aired);
        bundle.putString("until", until);
        bundle.putLong("position", mPosition);
        bundle.putString("drm", drm);
        bundle.putString("account", account);
        bundle.putLong("account_id", accountId);
        bundle.putString("referenceId", referenceId);
        bundle.putBoolean("sponsored", sponsored);
        bundle.putString("permalink", permalink);
        return bundle;
    }

    @Override
    public ContentValues toContentValues() {
        // Uses the same keys as toBundle; the long and boolean fields go through the typed put
        // overloads, and null strings are stored as null values.
        ContentValues values = new ContentValues();
        values.put("brightcove_id", brightcoveId);
        values.put("show_id", showBrightcoveId);
        values.put("bcAdobePassResourceId", resourceId);
        values.put("title", title);
        values.put("show_title", showTitle);
        values.put("description", description);
        values.put("season", season);
        values.put("episode", episode);
        values.put("genre", genre);
        values.put("subgenre", subGenre);
        values.put("image_url", imageUrl);
        values.put("duration", duration);
        values.put("aired", aired);
        values.put("until", until);
        values.put("position", mPosition);
        values.put("drm", drm);
        values.put("account", account);
        values.put("account_id", accountId);
        values.put("referenceId", referenceId);
        values.put("sponsored", sponsored);
        values.put("permalink", permalink);
        return values;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // org.json put with a null value removes the key instead of storing JSON null, so a null
        // title is absent from the output and comes back as "" through the JSON constructor.
        JSONObject json = new JSONObject();
        json.put("brightcove_id", brightcoveId);
        json.put("show_id", showBrightcoveId);
        json.put("bcAdobePassResourceId", resourceId);
        json.put("title", title);
        json.put("show_title", showTitle);
        json.put("description", description);
        json.put("season", season);
        json.put("episode", episode);
        json.put("genre", genre);
        json.put("subgenre", subGenre);
        json.put("image_url", imageUrl);
        json.put("duration", duration);
        json.put("aired", aired);
        json.put("until", until);
        json.put("position", mPosition);
        json.put("drm", drm);
        json.put("account", account);
        json.put("account_id", accountId);
        json.put("referenceId", referenceId);
        json.put("sponsored", sponsored);
        json.put("permalink", permalink);
        return json;
    }

    public long getPosition() {
        return mPosition;
    }

    /**
     * Ignores negative values: on a model at position 120, setPosition(-1) keeps 120, while
     * setPosition(0) stores 0. Returns this so calls can be chained.
     */
    public VideoTableModel setPosition(long position) {
        if (position > -1) {
            mPosition = position;
        }
        return this;
    }

    /**
     * Builds a model through the Builder for each usable object in the array, never reading
     * position, so every result starts at 0.
     */
    public static ArrayList<VideoTableModel> videosFromJson(JSONArray array) {
        try {
            // An empty array falls through to the final empty list.
            if (array.length() > 0) {
                ArrayList<VideoTableModel> videos = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws JSONException when an element is not an object; the
                    // catch then drops everything gathered so far.
                    JSONObject json = array.getJSONObject(i);
                    if (json != null && json.length() > 0) {
                        long brightcoveId = json.optLong("brightcove_id");
                        long showBrightcoveId = json.optLong("show_id");
                        // Skips objects whose ids are missing or not above 0, e.g.
                        // {"brightcove_id": 12, "show_id": 0} is dropped while ids 12 and 7 pass.
                        if (brightcoveId > 0 && showBrightcoveId > 0) {
                            videos.add(Builder.create(brightcoveId, showBrightcoveId)
                                    .resourceId(json.optString("bcAdobePassResourceId"))
                                    .title(json.optString("title"))
                                    .showTitle(json.optString("show_title"))
                                    .description(json.optString("description"))
                                    .season(json.optString("season"))
                                    .episode(json.optString("episode"))
                                    .genre(json.optString("genre"))
                                    .subGenre(json.optString("subgenre"))
                                    .imageUrl(json.optString("image_url"))
                                    .duration(json.optLong("duration"))
                                    .aired(json.optString("aired"))
                                    .until(json.optString("until"))
                                    .drm(json.optString("drm"))
                                    .account(json.optString("account"))
                                    .accountId(json.optLong("account_id"))
                                    .referenceId(json.optString("referenceId"))
                                    .sponsored(json.optString("sponsored"))
                                    .permalink(json.optString("permalink"))
                                    .build()
                            );
                        }
                    }
                }
                return videos;
            }

        } catch (JSONException e) {
            // The caller just gets an empty list, with no way to tell a malformed array from an
            // empty one.
            e.printStackTrace();
            return new ArrayList<>();
        }
        return new ArrayList<>();
    }
}
