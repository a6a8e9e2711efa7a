/*
 * Robolectric tests covering how launch ads of each kind appear in the preloader and how the
 * preloader ends early when there are no launch ads or no feed. They also cover which analytics
 * sections are tracked while moving between pages, and what the ad feed parser and ad kind checks
 * return. Most tests serve a data set through the test support's server, often the stock feed with
 * one text replaced. They launch the activity and advance the scheduler with run or runUntil
 * before checking views, dialogs or recorded calls.
 */
package com.prilano.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.prilano.advertising.AdvertisingManager;
import com.prilano.advertising.feed.AdSize;
import com.prilano.advertising.feed.v1.Ad;
import com.prilano.advertising.feed.v1.implementation.FeedV1;
import com.prilano.advertising.logger.AdLogger;
import com.prilano.advertising.parser.FeedParserFactory;
import com.prilano.core.parser.ParserFactory;
import com.prilano.fx.analytics.Analytics;
import com.prilano.fx.featureshows.FeatureShowsFragment;
import com.prilano.fx.featureshows.FeatureShowsFragmentViewInfo;
import com.prilano.fx.history.HistoryFragment;
import com.prilano.fx.model.CustomPref;
import com.prilano.fx.preloader.PreloaderFragment;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTestSupport {

    /**
     * From Java, a suspending call returns either its value or a suspension marker. This
     * continuation ignores any later resumption, so startWithFeed polls the direct return instead.
     */
    private static final Continuation<Object> IGNORED = new Continuation<Object>() {
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
        }
    };

    /** Starts the server with the feed and has the app load it, as it does at its start. */
    private void startWithFeed(Path data) throws Exception {
        startServer(data);
        AdvertisingManager.load(RuntimeEnvironment.getApplication());
        // A Map returned without suspending shows that the feed has been loaded.
        runUntil(() -> AdvertisingManager.INSTANCE.getAds("launch", IGNORED) instanceof java.util.Map);
    }

    private String feedOfKind(String kind) throws Exception {
        // Every quoted "standard" in the stock feed becomes the given kind, for example "native"
        // or "interstitial".
        return read("feed.json").replace("\"standard\"", "\"" + kind + "\"");
    }

    private ViewGroup adLayout(AppActivity activity) {
        return fragment(activity, PreloaderFragment.NAME).getView().findViewById(R.id.linear);
    }

    /** The preloader stays for its delay and duration, 3 s, then the featured shows appear. */
    private void assertCompletesAfterItsTime(AppActivity activity) {
        // 2.5 s lies inside the 3 s window, so a preloader that ends early fails here.
        run(2500);
        assertNotNull(fragment(activity, PreloaderFragment.NAME));
        runUntil(() -> fragment(activity, FeatureShowsFragment.NAME) != null);
    }

    @Test
    public void aStandardLaunchAdShowsInThePreloader() throws Exception {
        startWithFeed(DATA);
        AppActivity activity = launch();
        run(100);
        assertEquals(1, adLayout(activity).getChildCount());
        // The expected ad view text is "Ad", a line break, then the launch ad unit path.
        assertEquals("Ad\n/prilano/fx/launch", ((TextView) adLayout(activity).getChildAt(0)).getText().toString());
        assertCompletesAfterItsTime(activity);
    }

    @Test
    public void nativeLaunchAdsAreAddedToTheAdLayout() throws Exception {
        startWithFeed(dataWith("feed.json", feedOfKind("native")));
        AppActivity activity = launch();
        run(100);
        assertEquals(1, adLayout(activity).getChildCount());
        assertCompletesAfterItsTime(activity);
    }

    @Test
    public void anInterstitialLaunchAdShowsFullScreen() throws Exception {
        startWithFeed(dataWith("feed.json", feedOfKind("interstitial")));
        AppActivity activity = launch();
        run(100);
        // An interstitial appears as a dialog, and the in-page ad layout stays empty.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, adLayout(activity).getChildCount());
        assertCompletesAfterItsTime(activity);
    }

    /** Launches and runs, without advancing the clock, until the config is in; then runs one preloader tick. */
    private AppActivity launchForOneTick() {
        ((App) RuntimeEnvironment.getApplication()).getViewModel().configJson = new JSONObject();
        AppActivity activity = launch();
        long end = System.currentTimeMillis() + 30000;
        // Spins the main looper against the wall clock, so the config loads without advancing the
        // scheduler's clock. configJson was emptied beforehand, so an empty object means it is not
        // loaded yet. After 30 s the loop goes on regardless.
        while (((App) activity.getApplication()).getViewModel().configJson.length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // Advances just over 1 s, far short of the 3 s the preloader would otherwise stay, so its
        // absence afterwards shows the early end.
        run(1100);
        return activity;
    }

    @Test
    public void noLaunchAdsOrNoFeedEndThePreloaderAtItsNextTick() throws Exception {
        // Renaming the launch screen to home leaves a feed with no launch ads.
        startWithFeed(dataWith("feed.json", read("feed.json").replace("\"launch\"", "\"home\"")));
        AppActivity activity = launchForOneTick();
        assertNull(fragment(activity, PreloaderFragment.NAME));

        // Tears down the first activity and server before the second case, where null for
        // feed.json gives no feed at all.
        controller.pause().stop().destroy();
        server.stop();
        startServer(dataWith("feed.json", null));
        AdvertisingManager.load(RuntimeEnvironment.getApplication());
        activity = launchForOneTick();
        assertNull(fragment(activity, PreloaderFragment.NAME));
    }

    /** Records the sections tracked and the data each was handed. */
    private static final class RecordingAnalytics extends Analytics {
        final List<String> sections = new ArrayList<>();
        final List<HashMap<String, Object>> data = new ArrayList<>();

        RecordingAnalytics(AppActivity activity) {
            super(activity);
        }

        @Override
        public void trackPageSection(String section, HashMap<String, Object> data) {
            // The real tracking runs first, and each map is copied so that it keeps the values it
            // had at that call.
            super.trackPageSection(section, data);
            sections.add(section);
            this.data.add(new HashMap<>(data));
        }
    }

    @Test
    public void thePagesTrackTheirSections() throws Exception {
        startServer(DATA);
        AppActivity activity = launch();
        RecordingAnalytics analytics = new RecordingAnalytics(activity);
        // Set through the activity's static field before home tracks, so the home section is entry
        // 0.
        AppActivity.analytics = analytics;
        runUntil(() -> fragment(activity, FeatureShowsFragment.NAME) != null);
        run(500);
        assertEquals("fxcanada : home", analytics.sections.get(0));
        assertEquals("homepage", analytics.data.get(0).get("pageType"));
        assertEquals("not-authenticated", analytics.data.get(0).get("authenticationStatus"));

        openMenu(activity);
        pickMenu(activity, "FAQ");
        assertEquals("fxcanada : faq", analytics.sections.get(1));
        assertEquals("selfserve", analytics.data.get(1).get("category"));
        // Going back returns to home each time, so indices 1 to 4 follow the order in which pages
        // are visited.
        activity.onBackPressed();
        run(500);

        ShowsTest.tapCurrentShow(activity);
        assertEquals("fxcanada : all shows", analytics.sections.get(2));
        assertEquals("harbour lights", analytics.data.get(2).get("contentName"));
        assertEquals("fxcanada : all shows : harbour lights", analytics.data.get(2).get("subSection"));
        activity.onBackPressed();
        run(500);

        // A title and a timestamp under the same id 102 give the history pager one entry to click.
        CustomPref.set(activity, "title_102", "Night Shift Kitchen");
        CustomPref.set(activity, "timestamp_102", "1");
        openMenu(activity);
        pickMenu(activity, "My History");
        assertEquals("fxcanada : history", analytics.sections.get(3));
        ViewPager pager = fragment(activity, HistoryFragment.NAME).getView().findViewById(R.id.viewPager);
        // Clicking the entry tracks the history section again, now with that entry's name in lower
        // case and the history page content type.
        pager.getChildAt(0).performClick();
        run(500);
        assertEquals("fxcanada : history", analytics.sections.get(4));
        assertEquals("night shift kitchen", analytics.data.get(4).get("contentName"));
        assertEquals("history page", analytics.data.get(4).get("contentType"));
        assertFalse(Analytics.visitInfo().isEmpty());
    }

    @Test
    public void rulesOfTheFeedLookupsAndTheAdKinds() {
        // The inline feed has a sized entry, one with an empty size list and one with no size. It
        // also has an unknown top-level key, which parsing must tolerate.
        FeedV1 feed = new FeedParserFactory(new AdLogger()).createFeedParserV1(ParserFactory.getJsonParser()).parse(
                "{\"settings\":{},\"sizes\":[{\"name\":\"banner\",\"ad_type\":\"standard\",\"size\":[320,50]},"
                        + "{\"name\":\"empty\",\"ad_type\":\"native\",\"size\":[]},{\"name\":\"none\",\"ad_type\":\"interstitial\"}],"
                        + "\"screens\":[{\"name\":\"launch\",\"ads\":[]}],\"unknown\":1}");
        assertEquals("launch", feed.getScreen("launch").getName());
        assertNull(feed.getScreen("home"));
        assertEquals(new AdSize(320, 50), feed.getSize("banner"));
        // An empty or absent size both read as 0 by 0, while an unknown name gives null.
        assertEquals(new AdSize(0, 0), feed.getSize("empty"));
        assertEquals(new AdSize(0, 0), feed.getSize("none"));
        assertNull(feed.getSize("other"));
        assertEquals("native", feed.getAdType("empty"));
        assertNull(feed.getAdType("other"));

        // The kind checks compare the text passed in with fixed kind names, not with the ad's own
        // type. So this standard ad still answers true to isNativeAd("native"), and null gives
        // false.
        Ad ad = new Ad(0, "/unit", "banner", "standard", 320, 50);
        assertTrue(ad.isStandardAd("standard"));
        assertTrue(ad.isNativeAd("native"));
        assertTrue(ad.isInterstitialAd("interstitial"));
        assertFalse(ad.isStandardAd("native"));
        assertFalse(ad.isInterstitialAd(null));
    }
}
