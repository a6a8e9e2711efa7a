/*
 * Keeps the TV-provider sign-in state for the whole app in one lazily created instance. init turns
 * the adobe config section into the JSON that Details reads, then creates the AccessEnabler and
 * AdobePassManager and starts an authentication check. checkAuthentication then asks authorization
 * for each channel in turn through authorizeChannels. The outcome is posted to the LiveData, and
 * the enabled channels go into a list that is locked while it is read or replaced. Before init,
 * checkAuthentication and the AdobePass part of logout do nothing.
 */
package com.prilano.fx.auth;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.prilano.fx.AppActivity;
import com.prilano.fx.R;
import com.prilano.library.adobepass.AdobePassManager;
import com.prilano.library.adobepass.Channel;
import com.prilano.library.adobepass.Details;
import com.prilano.library.adobepass.Provider;
import com.prilano.library.util.Logs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with a TV provider through Adobe Pass: the providers and channels of the config's adobe
 * section, the authentication state, and the channels the signed-in user is entitled to.
 */
public class AuthenticationManager {

    /**
     * Serves as the log tag and as the name of the preferences file behind getLoginUserID and the
     * public save and remove.
     */
    public static final String NAME = AuthenticationManager.class.getSimpleName();
    /**
     * Stored in the preferences file named by AppActivity.NAME, not in this class's file.
     */
    public static final String PREFS_PROVIDER_ID = "PREFS_PROVIDER_ID";
    public static final String LOGIN_USER_ID = "LoginUserId";
    /**
     * Compared against the channel ids taken from the config's resource_ids.
     */
    public static final String CHANNEL_PLUS_ID = "fxxnowcanadaplus";
    public static final String CHANNEL_FXX_ID = "fxxnowcanada";

    public interface OnInitListener {
        void onInit(boolean success);
    }

    private static AuthenticationManager instance;

    private final MutableLiveData<AuthenticationState> authenticationStateLiveData = new MutableLiveData<>();
    /**
     * Always cleared and refilled as a whole while locked on the list itself.
     */
    private final List<Channel> enabledEntitlements = new ArrayList<>();
    private Details details = Details.empty();
    private AdobePassManager adobePassManager;
    private Context context;
    private boolean initialized;

    /**
     * Stays Channel.EMPTY until init finds a resource id equal to CHANNEL_FXX_ID.
     */
    public Channel CHANNEL_FXX = Channel.EMPTY;
    public String userUpStreamID;

    public static synchronized AuthenticationManager getInstance() {
        if (instance == null) {
            instance = new AuthenticationManager();
        }
        return instance;
    }

