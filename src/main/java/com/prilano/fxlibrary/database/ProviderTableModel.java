package com.prilano.fxlibrary.database;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model object that represents an individual media provider.
 */
public final class ProviderTableModel
    implements Model
{
    public static final String NAME = ProviderTableModel.class.getSimpleName();

    /**
     * These keys name the Bundle entries, the ContentValues columns and the JSON fields alike.
     */
    public static final String POSITION = "position";

    public static final String PROVIDER_NAME = "name";

    public static final String IMAGE_URL = "image_url";

    public static final String RESOURCE_IDS = "resource_ids";

    /**
     * The position of the media provider.
     */
    public final int position;

    /**
     * The name of the media provider.
     */
    public final String providerName;

    /**
     * The image URL of the media provider.
     */
    public final String imageUrl;

    /**
     * The resource ids of the media provider.
     */

    public final ArrayList<String> resourceIds;

    /**
     * Model object that represents a media provider.
     *
     * @param jsonObject The JSONObject to create this Model object from.
     *                   <p/>
     * @throws IllegalArgumentException If 'jsonObject' is null or empty, or a required value is missing.
     *                                  <p/>
     */
    public ProviderTableModel(final JSONObject jsonObject)
        throws IllegalArgumentException
    {
        if ((jsonObject == null) || (jsonObject.length() == 0))
        {
            throw new IllegalArgumentException(NAME + " constructor :: 'jsonObject' is null or empty");
        }

        this.providerName = jsonObject.optString(PROVIDER_NAME);
        this.imageUrl = jsonObject.optString(IMAGE_URL);
        // A missing position reads as 0.
        this.position = jsonObject.optInt(POSITION, 0);

        final String encryptedResourceIds = jsonObject.optString(RESOURCE_IDS);

        // optString returns "" for a missing key, so the conversion never gets null here.
        this.resourceIds = this.convertStringToResourceIds(encryptedResourceIds);

        if (TextUtils.isEmpty(this.providerName))
        {
            throw new IllegalArgumentException(NAME + " constructor :: 'providerName' is null or empty");
        }

        if (TextUtils.isEmpty(this.imageUrl))
        {
            throw new IllegalArgumentException(NAME + " constructor :: 'imageUrl' is null or empty");
        }

        // The conversion never returns null, so only an empty list fails here. For example, ",,"
        // yields no ids.
        if ((this.resourceIds == null) || (this.resourceIds.size() == 0))
        {
            throw new IllegalArgumentException(NAME + " constructor :: 'resourceIds' is null or empty");
        }
    }

    /**
     * Model object that represents a media provider.
     *
     * @param bundle A database table bundle for a specific table.
     *               <p/>
     * @throws java.lang.IllegalArgumentException  If 'bundle' is null or empty.
     */
    public ProviderTableModel(final Bundle bundle)
        throws IllegalArgumentException
    {
        if ((bundle == null) || (bundle.size() == 0))
        {
            throw new IllegalArgumentException(NAME + " constructor :: bundle is null or empty");
        }

        this.providerName = bundle.getString(PROVIDER_NAME);
        this.imageUrl = bundle.getString(IMAGE_URL);
        this.position = bundle.getInt(POSITION, 0);

        // The bundle must carry RESOURCE_IDS, because the conversion needs a non-null string. Name
        // and image URL are not checked here.
        this.resourceIds = this.convertStringToResourceIds(bundle.getString(RESOURCE_IDS));
    }

    /**
     * Model object that represents a media provider.
     *
     * @param providerName    The name of then media provider.
     * @param providerImgUrl  THe URL to the image file of the media provider.
     * @param positionInList  The position of the media provider in the list.
     * @param encryptedResId  The comma-separated resource ids of the media provider.
     *                        <p/>
     * @throws IllegalArgumentException If a value is null or empty.
     *                                  <p/>
     */
    public ProviderTableModel(
        final String providerName, final String providerImgUrl, final int positionInList,
        final String encryptedResId)
        throws IllegalArgumentException
    {
        if (TextUtils.isEmpty(providerName))
        {
            throw new IllegalArgumentException(NAME + " constructor :: 'providerName' is empty or null");
        }

        if (TextUtils.isEmpty(providerImgUrl))
        {
            throw new IllegalArgumentException(NAME + " constructor :: 'imageUrl' is empty or null");
        }

        // Checked before converting, since the conversion needs a non-null string.
        if (TextUtils.isEmpty(encryptedResId))
        {
            throw new IllegalArgumentException(NAME + " constructor :: 'resourceIds' is empty or null");
        }

        final ArrayList<String> ids = this.convertStringToResourceIds(encryptedResId);

        if ((ids == null) || (ids.size() == 0))
        {
            throw new IllegalArgumentException(NAME + " constructor :: 'resourceIds' is null or empty");
        }

        this.providerName = providerName;
        this.imageUrl = providerImgUrl;
        // Negative positions are stored as 0, so -3 becomes 0.
        this.position = (positionInList <= -1) ? 0 : positionInList;
        this.resourceIds = ids;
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
        // The 2 is only an initial capacity. All four entries are still stored.
        final Bundle bundle = new Bundle(2);

        bundle.putString(PROVIDER_NAME, this.providerName);
        bundle.putString(IMAGE_URL, this.imageUrl);
        bundle.putInt(POSITION, this.position);
        bundle.putString(RESOURCE_IDS, this.convertResourceIdsToString());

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
        final ContentValues contentValues = new ContentValues(2);

        contentValues.put(PROVIDER_NAME, this.providerName);
        contentValues.put(IMAGE_URL, this.imageUrl);
        contentValues.put(POSITION, this.position);
        contentValues.put(RESOURCE_IDS, this.convertResourceIdsToString());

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
        final JSONObject jsonObject = new JSONObject();

        jsonObject.put(PROVIDER_NAME, this.providerName);
        jsonObject.put(IMAGE_URL, this.imageUrl);
        jsonObject.put(POSITION, this.position);
        jsonObject.put(RESOURCE_IDS, this.convertResourceIdsToString());

        return jsonObject;
    }

    /**
     * Empty items are dropped but the rest are kept untrimmed, so "a, b" gives [a, " b"]. A null
     * argument throws from split.
     */
    private ArrayList<String> convertStringToResourceIds(final String encryptedResourceIds)
    {
        final ArrayList<String> ids = new ArrayList<>();

        final String resIdStrSplit[] = encryptedResourceIds.split(",");

        for (final String item : resIdStrSplit)
        {
            if (!TextUtils.isEmpty(item))
            {
                ids.add(item);
            }
        }

        return ids;
    }

    /**
     * Empty entries are skipped and the trailing comma is cut, so [a, "", b] becomes "a,b". A null
     * or empty list gives "".
     */
    private String convertResourceIdsToString()
    {
        String resourceIdStrList = "";

        if ((this.resourceIds != null) && (this.resourceIds.size() > 0))
        {
            for (final String str : this.resourceIds)
            {
                if (!TextUtils.isEmpty(str))
                {
                    resourceIdStrList = resourceIdStrList + str + ",";
                }
            }

            if (!TextUtils.isEmpty(resourceIdStrList))
            {
                resourceIdStrList = resourceIdStrList.substring(0, resourceIdStrList.length() - 1);
            }
        }

        return resourceIdStrList;
    }

    /**
     * This reads the array of providers from the json object.
     *
     * @param jsonObject The configuration JSON object.
     *                   <p/>
     * @return The array of (valid) providers in the configuration. Can be null.
     * <p/>
     */
    public static ArrayList<ProviderTableModel> readProvidersFromJson(final JSONObject jsonObject)
    {
        // jsonObject must not be null. Returns null rather than an empty list when no valid
        // provider is found.
        final JSONArray json = jsonObject.optJSONArray("providers");

        if ((json != null) && (json.length() > 0))
        {
            final ArrayList<ProviderTableModel> tempList = new ArrayList<>(json.length());

            final int size = json.length();

            JSONObject obj = null;
            JSONObject dataObj;

            for (int pos = 0; pos < size; pos += 1)
            {
                dataObj = json.optJSONObject(pos);

                if (dataObj != null)
                {
                    try
                    {
                        final String name = dataObj.optString(PROVIDER_NAME);
                        final String imageUrl = dataObj.optString(IMAGE_URL);
                        final String resourceIds = dataObj.optString(RESOURCE_IDS);

                        // Entries missing a name, image URL or resource ids are skipped. Position
                        // is not copied, so each provider built here has position 0.
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(resourceIds))
                        {
                            obj = new JSONObject();

                            obj.put(PROVIDER_NAME, name);
                            obj.put(IMAGE_URL, imageUrl);
                            obj.put(RESOURCE_IDS, resourceIds);

                            // A value such as ",," passes the checks above but gives no ids. The
                            // constructor's IllegalArgumentException is not caught here and
                            // reaches the caller.
                            tempList.add(new ProviderTableModel(obj));
                        }
                    }
                    catch (final JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            if (tempList.size() > 0)
            {
                return new ArrayList<>(tempList);
            }
        }

        return null;
    }
}
