/*
 * Holds app properties that come from a configuration JSON, a Bundle or a Builder, and writes them
 * back out as a Bundle, ContentValues or JSON. Resource ids are kept as a list but travel as one
 * comma-joined string. Readers split on commas and drop empty pieces, and each writer joins the
 * trimmed non-empty ids with commas. readPropertiesFromJson goes through the Builder, which sets
 * only the general fields, so its models keep 0 for the kill-switch and what's-new numbers and
 * null for the what's-new texts.
 */
package com.prilano.fxlibrary.database;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model object that represents the app properties.
 */
public final class PropertyTableModel
    implements Model
{
    public static final String NAME = PropertyTableModel.class.getSimpleName();

    /**
     * Each key string serves three roles: a Bundle key, a ContentValues column and a JSON name.
     * Changing one changes all three formats at once.
     */
    public static final String UPDATE_IN_MINUTES = "update_in_minutes";

    public static final String RESOURCE_IDS = "resource_ids";

    public static final String FAQ_URL = "faq_url";

    public static final String HOW_TO_ORDER_URL = "how_to_order_url";

    public static final String EMAIL = "email";

    /**
     * In the JSON constructor the kill-switch and what's-new keys are read from the nested
     * "kill_switch" and "whats_new" objects. The Bundle and the three writers use them flat at the
     * top level.
     */
    public static final String KILL_SWITCH_FOR_MIN_API_VERSION = "for_min_api_version";

    public static final String KILL_SWITCH_MIN_APP_VERSION_ALLOWED = "min_app_version_allowed";

    public static final String WHATS_NEW_FOR_APP_VERSION = "for_app_version";

    public static final String WHATS_NEW_DESCRIPTION = "description";

    public static final String WHATS_NEW_BUTTON_TEXT = "button_text";

    public final int whatsNewForAppVersion;

    public final int updateInMinutes;

    /**
     * Null when no usable id was given; the readers never leave an empty list here.
     */
    public final ArrayList<String> resourceIds;

    public final String faqUrl;

    public final String howToOrderUrl;

    public final String email;

    public final int killSwitchForMinApiVersion;

    public final int killSwitchMinAppVersionAllowed;

    public final String whatsNewDescription;

    public final String whatsNewButtonText;

    /**
     * This object uses the builder pattern. We want only this class to construct this object.
     */
    private PropertyTableModel(final Builder builder)
    {
        this.updateInMinutes = builder.mUpdateInMinutes;
        // The builder's list is assigned, not copied, so model and builder share it. A later
        // resourceIds call on the builder makes a new list and leaves this one alone.
        this.resourceIds = builder.mResourceIds;
        this.faqUrl = builder.mFaqUrl;
        this.howToOrderUrl = builder.mHowToOrderUrl;
        this.email = builder.mEmail;
        this.killSwitchForMinApiVersion = builder.killSwitchForMinApiVersion;
        this.killSwitchMinAppVersionAllowed = builder.killSwitchMinAppVersionAllowed;
        this.whatsNewForAppVersion = builder.whatsNewForAppVersion;
        this.whatsNewDescription = builder.whatsNewDescription;
        this.whatsNewButtonText = builder.whatsNewButtonText;
    }

    /**
     * Model object that represents the app properties.
     *
     * @param bundle A database table bundle for a specific table.
     *               <p/>
     * @throws java.lang.IllegalArgumentException  If 'bundle' is null or empty.
     */
    public PropertyTableModel(final Bundle bundle)
        throws NullPointerException
    {

        // An empty Bundle is rejected as well as null, so a Bundle must carry at least one key to
        // build a model.
        if ((bundle == null) || (bundle.size() == 0))
        {
            throw new IllegalArgumentException(NAME + ".Model constructor :: bundle is null or empty");
        }

        // A missing int key reads as 0. A missing faq, order or email key reads as null, while the
        // what's-new texts default to "". The resource ids come as the string toBundle joins.
        this.updateInMinutes = bundle.getInt(UPDATE_IN_MINUTES);
        // The Builder's parser is reused, so a missing or empty string, or one such as ",,", gives
        // a null list.
        this.resourceIds = new Builder().resourceIds(bundle.getString(RESOURCE_IDS)).mResourceIds;
        this.faqUrl = bundle.getString(FAQ_URL);
        this.howToOrderUrl = bundle.getString(HOW_TO_ORDER_URL);
        this.email = bundle.getString(EMAIL);
        this.killSwitchForMinApiVersion = bundle.getInt(KILL_SWITCH_FOR_MIN_API_VERSION, 0);
        this.killSwitchMinAppVersionAllowed = bundle.getInt(KILL_SWITCH_MIN_APP_VERSION_ALLOWED, 0);
        this.whatsNewForAppVersion = bundle.getInt(WHATS_NEW_FOR_APP_VERSION, 0);
        this.whatsNewDescription = bundle.getString(WHATS_NEW_DESCRIPTION, "");
        this.whatsNewButtonText = bundle.getString(WHATS_NEW_BUTTON_TEXT, "");
    }

    /**
     * Model object that represents the app properties.
     *
     * @param jsonObject The Object (from a JSONArray) to create this Model object from.
     *                   <p/>
     * @throws IllegalArgumentException If 'jsonObject' is null or empty.
     *                                  <p/>
     */
    public PropertyTableModel(final JSONObject jsonObject)
        throws IllegalArgumentException
    {

        if ((jsonObject == null) || (jsonObject.length() == 0))
        {
            throw new IllegalArgumentException(NAME + ".Model constructor :: json is null or empty");
        }

        // optInt gives 0 for a missing key, and optString gives "" rather than null, unlike the
        // Bundle constructor.
        this.updateInMinutes = jsonObject.optInt(UPDATE_IN_MINUTES);
        this.faqUrl = jsonObject.optString(FAQ_URL);
        this.howToOrderUrl = jsonObject.optString(HOW_TO_ORDER_URL);
        this.email = jsonObject.optString(EMAIL);

        // A missing "kill_switch" value, or one that is not an object, leaves both kill-switch
        // numbers at 0.
        JSONObject killSwitch = jsonObject.optJSONObject("kill_switch");
        if (killSwitch != null)
        {
            this.killSwitchForMinApiVersion = killSwitch.optInt(KILL_SWITCH_FOR_MIN_API_VERSION, 0);
            this.killSwitchMinAppVersionAllowed = killSwitch.optInt(KILL_SWITCH_MIN_APP_VERSION_ALLOWED, 0);
        }
        else
        {
            this.killSwitchForMinApiVersion = 0;
            this.killSwitchMinAppVersionAllowed = 0;
        }

        // The same fallback applies to "whats_new": the number becomes 0 and both texts become "".
        JSONObject whatsNew = jsonObject.optJSONObject("whats_new");
        if (whatsNew != null)
        {
            this.whatsNewForAppVersion = whatsNew.optInt(WHATS_NEW_FOR_APP_VERSION, 0);
            this.whatsNewDescription = whatsNew.optString(WHATS_NEW_DESCRIPTION, "");
            this.whatsNewButtonText = whatsNew.optString(WHATS_NEW_BUTTON_TEXT, "");
        }
        else
        {
            this.whatsNewForAppVersion = 0;
            this.whatsNewDescription = "";
            this.whatsNewButtonText = "";
        }

        // For example, "a, b,,c," splits into "a", " b", "" and "c". The trailing empty piece is
        // dropped by split and the middle one by the empty check. Trimming then gives [a, b, c].
        final String resourceIdsString = jsonObject.optString(RESOURCE_IDS);

        ArrayList<String> resourceIdsArrayList = null;

        if (!TextUtils.isEmpty(resourceIdsString))
        {
            final String tempIds[] = resourceIdsString.split(",");

            if ((tempIds != null) && (tempIds.length > 0))
            {
                final ArrayList<String> tempList = new ArrayList<>(tempIds.length);

                for (final String id : tempIds)
                {
                    // The empty check runs before trimming, so a piece made only of spaces is kept
                    // as an empty string.
                    if (!TextUtils.isEmpty(id))
                    {
                        tempList.add(id.trim());
                    }
                }

                resourceIdsArrayList = new ArrayList<>(tempList);
            }
        }

        // A list that ends up empty is stored as null, matching what the Builder produces.
        if ((resourceIdsArrayList != null) && (resourceIdsArrayList.size() > 0))
        {
            this.resourceIds = resourceIdsArrayList;
        }
        else
        {
            this.resourceIds = null;
        }
    }

    /**
     * This creates a bundle from this Model object.
     *
     * @return A bundle object of this Model object data.
     *         <p/>
     */
    @Override
    public Bundle toBundle()
    {
        // Joining with a trailing comma and then cutting the last character turns [" a", "b "]
        // into "a,b," and then "a,b".
        String resourceIdsString = "";

        if ((this.resourceIds != null) && (this.resourceIds.size() > 0))
        {
            for (final String id : this.resourceIds)
            {
                if (!TextUtils.isEmpty(id))
                {
                    resourceIdsString = resourceIdsString + id.trim() + ",";
                }
            }

            // When no id survives, the string stays "". This check keeps substring from being
            // called with an end index of -1, which would throw.
            if (!TextUtils.isEmpty(resourceIdsString))
            {
                resourceIdsString = resourceIdsString.substring(0, resourceIdsString.length() - 1);
            }
        }

        final Bundle bundle = new Bundle();

        bundle.putInt(UPDATE_IN_MINUTES, this.updateInMinutes);
        // A null or empty id list is written as "", and the Bundle constructor reads that back as
        // a null list.
        bundle.putString(RESOURCE_IDS, resourceIdsString);
        bundle.putString(FAQ_URL, this.faqUrl);
        bundle.putString(HOW_TO_ORDER_URL, this.howToOrderUrl);
        bundle.putString(EMAIL, this.email);
        bundle.putInt(KILL_SWITCH_MIN_APP_VERSION_ALLOWED, this.killSwitchMinAppVersionAllowed);
        bundle.putInt(KILL_SWITCH_FOR_MIN_API_VERSION, this.killSwitchForMinApiVersion);
        bundle.putInt(WHATS_NEW_FOR_APP_VERSION, this.whatsNewForAppVersion);
        bundle.putString(WHATS_NEW_DESCRIPTION, this.whatsNewDescription);
        bundle.putString(WHATS_NEW_BUTTON_TEXT, this.whatsNewButtonText);

        return bundle;
    }

    /**
     * This creates a ContentValues object from the Model object.
     *
     * @return A ContentValues object from the data in the Model object.
     *         <p/>
     */
    @Override
    public ContentValues toContentValues()
    {
        // The join here matches toBundle, so a stored row holds the same string the Bundle would.
        String resourceIdsString = "";

        if ((this.resourceIds != null) && (this.resourceIds.size() > 0))
        {
            for (final String id : this.resourceIds)
            {
                if (!TextUtils.isEmpty(id))
                {
                    resourceIdsString = resourceIdsString + id.trim() + ",";
                }
            }

            if (!TextUtils.isEmpty(resourceIdsString))
            {
                resourceIdsString = resourceIdsString.substring(0, resourceIdsString.length() - 1);
            }
        }

        final ContentValues contentValues = new ContentValues();

        contentValues.put(UPDATE_IN_MINUTES, this.updateInMinutes);
        // The column always gets a string, never null, even when there are no ids.
        contentValues.put(RESOURCE_IDS, resourceIdsString);
        contentValues.put(FAQ_URL, this.faqUrl);
        contentValues.put(HOW_TO_ORDER_URL, this.howToOrderUrl);
        contentValues.put(EMAIL, this.email);
        contentValues.put(KILL_SWITCH_MIN_APP_VERSION_ALLOWED, this.killSwitchMinAppVersionAllowed);
        contentValues.put(KILL_SWITCH_FOR_MIN_API_VERSION, this.killSwitchForMinApiVersion);
        contentValues.put(WHATS_NEW_FOR_APP_VERSION, this.whatsNewForAppVersion);
        contentValues.put(WHATS_NEW_DESCRIPTION, this.whatsNewDescription);
        contentValues.put(WHATS_NEW_BUTTON_TEXT, this.whatsNewButtonText);

        return contentValues;
    }

    /**
     * Returns a JSONObject that represents the data of this object.
     *
     * @return A JSONObject that represents the data of this object.
     * @throws org.json.JSONException <p/>
     */
    @Override
    public JSONObject toJson()
        throws JSONException
    {
        // The same comma join as toBundle, so the JSON "resource_ids" value is one string, not a
        // JSON array.
        String resourceIdsString = "";

        if ((this.resourceIds != null) && (this.resourceIds.size() > 0))
        {
            for (final String id : this.resourceIds)
            {
                if (!TextUtils.isEmpty(id))
                {
                    resourceIdsString = resourceIdsString + id.trim() + ",";
                }
            }

            if (!TextUtils.isEmpty(resourceIdsString))
            {
                resourceIdsString = resourceIdsString.substring(0, resourceIdsString.length() - 1);
            }
        }

        final JSONObject jsonObject = new JSONObject();

        jsonObject.put(UPDATE_IN_MINUTES, this.updateInMinutes);
        jsonObject.put(RESOURCE_IDS, resourceIdsString);
        jsonObject.put(FAQ_URL, this.faqUrl);
        jsonObject.put(HOW_TO_ORDER_URL, this.howToOrderUrl);
        jsonObject.put(EMAIL, this.email);
        jsonObject.put(KILL_SWITCH_MIN_APP_VERSION_ALLOWED, this.killSwitchMinAppVersionAllowed);
        jsonObject.put(KILL_SWITCH_FOR_MIN_API_VERSION, this.killSwitchForMinApiVersion);
        jsonObject.put(WHATS_NEW_FOR_APP_VERSION, this.whatsNewForAppVersion);
        jsonObject.put(WHATS_NEW_DESCRIPTION, this.whatsNewDescription);
        jsonObject.put(WHATS_NEW_BUTTON_TEXT, this.whatsNewButtonText);


        return jsonObject;
    }

    /**
     * Fields start at 0 or null. Each setter returns this so calls can be chained, and build() may
     * be called more than once from the same state.
     */
    public static final class Builder
    {
        private int mUpdateInMinutes;

        private ArrayList<String> mResourceIds;

        private String mFaqUrl;

        private String mHowToOrderUrl;

        private String mEmail;

        private int killSwitchForMinApiVersion;

        private int killSwitchMinAppVersionAllowed;

        private int whatsNewForAppVersion;

        private String whatsNewDescription;

        private String whatsNewButtonText;

        public Builder updateInMinutes(final int val)
        {
            this.mUpdateInMinutes = val;
            return this;
        }

        /**
         * The list is reset first, so each call replaces the earlier result. For example,
         * resourceIds("x") followed by resourceIds("") leaves null.
         */
        public Builder resourceIds(final String val)
        {
            this.mResourceIds = null;

            if (!TextUtils.isEmpty(val))
            {
                final String[] arrayStr = val.split(",");

                if ((arrayStr != null) && (arrayStr.length > 0))
                {
                    final ArrayList<String> tempList = new ArrayList<>(arrayStr.length);

                    for (final String str : arrayStr)
                    {

                        if (!TextUtils.isEmpty(str))
                        {
                            tempList.add(str.trim());
                        }
                    }

                    // Only a non-empty list is kept, so input such as "," leaves mResourceIds
                    // null.
                    if (tempList.size() > 0)
                    {
                        this.mResourceIds = new ArrayList<>(tempList);
                    }
                }
            }

            return this;
        }

        public Builder faqUrl(final String val)
        {
            this.mFaqUrl = val;
            return this;
        }

        public Builder howToOrderUrl(final String val)
        {
            this.mHowToOrderUrl = val;
            return this;
        }

        public Builder email(final String val)
        {
            this.mEmail = val;
            return this;
        }

        /**
         * Only code in this package can call this. Zero or negative versions are stored as 0, so
         * -5 becomes 0 and 12 stays 12.
         */
        Builder killSwitch(final int killSwitchForAppVersion, final int killSwitchForMinApiVersion)
        {
            this.killSwitchMinAppVersionAllowed = (killSwitchForAppVersion <= 0) ? 0 : killSwitchForAppVersion;
            this.killSwitchForMinApiVersion = (killSwitchForMinApiVersion <= 0) ? 0 : killSwitchForMinApiVersion;

            return this;
        }

        /**
         * A zero or negative version becomes 0, and null texts become "". That differs from a
         * builder that never calls this method, whose texts stay null.
         */
        Builder whatsNew(final int whatsNewForAppVersion, final String description, final String buttonText)
        {
            this.whatsNewForAppVersion = (whatsNewForAppVersion <= 0) ? 0 : whatsNewForAppVersion;
            this.whatsNewDescription = (description == null) ? "" : description;
            this.whatsNewButtonText = (buttonText == null) ? "" : buttonText;

            return this;
        }

        /**
         * Builds the PropertyTableModel from the values set on this builder.
         * <p/>
         */
        public PropertyTableModel build()
        {
            // Runs the private constructor, which copies each builder field as it is.
            return new PropertyTableModel(this);
        }
    }

    /**
     * This reads the properties from the configuration JSON object.
     *
     * @param jsonObject The JSONObject of properties.
     *                   <p/>
     * @return The properties object.
     * <p/>
     */
    public static PropertyTableModel readPropertiesFromJson(final JSONObject jsonObject)
    {
        // The argument must not be null. A missing or empty "properties" object gives a null
        // result.
        final JSONObject propertiesJsonObject = jsonObject.optJSONObject("properties");

        if ((propertiesJsonObject == null) || (propertiesJsonObject.length() == 0))
        {
            return null;
        }

        // The "general" section supplies every value that this method passes to the Builder.
        JSONObject sectionObject = propertiesJsonObject.optJSONObject("general");

        if ((sectionObject == null) || (sectionObject.length() == 0))
        {
            return null;
        }

        final int updateInMinutes = sectionObject.optInt(UPDATE_IN_MINUTES);
        final String resourceIds = sectionObject.optString(RESOURCE_IDS);
        final String faqUrl = sectionObject.optString(FAQ_URL);
        final String howToOrderUrl = sectionObject.optString(HOW_TO_ORDER_URL);
        final String email = sectionObject.optString(EMAIL);

        // A non-empty "android" section must also be present, or null is returned even when
        // "general" was complete.
        sectionObject = propertiesJsonObject.optJSONObject("android");

        if ((sectionObject == null) || (sectionObject.length() == 0))
        {
            return null;
        }

        // The ids string goes through the Builder's parser. An empty or missing value leaves the
        // list null, and the kill-switch and what's-new fields keep the Builder defaults.
        return new Builder().updateInMinutes(updateInMinutes).resourceIds(resourceIds).faqUrl(faqUrl).howToOrderUrl(howToOrderUrl).email(email).build();
    }

}
