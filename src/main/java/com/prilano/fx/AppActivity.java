/*
 * Fetches the remote config and waits for both that config and the preloader before setting up
 * authentication and the feature list, then routes the rest of the UI through fragments added to
 * the content container. Work arrives mostly as EventBus events (config results, show and season
 * picks, video requests, login and logout requests) while the activity is registered between
 * onStart and onStop. LiveData changes of the authentication state are recorded in the static
 * authState. A video request is checked against that state, the user's entitlements and the
 * video's tier before SessionManagerHttpOK.InitSession is called. onVideoAuthZ takes a prepared
 * intent, runs a remote authorization and launches the intent on success. While a Cast session is
 * connected, a main-thread handler polls the receiver every ten seconds and saves the watch
 * position to the database and preferences.
 */
package com.prilano.fx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.mobile.Config;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.material.snackbar.Snackbar;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.prilano.citytv.phone.model.AdbModel;
import com.prilano.fx.analytics.Analytics;
import com.prilano.fx.auth.AuthenticationManager;
import com.prilano.fx.auth.AuthenticationState;
import com.prilano.fx.auth.LoginFragment;
import com.prilano.fx.auth.SessionManagerHttpOK;
import com.prilano.fx.auth.SubscribeFragment;
import com.prilano.fx.featureshows.FeatureShowsFragment;
import com.prilano.fx.featureshows.ShowsFragmentClickEvent;
import com.prilano.fx.header.HeaderFragment;
import com.prilano.fx.history.HistoryFragment;
import com.prilano.fx.menu.MenuFragment;
import com.prilano.fx.menu.MenuFragmentModel;
import com.prilano.fx.model.CustomPref;
import com.prilano.fx.model.DeviceModelJava;
import com.prilano.fx.model.ShowFragmentCellVideoRequestEvent;
import com.prilano.fx.model.ShowModel;
import com.prilano.fx.model.ShowUpdateEvent;
import com.prilano.fx.model.VideoModelJava;
import com.prilano.fx.preloader.PreloaderFragment;
import com.prilano.fx.preloader.PreloaderFragmentListener;
import com.prilano.fx.show.ShowFragment;
import com.prilano.fx.video.VideoActivity;
import com.prilano.fx.viewmodel.ViewModelData;
import com.prilano.fx.web.WebFragment;
import com.prilano.fxlibrary.database.CityTableModel;
import com.prilano.fxlibrary.database.ClipTableModel;
import com.prilano.fxlibrary.database.ConfigUpdateStickyEvent;
import com.prilano.fxlibrary.database.PropertyTableModel;
import com.prilano.fxlibrary.database.ProviderTableModel;
import com.prilano.library.adobepass.AccessEnablerDelegate;
import com.prilano.library.adobepass.Channel;
import com.prilano.library.adobepass.ModifyAuthenticationEvent;
import com.prilano.library.adobepass.Provider;
import com.prilano.library.adobepass.Providers;
import com.prilano.library.util.Activities;
import com.prilano.library.util.Dialogs;
import com.prilano.library.util.Fragments;
import com.prilano.library.util.Logs;
import com.prilano.library.util.Networks;
import com.prilano.library.util.RuntimePermissions;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import java9.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends AppCompatActivity implements PreloaderFragmentListener
{
    // CONST

    public static final String NAME = AppActivity.class.getSimpleName();

    // FIELDS

    private boolean mIsReady;
    /**
     * Holds the config request subscription so that onDestroy can dispose it, and the video and
     * show setup then no longer runs for a destroyed activity.
     */
    private CompositeDisposable compositeDisposable;
    public boolean isAuthenticated, isEntitled, devApp;
    public String pages = "";
    /**
     * Non-null once the activity was recreated or has saved its state. onStart then skips adding
     * the preloader and marks the activity ready.
     */
    private Bundle mSavedInstanceState;
    private CastContext castContext;
    /**
     * Last config response parsed by requestConfig. It is set to null when the body is not valid
     * JSON.
     */
    JSONObject jsonObject;
    ViewModelData mViewModel;
    /**
     * Preferences file named after NAME. savePlayback writes clip positions here, and the video
     * request handler and onVideoAuthZ read PREFS_PROVIDER_ID from the same file.
     */
    private SharedPreferences sharedPreferences;

    // INSTANCE MEMBERS

    private Dialogs messages;
    /**
     * Static, so every onCreate replaces it, and it is shared with any code that reads
     * AppActivity.analytics.
     */
    public static Analytics analytics;
    /**
     * One static map reused by every init call. Each key is overwritten on each page track; the
     * map is never cleared.
     */
    public static HashMap<String, Object> analyticsData = new HashMap<>();

    // INNER MEMBERS

    public static AuthenticationState authState;
    /**
     * Attached with observeForever, so it runs even while the activity is stopped and must be
     * removed in onDestroy. The first value is only recorded. Later values are compared by
     * reference with the stored one, so a newly posted object of the same kind passes the check
     * and replaces authState without showing a Snackbar.
     */
    private Observer<AuthenticationState> authObserver = (AuthenticationState state) ->
    {
        // authState is static, so after a recreation it is already set, and the new activity's
        // first emission goes straight to the comparison branch.
        if (authState == null)
        {
            authState = state;
        }
        else
        {
            // Without the content container there is nowhere to anchor a Snackbar, so the change
            // is ignored and authState keeps its old value.
            final View view = findViewById(R.id.content_container);

            if (view != null && state != authState)
            {
                try
                {
                    // The enabler instance is used only on the sign-in branch, to request user
                    // metadata.
                    AccessEnabler enabler = AccessEnabler.Factory.getInstance(AppActivity.this, getResources().getString(R.string.softwarestatement), getResources().getString(R.string.redirect_url));

                    if (state instanceof AuthenticationState.AdobePassAuthentication && authState instanceof AuthenticationState.NoAuthentication)
                    {
                        Snackbar.make(view, "Sign In Successful", Snackbar.LENGTH_LONG).show();

                        // Asks for the userID field of the user metadata. The answer arrives
                        // asynchronously in the delegate set below.
                        MetadataKey usermetadatakey = new MetadataKey(3);
                        usermetadatakey.addArgument(new Pair<String, String>("user_metadata_name", "userID"));

                        // Replaces the global delegate on each sign-in seen here, so this callback
                        // is the one that receives the metadata answer.
                        AccessEnabler.setDelegate(new AccessEnablerDelegate()
                        {
                            @Override
                            public void setMetadataStatus(MetadataKey metadataKey, MetadataStatus metadataStatus)
                            {
                                System.out.println("METADATA KEY AND STATUS" + metadataKey + ", " + metadataStatus);

                                try
                                {
                                    // The result is URL-encoded as UTF-8 before storage. An
                                    // encoding failure leaves the previous userUpStreamID, which
                                    // is then saved anyway.
                                    AuthenticationManager.getInstance().userUpStreamID = URLEncoder.encode(metadataStatus.getUserMetadataResult().toString(), StandardCharsets.UTF_8.toString());
                                }
                                catch (UnsupportedEncodingException e)
                                {
                                    e.printStackTrace();
                                }

                                AuthenticationManager.getInstance().save(AppActivity.this, "LoginUserId", AuthenticationManager.getInstance().userUpStreamID);
                            }
                        });

                        // Called after setDelegate so that the answer goes to the handler just
                        // installed.
                        enabler.getMetadata(usermetadatakey);
                    }
                    else if (state instanceof AuthenticationState.NoAuthentication && authState instanceof AuthenticationState.AdobePassAuthentication)
                    {
                        Snackbar.make(view, "Signed Out", Snackbar.LENGTH_LONG).show();
                        // Removing the stored user id on sign-out means the next sign-in stores a
                        // fresh one.
                        AuthenticationManager.getInstance().remove(AppActivity.this, "LoginUserId");
                    }

                    // Set auth state
                    authState = state;
                }
                catch (Exception e)
                {
                    // Any failure here, including from the enabler factory, skips the update of
                    // authState. The next emission is therefore compared against the old state
                    // again.
                    e.printStackTrace();
                }
            }
        }
    };
    
    /**
     * Bound to the main looper, so the polling runnable and the start and stop calls all run on
     * the UI thread.
     */
    private Handler sessionHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards against posting the runnable twice, which would create a second chain that saves
     * progress twice per interval.
     */
    private boolean isHandlerRunning = false;
    
    /**
     * Only a started or resumed session starts polling, and only an ended session stops it.
     * Polling continues while a session is suspended; each read that finds no client or media
     * simply returns.
     */
    private SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarting(CastSession castSession) {
            Logs.d(NAME, "CastSession: STARTING");
        }

        @Override
        public void onSessionStarted(CastSession castSession, String sessionId) {
            Logs.d(NAME, "CastSession: STARTED");
            startSessionHandler();
        }

        @Override
        public void onSessionStartFailed(CastSession castSession, int error) {
            Logs.d(NAME, "CastSession: START FAILED");
        }

        @Override
        public void onSessionEnding(CastSession castSession) {
            Logs.d(NAME, "CastSession: ENDING");
        }

        @Override
        public void onSessionEnded(CastSession castSession, int error) {
            Logs.d(NAME, "CastSession: ENDED");
            stopSessionHandler();
        }

        @Override
        public void onSessionResuming(CastSession castSession, String sessionId) {
            Logs.d(NAME, "CastSession: RESUMING");
        }

        @Override
        public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
            Logs.d(NAME, "CastSession: RESUMED");
            startSessionHandler();
        }

        @Override
        public void onSessionResumeFailed(CastSession castSession, int error) {
            Logs.d(NAME, "CastSession: RESUME FAILED");
        }

        @Override
        public void onSessionSuspended(CastSession castSession, int error) {
            Logs.d(NAME, "CastSession: SUSPENDED");
        }
    };
    
    // Polls the cast session every 10 seconds to save playback progress
    private Runnable sessionRunnable = () -> {
        // The handler already runs on the main thread, so runOnUiThread calls readCastMedia at
        // once, and any exception it throws is caught and printed here.
        try {
            runOnUiThread(() -> {
                readCastMedia();
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Reposting in finally keeps the 10 000 ms cycle going even after a failed read. Only
            // the removeCallbacks call in stopSessionHandler ends the chain.
            sessionHandler.postDelayed(this.sessionRunnable, 10000);
        }
    };
    
    /**
     * Each missing piece (context, session manager, session, media client, media info or its
     * custom data) ends the call without saving anything.
     */
    private void readCastMedia() {
        if (castContext == null || castContext.getSessionManager() == null) return;

        CastSession session = castContext.getSessionManager().getCurrentCastSession();

        if (session == null) return;

        RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
        MediaInfo mediaInfo = remoteMediaClient != null ? remoteMediaClient.getMediaInfo() : null;

        if (remoteMediaClient == null || mediaInfo == null || mediaInfo.getCustomData() == null) return;

        Logs.d(NAME, "CastSession: VIDEO FOUND, SAVING PROGRESS");

        // savePlayback needs bc_id, show_id and duration, which come from the model built from the
        // media's custom data.
        VideoModelJava video = new VideoModelJava(mediaInfo.getCustomData());
        // The approximate stream position is a long in milliseconds, narrowed to int for storage.
        int position = (int) remoteMediaClient.getApproximateStreamPosition();
        savePlayback(video, position);
    }
    
    /**
     * Writes the same position to both the app database and preferences. Above 95 percent the clip
     * counts as finished and is stored at 0: position 960 of duration 1000 gives 96 and is reset
     * to 0, while 900 gives 90 and is kept. Position and duration must use the same unit for this
     * ratio to hold.
     */
    private void savePlayback(VideoModelJava video, int position) {
        // With a duration of 0, a positive position divides to Infinity and is reset to 0. A zero
        // position gives NaN, which fails the test and stays 0.
        float percentWatched = (((float) position / (float) video.duration) * 100);

        if (percentWatched > 95) {
            position = 0;
        }

        ((App) getApplication()).getDatabase().updateVideoModel(video.bc_id, String.valueOf(video.show_id), video.duration, position);
    
        // One preferences entry per clip, keyed by "POSITION" followed by its bc_id.
        String key = "POSITION" + video.bc_id;
        
        // Store clip position
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, position);
        // apply writes asynchronously, so saving does not block the main thread during polling.
        editor.apply();
    }
    
    /**
     * post runs the first read at once; later reads follow every 10 seconds through the repost.
     */
    private void startSessionHandler() {
        if (!isHandlerRunning) {
            Logs.d(NAME, "CastSession: STARTING RUNNABLE");
            sessionHandler.post(sessionRunnable);
            isHandlerRunning = true;
        }
    }
    
    /**
     * removeCallbacks cancels the pending delayed repost, which is the only thing keeping the
     * chain alive.
     */
    private void stopSessionHandler() {
        if (isHandlerRunning) {
            Logs.d(NAME, "CastSession: STOPPING RUNNABLE");
            sessionHandler.removeCallbacks(sessionRunnable);
            isHandlerRunning = false;
        }
    }

    // VIRTUAL MEMBERS

    @Override
    public void onBackPressed()
    {
        // A count of exactly one means this back press empties the back stack, so the header goes
        // back to its idle state.
        if (getSupportFragmentManager().getBackStackEntryCount() - 1 == 0)
        {
            setHeaderMenuState("STATE_IDLE");
        }

        // While a login fragment is present, back handling goes to its destroy method, and the
        // default back behaviour is skipped.
        LoginFragment loginFragment = ((LoginFragment) getSupportFragmentManager().findFragmentByTag(LoginFragment.NAME));

        if (loginFragment != null)
        {
            loginFragment.destroy();
        }
        else
        {
            super.onBackPressed();
        }
    }

    // MEMBERS

    public void setHeaderMenuState(String state)
    {
        // The header is added once in onCreate under its tag. Before it is attached the lookup
        // returns null, and the state change is dropped.
        final HeaderFragment headerFragment = ((HeaderFragment) getSupportFragmentManager().findFragmentByTag(HeaderFragment.NAME));

        if(headerFragment != null)
        {
            headerFragment.setState(state);
        }
    }

    /**
     * One half of a latch shared with the config event. Whichever of the preloader and the config
     * result arrives first only sets mIsReady; the second one runs init. An activity rejected by
     * Activities.isValid ignores the call.
     */
    @Override
    public void onPreloaderFragmentComplete()
    {
        if(!Activities.isValid(this))
        {
            return;
        }

        Logs.d(NAME + ".onPreloaderFragmentComplete()");
        if (mIsReady)
        {
            init();
        }
        else
        {
            mIsReady = true;
        }
    }

    /**
     * Sticky, so a config result posted before onStart registers the activity is still delivered
     * at registration. A failed config or an invalid activity finishes the activity; otherwise
     * this is the other half of the latch. After a recreation mIsReady is already true, so the
     * pending sticky event runs init straight away.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(ConfigUpdateStickyEvent event)
    {
        if(event.exception != null || !Activities.isValid(this))
        {
            finish();
            return;
        }

        Logs.d(NAME + ".onEventMainThread(DatabaseUpdateEvent(success)");
        if (mIsReady)
        {
            init();
        }
        else
        {
            mIsReady = true;
        }
    }

    /**
     * Declared without a threadMode, so it runs on the posting thread. The error form comes from
     * the failure and empty-result paths of downloadSeason and only shows a toast.
     */
    @Subscribe
    public void onEventBusEvent(ShowUpdateEvent event)
    {
        if (event.exception == null)
        {
            // The inclusive pop removes the existing show entry and everything above it. Only one
            // ShowFragment stays on the stack.
            if(getSupportFragmentManager().findFragmentByTag(ShowFragment.NAME) != null && getSupportFragmentManager().getBackStackEntryCount() > 0)
            {
                getSupportFragmentManager().popBackStack(ShowFragment.NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            // Adds the show page for the chosen model and season above the feature list, under the
            // ShowFragment tag so the next update can pop it.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_container, ShowFragment.create(event.model, event.season), ShowFragment.NAME)
                    .addToBackStack(ShowFragment.NAME)
                    .commit();
            // Puts the header into its back state while a show page is open. onBackPressed resets
            // it to idle when the stack empties.
            setHeaderMenuState("STATE_BACK");
        }
        else
        {
            Toast.makeText(AppActivity.this, "No Shows Available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The inclusive pop removes the menu entry itself along with anything added above it.
     */
    public void toggleMenu()
    {
        // The menu lives in its own container and is found by tag, so its presence decides whether
        // this call opens or closes it.
        MenuFragment fragment = ((MenuFragment) getSupportFragmentManager().findFragmentByTag(MenuFragment.NAME));

        if (fragment == null)
        {
            getSupportFragmentManager().beginTransaction().add(R.id.menu, new MenuFragment(), MenuFragment.NAME).addToBackStack(MenuFragment.NAME).commit();
        }
        else
        {
            // The immediate pop removes the menu before this method returns, so a toggle right
            // after sees it gone.
            getSupportFragmentManager().popBackStackImmediate(MenuFragment.NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Clicks the caller marks as not to be handled are ignored. Featured and My History both clear
     * back-stack entries named after show or history pages, leaving the feature list that init
     * added; My History then adds a fresh history page. Login and logout are forwarded as
     * ModifyAuthenticationEvent, and any other id does nothing.
     */
    public void onMenuClick(MenuFragmentModel model, boolean shouldHandle)
    {
        FragmentManager manager = getSupportFragmentManager();

        if (!shouldHandle)
        {
            return;
        }

        switch (model.stringId)
        {
            case R.string.menu_fragment_featured:
            case R.string.menu_fragment_my_history:
                Fragments.clearBackStack(manager, new Predicate<FragmentManager.BackStackEntry>()
                {
                    @Override
                    public boolean test(FragmentManager.BackStackEntry backStackEntry)
                    {
                        // Matches entries by their back-stack name, which is the tag each page was
                        // added with.
                        return backStackEntry != null && ((backStackEntry.getName().equals(ShowFragment.NAME)) || backStackEntry.getName().equals(HistoryFragment.NAME));
                    }
                });

                if (model.stringId == R.string.menu_fragment_my_history)
                {
                    getSupportFragmentManager().beginTransaction().add(R.id.content_container, new HistoryFragment(), HistoryFragment.NAME).addToBackStack(HistoryFragment.NAME).commit();
                }
                break;
            case R.string.menu_fragment_login:
                getEventBus().post(new ModifyAuthenticationEvent(ModifyAuthenticationEvent.Action.LOGIN));
                break;
            case R.string.menu_fragment_logout:
                getEventBus().post(new ModifyAuthenticationEvent(ModifyAuthenticationEvent.Action.LOGOUT));
                break;
        }
    }

    /**
     * LOGIN adds a fading login fragment over the content. Its first callback asks
     * AuthenticationManager to check authentication again, and its second callback does nothing.
     * LOGOUT logs out and resets the header to idle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyAuthenticationEvent(ModifyAuthenticationEvent event)
    {
        switch (event.action)
        {
            case LOGIN:
                Fragment fragment = LoginFragment.newInstance(messages, Channel.EMPTY,
                        () ->
                        {
                            AuthenticationManager.getInstance().checkAuthentication();
                        }, () ->
                        {
                        });

                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in, android.R.animator.fade_out)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .add(R.id.content_container, fragment, LoginFragment.NAME).addToBackStack(LoginFragment.NAME).commit();
                break;
            case LOGOUT:
                AuthenticationManager.getInstance().logout(AppActivity.this);
                setHeaderMenuState("STATE_IDLE");
                break;
        }
    }

    /**
     * Both getters read from the view model shared through App. getAdb also decides whether init
     * sets up authentication.
     */
    public AdbModel getAdb() {
        return mViewModel.getAdb();
    }
    public ShowModel getShow() {
        return mViewModel.getShow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(ShowsFragmentClickEvent event)
    {
        // Season -1 needs no download and goes straight to the show page. Other seasons are
        // downloaded first unless the database already reports them as downloaded.
        if (event.season == -1)
        {
            //get All episodes
            getEventBus().post(new ShowUpdateEvent(null, event.model, event.season));
        }
        else
        {
            if (((App) getApplication()).getDatabase().checkDownloadedSeason(event.model.show_id, event.season))
            {
                getEventBus().post(new ShowUpdateEvent(null, event.model, event.season));
            }
            else
            {
                downloadSeason(event.model, event.season);
            }
        }
    }
    /**
     * Requests up to 20 videos for one season of the show. On success the show page opens for that
     * season. A network error, or an unparsable or empty body, posts a failing ShowUpdateEvent,
     * which shows the "No Shows Available" toast.
     */
    private void downloadSeason(ShowModel model, int season)
    {
        long showId = model.show_id;

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority("www.videoportal.example")
                .appendPath("wp-json").appendPath("rdm-content").appendPath("v1").appendPath("videos")
                .appendQueryParameter("limit", "20")
                .appendQueryParameter("show_id", String.valueOf(showId))
                .appendQueryParameter("season", String.valueOf(season));

        FutureCallback<String> seasonCallback = new FutureCallback<String>()
        {
            @Override
            public void onCompleted(Exception e, String json)
            {
                // Clears any previous sticky ShowUpdateEvent so the bus holds only this request's
                // outcome.
                getEventBus().removeStickyEvent(ShowUpdateEvent.class);
                if (e != null)
                {
                    getEventBus().postSticky(new ShowUpdateEvent(e));
                    e.printStackTrace();
                }
                else
                {
                    JSONArray jsonArray = null;

                    try
                    {
                        jsonArray = new JSONArray(json);
                    }
                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }

                    // A JSON parse error leaves jsonArray null and falls into this same
                    // empty-result branch.
                    if (null == jsonArray || jsonArray.length() < 1)
                    {
                        Logs.e(NAME + ".seasonCallback :: error : jsonObject is null or empty");
                        getEventBus().postSticky(new ShowUpdateEvent(new Exception("Empty")));
                        return;
                    }

                    // Episodes and clips are split by type with getEpisodesForSeason, and the show
                    // page then opens through the normal ShowUpdateEvent path.
                    model.listofepisodes = model.getEpisodesForSeason(season, "episode");
                    model.listofclips = model.getEpisodesForSeason(season, "clip");
                    getEventBus().post(new ShowUpdateEvent(null, model, season));
                }
            }
        };

        // Ion calls onCompleted with either an exception or the body string.
        Ion.with(this).load(builder.build().toString()).asString().setCallback(seasonCallback);
    }

    /**
     * Builds the VideoActivity intent, then uses the authentication state and the video's tier to
     * choose between prompting login, showing the subscribe page, or starting a session through
     * SessionManagerHttpOK. For any model other than a VideoModelJava, the extras hold nulls and
     * false, and nothing further happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(ShowFragmentCellVideoRequestEvent e)
    {
        if(null == e || null == e.model)
        {
            Logs.e(NAME + ".onEventMainThread(ShowFragmentCellVideoRequestEvent) :: event or event.model are null");
            return;
        }

        Intent intent = new Intent(this, VideoActivity.class);

        VideoModelJava model = null;
        // getClass().equals matches the exact class, so a subclass of VideoModelJava counts as no
        // model.
        if(e.model.getClass().equals(VideoModelJava.class))
        {
            model = ((VideoModelJava) e.model);
        }

        String bcVideoId = model != null ? model.bc_id : null;
        String show_id = model != null ? String.valueOf(model.show_id) : null;
        // Both flags are true exactly when a VideoModelJava was found.
        boolean isDRM = model != null;
        boolean isVideoTableModel = model != null;

        intent.putExtra("VIDEO_ID", bcVideoId);
        intent.putExtra("HAS_ADS", true);
        intent.putExtra("IS_DRM", isDRM);
        intent.putExtra("showID", show_id);
        intent.putExtra("videoJson", model != null ? model.json.toString() : null);
        intent.putExtra("IS_VIDEO_TABLE_MODEL", isVideoTableModel);



        if (null != model)
        {
            // A null authState, before any emission, matches neither branch, so nothing happens.
            if (authState instanceof AuthenticationState.NoAuthentication)
            {
                getEventBus().post(new ModifyAuthenticationEvent(ModifyAuthenticationEvent.Action.LOGIN));
            }
            else if (authState instanceof AuthenticationState.AdobePassAuthentication)
            {
                final String tier = model.tier.toLowerCase();
                // With no entitlement enabled at all, every tier gets the subscribe prompt before
                // the tier is examined.
                if (AuthenticationManager.getInstance().getEnabledEntitlements().isEmpty())
                {
                    showSubscribePrompt();
                }
                else if (tier.equals("fxxnowcanadaplus"))
                {
                    // The plus tier needs isPlusEnabled, while the two standard tiers check
                    // isChannelEnabled for the tier itself. Any tier other than these three starts
                    // nothing.
                    if (AuthenticationManager.getInstance().isPlusEnabled())
                    {
                        final SharedPreferences prefs = getSharedPreferences(NAME, Context.MODE_PRIVATE);
                        // Falls back to an empty string when no provider id was saved, and that
                        // value is passed on as is.
                        final String providerId = prefs.getString("PREFS_PROVIDER_ID", "");
                        SessionManagerHttpOK.InitSession(AppActivity.this, model, intent, tier, providerId,AuthenticationManager.getInstance().getLoginUserID());
                        // Store request timestamp
                        CustomPref.set(this, "timestamp_" + e.showModel.show_id, String.valueOf(System.currentTimeMillis()));
                        // Title and phone portrait image are stored per show_id next to the
                        // timestamp. e.showModel must be non-null here; only e.model was checked
                        // above.
                        CustomPref.set(this, "title_" + e.showModel.show_id, e.showModel.name);
                        CustomPref.set(this, "image_" + e.showModel.show_id, ShowModel.getImageUrl(e.showModel.imageList, "phone_portrait"));
                    }
                    else
                    {
                        showSubscribePrompt();
                    }
                }
                else if (tier.equals("fxxnowcanada") || tier.equals("fxnowcanada"))
                {
                    if (AuthenticationManager.getInstance().isChannelEnabled(tier))
                    {
                        final SharedPreferences prefs = getSharedPreferences(NAME, Context.MODE_PRIVATE);
                        final String providerId = prefs.getString("PREFS_PROVIDER_ID", "");

                        // Same session start and per-show bookkeeping as the plus tier, gated by
                        // the channel check instead.
                        SessionManagerHttpOK.InitSession(AppActivity.this, model, intent, tier, providerId,AuthenticationManager.getInstance().getLoginUserID());
                        // Store request timestamp
                        CustomPref.set(this, "timestamp_" + e.showModel.show_id, String.valueOf(System.currentTimeMillis()));
                        CustomPref.set(this, "title_" + e.showModel.show_id, e.showModel.name);
                        CustomPref.set(this, "image_" + e.showModel.show_id, ShowModel.getImageUrl(e.showModel.imageList, "phone_portrait"));

                    }
                    else
                    {
                        showSubscribePrompt();
                    }
                }
            }
        }
    }

    /**
     * Opens the url in a web page over the content with a fade, and switches the header to its
     * back state.
     */
    public void onUrlClick(String url)
    {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in, android.R.animator.fade_out)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .add(R.id.content_container, WebFragment.newInstance(url), WebFragment.NAME)
                .addToBackStack(WebFragment.NAME).commit();
        setHeaderMenuState("STATE_BACK");
    }


    // MEMBERS

    public void sessionExceedPopup()
    {
        // Posting to the UI thread lets this be called from any thread. The dialog's views exist
        // only after show() inflates the layout, so the OK button is looked up after show.
        this.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(AppActivity.this).setView(R.layout.login_exceeded_dialog).create();
                alertDialog.show();

                TextView okayButton = alertDialog.findViewById(R.id.tvOkayBtn);

                okayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        alertDialog.dismiss();
                    }
                });
            }
        });
    }

    // VIRTUAL MEMBERS

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Sets the window to full screen. The null background removes the window's default
        // drawable behind the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(null);

        compositeDisposable = new CompositeDisposable();

        messages = new Dialogs();
        messages.setup(this, getPackageName());

        // The view model comes from App, so it and its parsed config outlive a recreation of this
        // activity.
        mViewModel = ((App)getApplication()).getViewModel();
        setContentView(R.layout.app_activity);

        // Is this a configuration change?
        if (savedInstanceState != null)
        {
            // Keeping the bundle makes onStart skip the preloader.
            mSavedInstanceState = savedInstanceState;
            // No preloader will report, so its half of the latch is set before onStart's register()
            // delivers a pending config event.
            mIsReady = true;

            // Only an AuthenticationManager that is already initialised has state to observe.
            // Otherwise init attaches the observer once setup completes.
            if (AuthenticationManager.getInstance().isInitialized())
            {
                AuthenticationManager.getInstance().getAuthenticationStateLiveData().observeForever(authObserver);
            }
        }
        else
        {
            // First creation only: fetch the config and add the header. The fragment manager
            // restores the header on later recreations.
            requestConfig();

            // Keeping the header out of the back stack means back presses never remove it.
            getSupportFragmentManager().beginTransaction().add(R.id.header_bar, new HeaderFragment(), HeaderFragment.NAME).disallowAddToBackStack().commit();
        }

        RuntimePermissions.setup(this);
        Config.setContext(getApplicationContext());

        // Each creation builds a new Analytics that replaces the static one.
        analytics = new Analytics(this);

        castContext = CastContext.getSharedInstance(this);
        // CastContext is a shared instance that outlives the activity, so this listener must be
        // removed again in onDestroy.
        castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);

        // Assigned here, before any polling can run, because savePlayback writes through it.
        sharedPreferences = getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    // MEMBERS
    public void requestConfig()
    {

        // Turns the config fetch into two results: a ConfigUpdateStickyEvent for the ready latch
        // and, when the body parses as JSON, a Single whose subscriber sets up videos and shows.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority("www.videoportal.example")
                .appendPath("wp-json").appendPath("rdm-content").appendPath("v1").appendPath("config")
                .appendQueryParameter("device", "android");

        String url = builder.build().toString();
        // Single.create wraps Ion's callback, and the subscriber runs on the main thread. A failed
        // request or parse never calls the emitter, so the video and show setup is skipped and
        // only the sticky event reports the error.
        compositeDisposable.add(Single.create(emitter -> {
            FutureCallback<String> configCallback = new FutureCallback<String>()
            {
                @Override
                public void onCompleted(Exception e, String json)
                {
                    // Removing the old sticky event first means a late registrant sees only this
                    // request's outcome.
                    getEventBus().removeStickyEvent(ConfigUpdateStickyEvent.class);
                    if(e != null)
                    {
                        postConfigSticky(e);
                        e.printStackTrace();
                    }
                    else
                    {
                        try
                        {
                            jsonObject = new JSONObject(json);
                            // Emitted as soon as the body parses, whatever parseConfigAPI reports
                            // below.
                            emitter.onSuccess(jsonObject);
                        }
                        catch (JSONException e1)
                        {
                            jsonObject = null;
                            Logs.e(NAME + ".configCallback :: error : jsonObject is null or empty");
                            postConfigSticky(e1);
                            e1.printStackTrace();
                        }

                        // An empty object ({}) posts no config event, so this response does not
                        // advance the ready latch.
                        if(null != jsonObject && jsonObject.length() >= 1)
                        {
                            // When parseConfigAPI returns false, the failing event makes the
                            // config handler finish the activity.
                            if(mViewModel.parseConfigAPI(jsonObject) == false)
                            {
                                postConfigSticky(new Exception("one of Properties, Cities, Providers, Shows, Clips is null"));
                            }
                            else
                            {
                                // A null exception is the success signal checked by the config
                                // handler.
                                postConfigSticky(null);
                            }
                        }
                    }
                }
            }; // callback

            Ion.with(this)
                    .load(url)
                    .asString()
                    .setCallback(configCallback);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((config) -> {
                    // Setup the video rack
                    mViewModel.initVideoAPICall();
                    mViewModel.parseVideoAPI();

                    // Setup the shows
                    mViewModel.initShowsAPICall();
                    mViewModel.parseShowAPI();
                }));
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        Logs.d(NAME + ".onStart()");

        // Without a network, the network-down dialog is shown and the method returns before
        // registering on the bus. No config event or video request is handled until a later
        // onStart finds a network.
        if (Networks.hasNetwork(this) == null)
        {
            messages.networkDown("", getString(R.string.error_network),
                    getString(R.string.application_close),
                    getString(R.string.application_restart),
                    getString(R.string.brightcove_settings));
            return;
        }
        // Registering delivers any sticky config event held by the bus, which may run init at
        // once.
        getEventBus().register(this);
        if (mSavedInstanceState == null)
        {
            // Added only on a fresh start; it reports back through onPreloaderFragmentComplete.
            PreloaderFragment preloaderFragment = new PreloaderFragment();
            preloaderFragment.setListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.applicationActivity, preloaderFragment, PreloaderFragment.NAME).commit();
        }
        else
        {
            // With no preloader to report, this half of the latch is set here.
            mIsReady = true;
            
        }
        
        // Polling also starts here when the Cast state is already connected, not only from the
        // session listener callbacks.
        if (castContext.getSessionManager() != null && castContext.getCastState() == CastState.CONNECTED) {
            if (!isHandlerRunning) {
                startSessionHandler();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Foreground and background notifications for both analytics libraries are paired between
        // onResume and onPause.
        com.comscore.Analytics.notifyEnterForeground();
        Config.collectLifecycleData(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        com.comscore.Analytics.notifyExitForeground();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        Logs.d(NAME + ".onSaveInstanceState()");
        // Writes a timestamp under NAME into the bundle. The bundle is kept so that a later
        // onStart of this same instance skips the preloader.
        outState.putLong(NAME, System.currentTimeMillis());
        mSavedInstanceState = outState;
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        Logs.d(NAME + ".onStop()");
        // Paired with register in onStart. Events posted while stopped are missed, except sticky
        // ones, which arrive on the next register.
        getEventBus().unregister(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Logs.d(NAME + ".onDestroy()");

        // The dialog helper is destroyed only when it is showing something, and is then dropped.
        if (messages != null && messages.getType() != Dialogs.TYPE_NONE)
        {
            messages.destroy();
        }
        messages = null;
    
        // Remove authentication state observer
        AuthenticationManager.getInstance().getAuthenticationStateLiveData().removeObserver(authObserver);
    
        // Remove cast callbacks
        stopSessionHandler();
        // Removes the listener from the shared CastContext so it no longer refers to this
        // destroyed activity.
        castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
    
        // Disposing cancels a pending config subscriber, so it cannot run the setup for this
        // destroyed activity.
        compositeDisposable.dispose();
    }

    // INNER

    private void init()
    {
        // When the view model has no ADB model, authentication setup and the feature page are
        // skipped, while the analytics block below still runs.
        if(mViewModel.getAdb() != null)
        {
            // Auth setup reads the "adobe" section of the config that parseConfigAPI kept in the
            // view model, which a recreated activity shares without fetching it again.
            AuthenticationManager.getInstance().init(this, mViewModel.configJson.optJSONObject("adobe"), (success) -> {

                // The observer is attached only once AuthenticationManager reports its setup done.
                AuthenticationManager.getInstance().getAuthenticationStateLiveData().observeForever(authObserver);

                // When the device model's minimum version exceeds 2144, the kill switch dialog is
                // shown and the feature list is never added.
                if (DeviceModelJava.currentDeviceModel.min_app_version > 2144)
                {
                    messages.killSwitch(2144, DeviceModelJava.currentDeviceModel.min_app_version,
                            "https://play.google.com/store/apps/details?id=com.prilano.fx",
                            getString(R.string.application_need_update_title),
                            getString(R.string.application_need_update_description),
                            getString(R.string.application_close), getString(R.string.application_update), true);
                    return;
                }

                // commitAllowingStateLoss lets this callback commit even after the activity has
                // saved its state.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(PreloaderFragment.NAME);

                if(Activities.isValid(this) && fragment != null)
                {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }

                if (Activities.isValid(this))
                {
                    FeatureShowsFragment featureShowsFragment = new FeatureShowsFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.content_container, featureShowsFragment, FeatureShowsFragment.NAME).commitAllowingStateLoss();
                }
                // Dropping the sticky config event stops the next register from delivering it
                // again and rerunning init.
                getEventBus().removeStickyEvent(ConfigUpdateStickyEvent.class);
            });
        }


        // The page track runs right away, not after the authentication callback, so it reflects
        // authState as known at this moment. A null authState counts as not authenticated, with
        // provider "na".
        if(null != analytics)
        {
            String bdu_provider = "na";
            String authenticationType = "na";
            if(authState instanceof AuthenticationState.AdobePassAuthentication)
            {
                // The provider title is lowercased before it is reported as the BDU provider.
                bdu_provider = ((AuthenticationState.AdobePassAuthentication)authState).provider.title.toLowerCase();
                isAuthenticated = true;
                authenticationType = "tv_subscriber_login";
            }
            else
            {
                isAuthenticated = false;
            }

            String section = "fxcanada : " + "home".toLowerCase();

            analyticsData.put("section", section);
            analyticsData.put("subSection", "na");
            analyticsData.put("subSection2", "na");
            analyticsData.put("contentName", "na");
            analyticsData.put("contentType", "non-content");
            analyticsData.put("category", "homepage");
            analyticsData.put("authenticationStatus", isAuthenticated ? "authenticated" : "not-authenticated");
            analyticsData.put("pages", section);

            analyticsData.put("devApp", devApp);
            analyticsData.put("bduProvider", bdu_provider);
            analyticsData.put("pageType", "homepage");
            analyticsData.put("entitlementStatus", "entitled");
            analyticsData.put("authenticationType", authenticationType);
            analyticsData.put("previousString", "na");
            analyticsData.put("casting", "false");
            analyticsData.put("authenticationID", AuthenticationManager.getInstance().getAuthID());

            // Adds the visit time info under the key Analytics defines for it.
            analyticsData.put(Analytics.VISITTIMEINFO_KEY, Analytics.visitInfo());

            analytics.trackPageSection(section, analyticsData);
        }

    }

    /**
     * authState must be an AdobePassAuthentication, since it is cast without a check; the video
     * request handler calls this only in that state. Any subscribe page already present is removed
     * first so that only the new one is attached, and the new page shows the provider's image.
     */
    private void showSubscribePrompt()
    {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(SubscribeFragment.NAME);
        if (fragment != null)
        {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        final AuthenticationState.AdobePassAuthentication adobePassAuthentication = (AuthenticationState.AdobePassAuthentication) authState;
        final Uri uri = adobePassAuthentication.provider.imageUri;
        String url = uri.toString();

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in, android.R.animator.fade_out)
                .add(R.id.content_container, SubscribeFragment.newInstance(url), SubscribeFragment.NAME)
                .addToBackStack(SubscribeFragment.NAME)
                .commit();
        setHeaderMenuState("STATE_BACK");
    }

    /**
     * Authorizes playback with the saved provider and the given channel, then starts the prepared
     * intent. Returns without doing anything when no provider id is saved or when the id matches
     * no known provider.
     */
    public void onVideoAuthZ(VideoModelJava model, Intent intent, String channelId, String providerName, String sessionId, String accountName)
    {
        final SharedPreferences prefs = getSharedPreferences(NAME, Context.MODE_PRIVATE);
        final String providerId = prefs.getString("PREFS_PROVIDER_ID", "");
        if (TextUtils.isEmpty(providerId))
        {
            return;
        }
        Provider provider = Provider.EMPTY;
        // Get the current provider from the list
        for (Provider existingProvider : AuthenticationManager.getInstance().getDetails().getProviders())
        {
            if (existingProvider.id.equals(providerId))
            {
                provider = existingProvider;
                break;
            }
        }

        if (provider == Provider.EMPTY)
        {
            return;
        }

        // An unmatched channelId falls back to CHANNEL_FXX.
        Channel channel = AuthenticationManager.getInstance().CHANNEL_FXX;
        // Get the current channel from the list
        for (Channel existingChannel : AuthenticationManager.getInstance().getDetails().getChannels())
        {
            if (existingChannel.id.equals(channelId))
            {
                channel = existingChannel;
                break;
            }
        }

        // Its empty callbacks show that it only supplies the pass manager and channel to
        // checkAuthZRemotely.
        final Providers providers = new Providers(AuthenticationManager.getInstance().getAdobePassManager(), channel)
        {
            @Override
            public void onUpdate(List<Provider> providers)
            {

            }

            @Override
            public void onProviderAuthenticationCompleted()
            {

            }
        };

        AuthenticationManager.getInstance().getAdobePassManager().checkAuthZRemotely(this, providers, provider, providers.channel, (checkedProvider, checkedChannel, authorization, code, message) ->
        {
            // Success needs a non-empty provider and code 0. The state is posted through LiveData,
            // so authObserver receives it on the main thread.
            if (!checkedProvider.isEmpty && code == 0)
            {
                Logs.i(NAME, "checkAuthZ | posting AdobePassAuthentication()'");
                AuthenticationManager.getInstance().getAuthenticationStateLiveData().postValue(new AuthenticationState.AdobePassAuthentication(checkedProvider, checkedChannel, authorization));
                
                // Each extra is added only when its value is non-null. accountName goes under the
                // key "accountId".
                if (providerName != null) {
                    intent.putExtra("providerName", providerName);
                }

                if (sessionId != null) {
                    intent.putExtra("sessionId", sessionId);
                }

                if (accountName != null) {
                    intent.putExtra("accountId", accountName);
                }

                startActivity(intent);
            }
            else
            {
                Logs.i(NAME, "checkAuthZ | posting NoAuthentication()'");
                // On failure, authentication is checked again and playback is not started.
                AuthenticationManager.getInstance().checkAuthentication();
            }
        });
    }

    // PROPERTIES




    public App getApp()
    {
        // The table getters below all forward through this cast to App.
        return (App) getApplication();
    }

    public PropertyTableModel getProperties()
    {
        return getApp().getProperties();
    }

    public ArrayList<CityTableModel> getCities()
    {
        return getApp().getCities();
    }

    public ArrayList<ProviderTableModel> getProviders()
    {
        return getApp().getProviders();
    }

    public ArrayList<ClipTableModel> getClips()
    {
        return getApp().getClips();
    }

    /**
     * Every config outcome goes through here as a sticky event, where a null exception means
     * success.
     */
    private void postConfigSticky(Exception exception)
    {
        getEventBus().postSticky(new ConfigUpdateStickyEvent(exception));
    }

    /**
     * The bus is owned by App, so events and sticky state survive a recreation of this activity.
     */
    private EventBus getEventBus()
    {
        return ((App)getApplication()).getEventBus();
    }
}
