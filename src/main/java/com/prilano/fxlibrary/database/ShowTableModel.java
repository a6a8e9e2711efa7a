/*
 * Holds one show's metadata as immutable public fields and converts it between the formats the app
 * moves it through. A record is made with the nested Builder, which requires a positive id, or
 * read back from a Bundle or a JSONObject. It can be written out again as a Bundle, as
 * ContentValues for a database row, or as JSON, all keyed by the same string constants.
 * readShowsFromJson turns a response object holding a "shows" array into a list of records through
 * the Builder. getSeasonsList and getLatestSeason parse the seasons text each time they are
 * called.
 */
package com.prilano.fxlibrary.database;

import android.content.ContentValues;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Model} implementation for show information
 */
public final class ShowTableModel implements Model {

    /**
     * Each constant serves as the JSON key, the Bundle key and the ContentValues key for its
     * field, so renaming one changes all three formats at once; within this class NAME only
     * prefixes exception messages.
     */
    public static final String NAME = ShowTableModel.class.getSimpleName(),
        BRIGHTCOVE_ID = "show_id",
        SEASONS = "seasons",
        TITLE = "title",
        DESCRIPTION = "description",
        AIRED = "aired",
        AIR_TIME = "air_time",
        IS_FEATURED = "featured",
        GENRES = "genres",
        PROVIDER = "provider",
        PROVIDER_IMAGE_URL = "provider_image_url",
        PORTRAIT_IMAGE_URL = "android_portrait_image_url",
        LANDSCAPE_IMAGE_URL = "android_landscape_image_url",
        ADZONE = "ad_zone",
        SPONSOR = "sponsor",
        SPONSOR_URL = "sponsor_url",
        SPONSOR_IMAGE_URL = "sponsor_image_url",
        PRIMARY_COLOR = "primary_color",
        SECONDARY_COLOR = "secondary_color",
        POSITION = "position",
        CLIPS = "clips";

    /**
     * Positive when built through Builder.create, but the Bundle and JSONObject constructors
     * accept 0 when the key is missing.
     */
    public final long brightcoveId;
    /**
     * seasons holds the JSON array text that getSeasonsList parses, e.g. "[3,2,1]".
     */
    public final String
        seasons,
        title,
        description,
        aired,
        airTime;

    /**
     * Kept as a boolean here, but toContentValues and toJson write it as the text "true" or
     * "false".
     */
    public final boolean isFeatured;

    public final String
        genres,
        provider,
        providerImageUrl,
        portraitImageUrl,
        landscapeImageUrl,
        adzone,
        sponsor,
        sponsorUrl,
        sponsorImageUrl,
        primaryColor,
        secondaryColor;

    public final int position;

    public final String clips;

    /**
     * Only reachable through Builder.build, so the positive-id check in Builder.create has already
     * run for every field copied here.
     */
    private ShowTableModel(Builder builder) {
        brightcoveId = builder.mBrightcoveId;
        seasons = builder.mSeasons;
        title = builder.mTitle;
        description = builder.mDescription;
        aired = builder.mAired;
        airTime = builder.mAirTime;
        isFeatured = builder.mIsFeatured;
        genres = builder.mGenres;
        provider = builder.mProvider;
        providerImageUrl = builder.mProviderImageUrl;
        portraitImageUrl = builder.mPortraitImageUrl;
        landscapeImageUrl = builder.mLandscapeImageUrl;
        adzone = builder.mAdzone;
        sponsor = builder.mSponsor;
        sponsorUrl = builder.mSponsorUrl;
        sponsorImageUrl = builder.mSponsorImageUrl;
        primaryColor = builder.mPrimaryColor;
        secondaryColor = builder.mSecondaryColor;
        position = builder.mPosition;
        clips = builder.mClips;
    }

