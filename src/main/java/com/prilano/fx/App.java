/*
 * Sets up the app's services once in onCreate: an EventBus, the ViewModelData, and a Database that
 * receives the bus, so the bus is built first. It then routes Ion requests through
 * PortalRequestFactory and Glide loads through the shared OkHttp client, and starts loading the ad
 * feed. The config getters parse their section out of the view model's configJson.
 */
package com.prilano.fx;

import android.app.Application;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.loader.AsyncHttpRequestFactory;
import com.prilano.advertising.AdvertisingManager;
import com.prilano.fx.viewmodel.ViewModelData;
import com.prilano.fxlibrary.database.CityTableModel;
import com.prilano.fxlibrary.database.ClipTableModel;
import com.prilano.fxlibrary.database.Database;
import com.prilano.fxlibrary.database.PropertyTableModel;
import com.prilano.fxlibrary.database.ProviderTableModel;
import com.prilano.library.network.OkHttp;

import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The application: its event bus, view model, database and the config sections read from the
 * view model's config.
 */
public class App extends Application {

    /**
     * Given to Database, with the version below, as the database name and schema version.
     */
    public static final String DATABASE_NAME = "fx.db";
    public static final int DATABASE_VERSION = 1;

    private EventBus eventBus;
    private ViewModelData viewModel;
    private Database database;

    @Override
    public void onCreate() {
        super.onCreate();
        // A bus for this app rather than EventBus's default instance; other components get it
        // through getEventBus.
        eventBus = EventBus.builder().build();
        viewModel = new ViewModelData(this);
        database = new Database(this, eventBus, DATABASE_NAME, DATABASE_VERSION);

        // With portal.url set, Ion's requests go to that base too, keeping path and query.
        Ion.Config config = Ion.getDefault(this).configure();
        AsyncHttpRequestFactory factory = config.getAsyncHttpRequestFactory();
        // Ion's default instance is shared, so this check keeps another onCreate from stacking a
        // second wrapper.
        if (!(factory instanceof PortalRequestFactory)) {
            config.setAsyncHttpRequestFactory(new PortalRequestFactory(factory));
        }

        // Images load through the app's OkHttp client, so that portal.url reaches them too.
        Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(OkHttp.getOkHttpClient()));

        // Returns at once; the feed downloads on a background coroutine.
        AdvertisingManager.load(this);
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public ViewModelData getViewModel() {
        return viewModel;
    }

    public Database getDatabase() {
        return database;
    }

    /**
     * Each config getter parses configJson again on every call, so later changes to configJson
     * show up on the next call.
     */
    public PropertyTableModel getProperties() {
        return PropertyTableModel.readPropertiesFromJson(viewModel.configJson);
    }

    public ArrayList<CityTableModel> getCities() {
        return CityTableModel.readCitiesFromJson(viewModel.configJson);
    }

    public ArrayList<ProviderTableModel> getProviders() {
        return ProviderTableModel.readProvidersFromJson(viewModel.configJson);
    }

    public ArrayList<ClipTableModel> getClips() {
        return ClipTableModel.readClipsFromJson(viewModel.configJson);
    }

    /**
     * Options for every image the app loads: a plain placeholder while loading or on failure.
     */
    public static RequestOptions newGlideRequestOptions() {
        return new RequestOptions().placeholder(R.color.placeholder).error(R.color.placeholder);
    }

    /**
     * Wraps Ion's previous factory and only rewrites the URI before delegating to it.
     */
    private static final class PortalRequestFactory implements AsyncHttpRequestFactory {
        private final AsyncHttpRequestFactory factory;

        PortalRequestFactory(AsyncHttpRequestFactory factory) {
            this.factory = factory;
        }

        @Override
        public com.koushikdutta.async.http.AsyncHttpRequest createAsyncHttpRequest(Uri uri, String method, com.koushikdutta.async.http.Headers headers) {
            // The property is read on every request, so setting or clearing it takes effect
            // without re-registering. A null or empty value leaves the URI unchanged.
            String portal = System.getProperty(OkHttp.PORTAL_URL);
            if (portal != null && !portal.isEmpty()) {
                Uri base = Uri.parse(portal);
                // Only the scheme and authority (host, port, user info) come from the portal
                // value; any path in it is ignored.
                uri = uri.buildUpon().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority()).build();
            }
            return factory.createAsyncHttpRequest(uri, method, headers);
        }
    }
}
