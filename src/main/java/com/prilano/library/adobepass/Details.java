/*
 * Wraps one JSONObject holding a requestor id, its signature, a channel array, a matching channel
 * id array and a provider array, and turns it into Channel and Provider objects on demand. The
 * static factories build or parse that JSON and sign the requestor id with a SignatureGenerator
 * read from a raw resource; when parsing fails they fall back to an empty object. Each getter
 * reparses the stored JSON on every call and returns fresh objects, and getProviders hands the
 * current channel list to every Provider. isEmpty reports whether any of the four main parts is
 * missing.
 */
package com.prilano.library.adobepass;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prilano.library.adobepass.crypto.SignatureGenerator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import java9.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Details {

    protected static final String KEY_CHANNELS = "channels";
    /**
     * Written by the list-based factory with the ids of the same channels, in the same order, as
     * KEY_CHANNELS; getChannelIds derives its ids from the channel objects instead.
     */
    protected static final String KEY_CHANNEL_IDS = "channel_ids";
    private static final String KEY_PROVIDERS = "providers";
    private static final String KEY_REQUESTOR_ID = "requestorid";
    private static final String KEY_REQUESTOR_ID_SIGNED = "requestor_id_signed";
    private final JSONObject json;

    /**
     * Holds no requestor, channels or providers, so isEmpty() is true.
     */
    public static Details empty() {
        return new Details("{}");
    }

    /**
     * Text that fails to parse leaves an empty object; the result is serialized and reparsed by
     * the constructor, so the Details holds its own copy.
     */
    public static Details of(String json) {
        JSONObject object = new JSONObject();
        try {
            object = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Details(object.toString());
    }

    /**
     * Null entries in channels are skipped, and each kept channel adds its json and its id at
     * matching positions in two arrays. An exception here keeps whatever keys were already put,
     * and signing is still attempted afterwards.
     */
    public static Details of(Context context, String requestor, List<Channel> channels, List<Provider> providers, int rawId, String key) {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_REQUESTOR_ID, requestor);

            JSONArray allChannels = new JSONArray();
            JSONArray channelIds = new JSONArray();
            for (Channel channel : channels) {
                Optional.ofNullable(channel).ifPresent(channel1 -> {
                    allChannels.put(channel1.json);
                    channelIds.put(channel1.id);
                });
            }
            object.put(KEY_CHANNELS, allChannels);
            object.put(KEY_CHANNEL_IDS, channelIds);


            JSONArray allProviders = new JSONArray();
            for (Provider provider : providers) {
                allProviders.put(provider.json);
            }
            object.put(KEY_PROVIDERS, allProviders);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If opening the resource or signing fails, the signed key is absent, so
        // getSignedRequestorId returns "" and isEmpty() is true; try-with-resources closes the
        // stream either way.
        try (InputStream inputStream = context.getApplicationContext().getResources().openRawResource(rawId)) {
            SignatureGenerator sg = SignatureGenerator.getInstance(inputStream, key);
            object.put(KEY_REQUESTOR_ID_SIGNED, sg.generateSignature(requestor));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Details(object.toString());
    }

    public static Details of(Context context, String json, int rawId, String key) {
        JSONObject object;
        // Signs only with a positive resource id and a non-empty key; on that path any failure,
        // including unparseable json, discards everything and leaves an empty object, and json
        // without requestorid gets "" signed. Otherwise the text is only parsed.
        if (rawId > 0 && !key.equals("")) {
            try (InputStream inputStream = context.getApplicationContext().getResources().openRawResource(rawId)) {
                object = new JSONObject(json);
                String requestor = object.optString(KEY_REQUESTOR_ID, "");
                SignatureGenerator sg = SignatureGenerator.getInstance(inputStream, key);
                object.put(KEY_REQUESTOR_ID_SIGNED, sg.generateSignature(requestor));
            } catch (Exception e) {
                e.printStackTrace();
                object = new JSONObject();
            }
        } else {
            try {
                object = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                object = new JSONObject();
            }
        }
        return new Details(object.toString());
    }

    /**
     * Queues each Runnable on the main Looper through a Handler, so it runs later on the main
     * thread rather than in the caller.
     */
    private static Executor newMainExecutor() {
        return new Executor() {
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable runnable) {
                handler.post(runnable);
            }
        };
    }

    /**
     * A parse failure stores an empty object instead of throwing.
     */
    protected Details(String jsonString) {
        JSONObject object;
        try {
            object = new JSONObject(jsonString);
        } catch (Exception e) {
            object = new JSONObject();
            e.printStackTrace();
        }
        json = object;
    }

    /**
     * Each channel is rebuilt from a serialized copy of its JSON and then disabled, so the
     * returned channels share no JSONObject with the stored data.
     */
    public List<Channel> copyChannels() {
        List<Channel> channels = getChannels();
        List<Channel> allChannels = new ArrayList<>(channels.size());
        for (Channel channel : channels) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(channel.json.toString());
            } catch (Exception e) {
            }
            Channel ch = new Channel(jsonObject);
            ch.setEnabled(false);
            allChannels.add(ch);
        }

        return allChannels;
    }

    /**
     * Exact, case-sensitive match in array order; a null or empty id, or no match, gives
     * Provider.EMPTY rather than null.
     */
    public Provider findProviderById(String providerId) {
        List<Provider> providers = getProviders();
        if (!TextUtils.isEmpty(providerId)) {
            for (Provider provider : providers) {
                if (provider.id.equals(providerId)) {
                    return provider;
                }
            }
        }
        return Provider.EMPTY;
    }

    /**
     * Substring match on either id or name, first hit in array order: searching "5" returns a
     * channel with id "15" if it comes before the one with id "5". Null gives Channel.EMPTY.
     */
    public Channel findChannel(String id) {

        if (id != null) {
            List<Channel> channels = getChannels();

            for (Channel channel : channels) {
                if (channel.id.contains(id) || channel.name.contains(id)) {
                    return channel;
                }
            }
        }

        return Channel.EMPTY;
    }

    /**
     * Returns the stored object itself; changes made to it show up in later getter calls, since
     * they all read it afresh.
     */
    public JSONObject getJson() {
        return json;
    }

    public String getRequestorId() {
        return json.optString(KEY_REQUESTOR_ID, "");
    }

    public String getSignedRequestorId() {
        return json.optString(KEY_REQUESTOR_ID_SIGNED, "");
    }

    public List<Channel> getChannels() {
        // make a new empty list
        List<Channel> allChannels = new ArrayList<>();

        // get array
        JSONArray channels = json.optJSONArray(KEY_CHANNELS);

        // get length
        int length = channels != null ? channels.length() : 0;

        // iterate over and add to list
        for (int i = 0; i < length; i++) {
            // A non-object entry yields null here, so toString throws, the exception is swallowed,
            // and the Channel is built from an empty object; only channels whose isEmpty() is
            // false are kept.
            JSONObject channel = channels.optJSONObject(i);
            JSONObject jchannel = new JSONObject();
            try {
                jchannel = new JSONObject(channel.toString());
            } catch (Exception e) {
            }
            Channel channel1 = new Channel(jchannel);
            if (!channel1.isEmpty()) {
                allChannels.add(channel1);
            }
        }
        return allChannels;
    }


    public List<String> getChannelIds() {
        List<Channel> channels = getChannels();
        List<String> channelIds = new ArrayList<>(channels.size());
        for (Channel channel : channels) {
            channelIds.add(channel.id);
        }

        return channelIds;
    }

    public List<Provider> getProviders() {
        // Read first so every Provider is built with the current channel list.
        List<Channel> channels = getChannels();

        List<Provider> allProviders = new ArrayList<>();


        // get array
        JSONArray providers = json.optJSONArray(KEY_PROVIDERS);
        // get length
        int length = providers != null ? providers.length() : 0;


        // iterate over and add to list
        for (int i = 0; i < length; i++) {
            // An exception for one entry skips only that entry; providers whose isEmpty field is
            // true are left out.
            try {
                JSONObject temp = providers.optJSONObject(i);
                JSONObject provider = new JSONObject(temp.toString());
                Provider provider1 = new Provider(provider, channels);
                if (!provider1.isEmpty) {
                    allProviders.add(provider1);
                }
            } catch (Exception e) {
            }
        }


        return allProviders;
    }

    public boolean isEmpty() {
        // Stops at the first empty part; getProviders rebuilds the channel list itself, so a full
        // Details parses its channels twice in this check.
        return getRequestorId().isEmpty() ||
                getSignedRequestorId().isEmpty() ||
                getChannels().isEmpty() ||
                getProviders().isEmpty();
    }
}