    /**
     * Reads the fields back from a Bundle such as one made by toBundle. A missing key yields the
     * typed getter's default: 0, false or null. The id is not checked for being positive. A null
     * or empty bundle is rejected with IllegalArgumentException.
     */
    public ShowTableModel(Bundle bundle) throws NullPointerException {
        if (bundle == null || bundle.size() == 0) {
            throw new IllegalArgumentException(NAME + " constructor :: bundle is null or empty");
        }

        brightcoveId = bundle.getLong(BRIGHTCOVE_ID);
        seasons = bundle.getString(SEASONS);
        title = bundle.getString(TITLE);
        description = bundle.getString(DESCRIPTION);
        aired = bundle.getString(AIRED);
        airTime = bundle.getString(AIR_TIME);
        isFeatured = bundle.getBoolean(IS_FEATURED);
        genres = bundle.getString(GENRES);
        provider = bundle.getString(PROVIDER);
        providerImageUrl = bundle.getString(PROVIDER_IMAGE_URL);
        portraitImageUrl = bundle.getString(PORTRAIT_IMAGE_URL);
        landscapeImageUrl = bundle.getString(LANDSCAPE_IMAGE_URL);
        adzone = bundle.getString(ADZONE);
        sponsor = bundle.getString(SPONSOR);
        sponsorUrl = bundle.getString(SPONSOR_URL);
        sponsorImageUrl = bundle.getString(SPONSOR_IMAGE_URL);
        primaryColor = bundle.getString(PRIMARY_COLOR);
        secondaryColor = bundle.getString(SECONDARY_COLOR);
        position = bundle.getInt(POSITION);
        clips = bundle.getString(CLIPS);
    }

    /**
     * Unlike the Bundle constructor, a missing string key becomes "" rather than null, because
     * optString defaults to an empty string; missing numbers become 0 and a missing flag becomes
     * false. A null or empty object throws IllegalArgumentException, but a non-empty object with
     * none of these keys still builds a record with id 0.
     */
    public ShowTableModel(JSONObject json) {
        if (json == null || json.length() == 0) {
            throw new IllegalArgumentException(NAME + " constructor :: json is null or empty");
        }

        brightcoveId = json.optLong(BRIGHTCOVE_ID);
        seasons = json.optString(SEASONS);
        title = json.optString(TITLE);
        description = json.optString(DESCRIPTION);
        aired = json.optString(AIRED);
        airTime = json.optString(AIR_TIME);
        isFeatured = json.optBoolean(IS_FEATURED);
        genres = json.optString(GENRES);
        provider = json.optString(PROVIDER);
        providerImageUrl = json.optString(PROVIDER_IMAGE_URL);
        portraitImageUrl = json.optString(PORTRAIT_IMAGE_URL);
        landscapeImageUrl = json.optString(LANDSCAPE_IMAGE_URL);
        adzone = json.optString(ADZONE);
        sponsor = json.optString(SPONSOR);
        sponsorUrl = json.optString(SPONSOR_URL);
        sponsorImageUrl = json.optString(SPONSOR_IMAGE_URL);
        primaryColor = json.optString(PRIMARY_COLOR);
        secondaryColor = json.optString(SECONDARY_COLOR);
        position = json.optInt(POSITION);
        clips = json.optString(CLIPS);
    }