    /**
     * Reads the adobe section (requestor id, software statement, resource_ids as the channels and
     * bdus as the providers), sets up the AccessEnabler and checks whether a user is signed in.
     */
    public void init(Activity activity, JSONObject adobe, OnInitListener listener) {
        context = activity.getApplicationContext();
        // A missing section becomes an empty object, so every lookup below falls back to its
        // default.
        JSONObject section = adobe != null ? adobe : new JSONObject();

        JSONArray channels = new JSONArray();
        JSONArray resourceIds = section.optJSONArray("resource_ids");
        // The null check inside the loop condition means that without resource_ids there are no
        // channels.
        for (int i = 0; resourceIds != null && i < resourceIds.length(); i++) {
            String id = resourceIds.optString(i);
            // The resource id serves as both id and name; for example "fxxnowcanada" becomes
            // {"id":"fxxnowcanada","name":"fxxnowcanada"}.
            channels.put(jsonOf("id", id, "name", id));
        }
        JSONArray providers = new JSONArray();
        JSONArray bdus = section.optJSONArray("bdus");
        for (int i = 0; bdus != null && i < bdus.length(); i++) {
            JSONObject bdu = bdus.optJSONObject(i);
            // Entries that aren't objects are skipped.
            if (bdu == null) {
                continue;
            }
            JSONObject image = bdu.optJSONObject("image");
            // The title falls back to the id, and image_url is "" when there is no image object.
            // For example, {"id":"x"} gives title "x" and image_url "".
            providers.put(jsonOf("id", bdu.optString("id"), "title", bdu.optString("name", bdu.optString("id")),
                    "image_url", image != null ? image.optString("url") : ""));
        }
        // No key signs the requestor id here (raw resource 0): the software statement identifies the app.
        JSONObject json = new JSONObject();
        try {
            json.put("requestorid", section.optString("requestor_id")).put("channels", channels).put("providers", providers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        details = Details.of(context, json.toString(), 0, "");
        // This lookup must follow the Details rebuild above, or it would search the previous
        // channels.
        CHANNEL_FXX = findChannel(CHANNEL_FXX_ID);

        // A software_statement in the config takes precedence over the string resource.
        String softwareStatement = section.optString("software_statement", activity.getString(R.string.softwarestatement));
        AccessEnabler accessEnabler = AccessEnabler.Factory.getInstance(context, softwareStatement, activity.getString(R.string.redirect_url));
        adobePassManager = new AdobePassManager(accessEnabler,
                provider -> save(context, AppActivity.NAME, PREFS_PROVIDER_ID, provider.id));
        initialized = true;
        checkAuthentication();
        // onInit always receives true here. The authentication result arrives separately through
        // the LiveData.
        listener.onInit(true);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public MutableLiveData<AuthenticationState> getAuthenticationStateLiveData() {
        return authenticationStateLiveData;
    }

    public AuthenticationState getAuthState() {
        // Null until a first state has been posted and delivered.
        return authenticationStateLiveData.getValue();
    }

    /**
     * Posts AdobePassAuthentication for the signed-in provider once its channels are authorized,
     * or NoAuthentication.
     */
    public void checkAuthentication() {
        if (adobePassManager == null) {
            return;
        }
        adobePassManager.checkAuthentication((authenticated, providerId) -> {
            if (!authenticated) {
                Logs.i(NAME, "checkAuthentication | posting NoAuthentication()");
                synchronized (enabledEntitlements) {
                    enabledEntitlements.clear();
                }
                // postValue is used because this runs inside an AccessEnabler callback, which may
                // be off the main thread.
                authenticationStateLiveData.postValue(new AuthenticationState.NoAuthentication());
                return;
            }
            // Starts the chain at the first channel, with no enabled channels and an empty
            // authorization.
            authorizeChannels(details.findProviderById(providerId), details.getChannels(), 0, new ArrayList<>(), "");
        });
    }

    /**
     * Asks authorization for the channels one after the other; after the last answer the enabled
     * ones become the entitlements and AdobePassAuthentication is posted with the authorization of
     * CHANNEL_FXX.
     */
    private void authorizeChannels(Provider provider, List<Channel> channels, int index, List<Channel> enabled, String authorization) {
        // Once every channel has answered: for example, if fxxnowcanada returns token T and
        // fxxnowcanadaplus fails, the entitlements become [fxxnowcanada] and T is posted. If FXX
        // is refused, "" is posted.
        if (index == channels.size()) {
            synchronized (enabledEntitlements) {
                enabledEntitlements.clear();
                enabledEntitlements.addAll(enabled);
            }
            Logs.i(NAME, "checkAuthentication | posting AdobePassAuthentication() with " + enabled);
            authenticationStateLiveData.postValue(new AuthenticationState.AdobePassAuthentication(provider, CHANNEL_FXX, authorization));
            return;
        }
        // The next request starts only from inside this answer's callback. Each request replaces
        // AccessEnabler's single delegate, so a parallel request would take over an answer that is
        // still pending.
        adobePassManager.checkAuthZRemotely(null, null, provider, channels.get(index), (p, channel, token, code, message) -> {
            // Changes the Channel object that Details holds, so other holders of it see the flag.
            channel.setEnabled(code == 0);
            if (code == 0) {
                enabled.add(channel);
            }
            // Only an authorized CHANNEL_FXX replaces the authorization carried forward.
            authorizeChannels(provider, channels, index + 1, enabled, code == 0 && channel.id.equals(CHANNEL_FXX.id) ? token : authorization);
        });
    }

    /**
     * Signs out and forgets the provider the user signed in with.
     */
    public void logout(Activity activity) {
        // The saved provider is removed before AdobePass confirms the sign-out.
        remove(activity, AppActivity.NAME, PREFS_PROVIDER_ID);
        if (adobePassManager != null) {
            // When the sign-out answer arrives, the state is checked again so the LiveData
            // reflects it.
            adobePassManager.logout((authenticated, providerId) -> checkAuthentication());
        }
    }

    public Details getDetails() {
        return details;
    }

    public AdobePassManager getAdobePassManager() {
        return adobePassManager;
    }

    public List<Channel> getEnabledEntitlements() {
        synchronized (enabledEntitlements) {
            // Returns a copy, so callers can iterate without holding the lock.
            return new ArrayList<>(enabledEntitlements);
        }
    }

    public boolean isPlusEnabled() {
        return isChannelEnabled(CHANNEL_PLUS_ID);
    }

    public boolean isChannelEnabled(String channelId) {
        for (Channel channel : getEnabledEntitlements()) {
            if (channel.id.equals(channelId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The signed-in user's id as the metadata gave it, or "".
     */
    public String getLoginUserID() {
        // Empty before init because context is still null.
        return context == null ? "" : context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(LOGIN_USER_ID, "");
    }

    /**
     * The id analytics report for the user: the signed-in user's id, or "na".
     */
    public static String getAuthID() {
        String id = getInstance().getLoginUserID();
        // An empty id is reported as "na".
        return id.isEmpty() ? "na" : id;
    }

    /**
     * The public overloads use the file named NAME; the private ones take the file name.
     */
    public void save(Context context, String key, String value) {
        save(context, NAME, key, value);
    }

    public void remove(Context context, String key) {
        remove(context, NAME, key);
    }

    private static void save(Context context, String preferences, String key, String value) {
        context.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    private static void remove(Context context, String preferences, String key) {
        context.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    private Channel findChannel(String id) {
        for (Channel channel : details.getChannels()) {
            if (channel.id.equals(id)) {
                return channel;
            }
        }
        return Channel.EMPTY;
    }

    /**
     * Takes alternating keys and values, so the array must have an even length; a trailing key
     * without a value throws ArrayIndexOutOfBoundsException.
     */
    private static JSONObject jsonOf(String... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