    /**
     * Writes every field under its own key, null strings included, so the Bundle constructor
     * restores the same values.
     */
    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong(BRIGHTCOVE_ID, brightcoveId);
        bundle.putString(SEASONS, seasons);
        bundle.putString(TITLE, title);
        bundle.putString(DESCRIPTION, description);
        bundle.putString(AIRED, aired);
        bundle.putString(AIR_TIME, airTime);
        bundle.putBoolean(IS_FEATURED, isFeatured);
        bundle.putString(GENRES, genres);
        bundle.putString(PROVIDER, provider);
        bundle.putString(PROVIDER_IMAGE_URL, providerImageUrl);
        bundle.putString(PORTRAIT_IMAGE_URL, portraitImageUrl);
        bundle.putString(LANDSCAPE_IMAGE_URL, landscapeImageUrl);
        bundle.putString(ADZONE, adzone);
        bundle.putString(SPONSOR, sponsor);
        bundle.putString(SPONSOR_URL, sponsorUrl);
        bundle.putString(SPONSOR_IMAGE_URL, sponsorImageUrl);
        bundle.putString(PRIMARY_COLOR, primaryColor);
        bundle.putString(SECONDARY_COLOR, secondaryColor);
        bundle.putInt(POSITION, position);
        bundle.putString(CLIPS, clips);
        return bundle;
    }

    /**
     * Builds a database row keyed by the column constants. The flag is stored as the text "true"
     * or "false" rather than as a number, so any query on it must compare text.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(BRIGHTCOVE_ID, brightcoveId);
        cv.put(SEASONS, seasons);
        cv.put(TITLE, title);
        cv.put(DESCRIPTION, description);
        cv.put(AIRED, aired);
        cv.put(AIR_TIME, airTime);
        cv.put(IS_FEATURED, isFeatured + "");
        cv.put(GENRES, genres);
        cv.put(PROVIDER, provider);
        cv.put(PROVIDER_IMAGE_URL, providerImageUrl);
        cv.put(PORTRAIT_IMAGE_URL, portraitImageUrl);
        cv.put(LANDSCAPE_IMAGE_URL, landscapeImageUrl);
        cv.put(ADZONE, adzone);
        cv.put(SPONSOR, sponsor);
        cv.put(SPONSOR_URL, sponsorUrl);
        cv.put(SPONSOR_IMAGE_URL, sponsorImageUrl);
        cv.put(PRIMARY_COLOR, primaryColor);
        cv.put(SECONDARY_COLOR, secondaryColor);
        cv.put(POSITION, position);
        cv.put(CLIPS, clips);
        return cv;
    }

    /**
     * Produces JSON that the JSONObject constructor can read back; the flag is written as a
     * string, which optBoolean still reads as true or false. A field whose string is null is left
     * out, because JSONObject.put removes the key for a null value, and that constructor then
     * reads it back as "".
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(BRIGHTCOVE_ID, brightcoveId);
        json.put(SEASONS, seasons);
        json.put(TITLE, title);
        json.put(DESCRIPTION, description);
        json.put(AIRED, aired);
        json.put(AIR_TIME, airTime);
        json.put(IS_FEATURED, isFeatured + "");
        json.put(GENRES, genres);
        json.put(PROVIDER, provider);
        json.put(PROVIDER_IMAGE_URL, providerImageUrl);
        json.put(PORTRAIT_IMAGE_URL, portraitImageUrl);
        json.put(LANDSCAPE_IMAGE_URL, landscapeImageUrl);
        json.put(ADZONE, adzone);
        json.put(SPONSOR, sponsor);
        json.put(SPONSOR_URL, sponsorUrl);
        json.put(SPONSOR_IMAGE_URL, sponsorImageUrl);
        json.put(PRIMARY_COLOR, primaryColor);
        json.put(SECONDARY_COLOR, secondaryColor);
        json.put(POSITION, position);
        json.put(CLIPS, clips);
        return json;
    }

    /**
     * Parses seasons as a JSON array of integers, e.g. "[3,2,1]" gives [3, 2, 1]. Any parse
     * failure, including "", no seasons at all or a non-integer element, returns an empty list rather than a partial
     * one.
     */
    public ArrayList<Integer> getSeasonsList() {
        ArrayList<Integer> seasons = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(this.seasons);
            for (int i = 0; i < jsonArray.length(); i++) {
                seasons.add(jsonArray.getInt(i));
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            seasons.clear();
        }
        return seasons;
    }

    /**
     * Returns the first element of getSeasonsList, which is the latest season only when the stored
     * array lists the newest first, e.g. "[3,2,1]" gives 3. An empty or unparseable seasons string
     * makes get(0) throw IndexOutOfBoundsException.
     */
    public Integer getLatestSeason() {
        ArrayList<Integer> seasons = getSeasonsList();
        return seasons.get(0);
    }

    /**
     * Reads the "shows" array of a response object. It returns null when the array is absent or
     * empty. Otherwise it returns a list that can still be empty, because entries that are not
     * objects, are empty, or lack a positive show_id are skipped. For example, shows
     * [{"show_id":7,...}, {"show_id":0}, "x"] yields one record. A null json argument throws
     * NullPointerException.
     */
    public static ArrayList<ShowTableModel> readShowsFromJson(JSONObject json) {
        JSONArray showArray = json.optJSONArray("shows");
        if (showArray != null && showArray.length() > 0) {
            int showCount = showArray.length();
            ArrayList<ShowTableModel> shows = new ArrayList<>(showCount);
            for (int i = 0; i < showCount; i++) {
                JSONObject showJson = showArray.optJSONObject(i);
                if (showJson != null && showJson.length() > 0) {
                    long brightcoveId = showJson.optLong(BRIGHTCOVE_ID);
                    // Checking the id first keeps Builder.create from throwing on a bad entry, so
                    // one bad show does not abort the whole list.
                    if (brightcoveId > 0) {
                        // The values read here match those of the JSONObject constructor:
                        // optString gives "" for a missing key, a missing flag defaults to false,
                        // and a missing position defaults to 0.
                        ShowTableModel show = Builder.create(brightcoveId)
                            .seasons(showJson.optString(SEASONS))
                            .title(showJson.optString(TITLE))
                            .description(showJson.optString(DESCRIPTION))
                            .aired(showJson.optString(AIRED))
                            .airTime(showJson.optString(AIR_TIME))
                            .isFeatured(showJson.optBoolean(IS_FEATURED, false))
                            .genres(showJson.optString(GENRES))
                            .provider(showJson.optString(PROVIDER))
                            .providerImageUrl(showJson.optString(PROVIDER_IMAGE_URL))
                            .portraitImageUrl(showJson.optString(PORTRAIT_IMAGE_URL))
                            .landscapeImageUrl(showJson.optString(LANDSCAPE_IMAGE_URL))
                            .adzone(showJson.optString(ADZONE))
                            .sponsor(showJson.optString(SPONSOR))
                            .sponsorUrl(showJson.optString(SPONSOR_URL))
                            .sponsorImageUrl(showJson.optString(SPONSOR_IMAGE_URL))
                            .primaryColor(showJson.optString(PRIMARY_COLOR))
                            .secondaryColor(showJson.optString(SECONDARY_COLOR))
                            .position(showJson.optInt(POSITION))
                            .clips(showJson.optString(CLIPS))
                            .build();
                        shows.add(show);
                    }
                }
            }
            return shows;
        }
        return null;
    }

    /**
     * Collects field values for the private constructor. Only the id is required, and it is fixed
     * at creation. Setters may be called in any order or skipped, which leaves null strings, false
     * and 0. Each setter returns the same builder for chaining.
     */
    public static final class Builder {
        private final long mBrightcoveId;
        private String
            mSeasons,
            mTitle,
            mDescription,
            mAired,
            mAirTime;

        private boolean mIsFeatured;

        private String
            mGenres,
            mProvider,
            mProviderImageUrl,
            mPortraitImageUrl,
            mLandscapeImageUrl,
            mAdzone,
            mSponsor,
            mSponsorUrl,
            mSponsorImageUrl,
            mPrimaryColor,
            mSecondaryColor;

        private int mPosition;

        private String mClips;

        /**
         * Rejects ids below 1 with IllegalArgumentException, so every model built this way has a
         * positive id.
         */
        public static Builder create(long showId) {
            if (showId < 1) {
                throw new IllegalArgumentException(NAME + ".Builder.create() :: brightcoveId is " +
                    "0 or negative");
            }
            return new Builder(showId);
        }

        private Builder(long showId) {
            mBrightcoveId = showId;
        }

        public Builder seasons(String seasons) {
            mSeasons = seasons;
            return this;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder description(String description) {
            mDescription = description;
            return this;
        }

        public Builder aired(String aired) {
            mAired = aired;
            return this;
        }

        public Builder airTime(String airTime) {
            mAirTime = airTime;
            return this;
        }

        public Builder isFeatured(boolean isFeatured) {
            mIsFeatured = isFeatured;
            return this;
        }

        public Builder genres(String genres) {
            mGenres = genres;
            return this;
        }

        public Builder provider(String provider) {
            mProvider = provider;
            return this;
        }

        public Builder providerImageUrl(String providerImageUrl) {
            mProviderImageUrl = providerImageUrl;
            return this;
        }

        public Builder portraitImageUrl(String portraitImageUrl) {
            mPortraitImageUrl = portraitImageUrl;
            return this;
        }

        public Builder landscapeImageUrl(String landscapeImageUrl) {
            mLandscapeImageUrl = landscapeImageUrl;
            return this;
        }

        public Builder adzone(String adzone) {
            mAdzone = adzone;
            return this;
        }

        public Builder sponsor(String sponsor) {
            mSponsor = sponsor;
            return this;
        }

        public Builder sponsorUrl(String sponsorUrl) {
            mSponsorUrl = sponsorUrl;
            return this;
        }

        public Builder sponsorImageUrl(String sponsorImageUrl) {
            mSponsorImageUrl = sponsorImageUrl;
            return this;
        }

        public Builder primaryColor(String primaryColor) {
            mPrimaryColor = primaryColor;
            return this;
        }

        public Builder secondaryColor(String secondaryColor) {
            mSecondaryColor = secondaryColor;
            return this;
        }

        public Builder position(int position) {
            mPosition = position;
            return this;
        }

        public Builder clips(String clips) {
            mClips = clips;
            return this;
        }

        /**
         * Each call makes a new model from the current values, so one builder can produce several
         * records that differ in fields set between calls.
         */
        public ShowTableModel build() {
            return new ShowTableModel(this);
        }
    }
}
