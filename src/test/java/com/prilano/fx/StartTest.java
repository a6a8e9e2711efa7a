package com.prilano.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.prilano.fx.analytics.Analytics;
import com.prilano.fx.featureshows.FeatureShowsFragment;
import com.prilano.fx.header.HeaderFragment;
import com.prilano.fx.preloader.PreloaderFragment;
import com.prilano.library.network.OkHttp;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void startShowsTheHeaderThePreloaderThenTheFeaturedShows() throws Exception {
        startServer(DATA);
        AppActivity activity = launch();
        assertNotNull(fragment(activity, HeaderFragment.NAME));
        assertNotNull(fragment(activity, PreloaderFragment.NAME));

        // The preloader is checked once the featured shows exist, after 500 ms more of looper
        // time, so that its removal has time to run.
        runUntil(() -> fragment(activity, FeatureShowsFragment.NAME) != null);
        run(500);
        assertNull(fragment(activity, PreloaderFragment.NAME));
        List<String> titles = texts(activity.findViewById(R.id.content_container));
        assertEquals(Arrays.asList("Harbour Lights", "Night Shift Kitchen", "Northern Static"), titles);
        assertEquals("prilanofx", activity.getAdb().getRequestor_id());
    }

    @Test
    public void noNetworkShowsTheNetworkDownDialog() throws Exception {
        startServer(DATA);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shadowed connectivity manager report no connection
        // before the activity is created.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppActivity activity = launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Restart", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertNull(fragment(activity, PreloaderFragment.NAME));

        // Tapping Close is expected to finish the activity once the looper has run for 100 ms.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        run(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aKillSwitchAboveThisVersionShowsTheUpdateDialogAndNoShows() throws Exception {
        // Only the text "min_app_version": 2100 in config.json is rewritten to 2145, so the test
        // depends on that exact spacing in the data file.
        startServer(dataWith("config.json", read("config.json").replace("\"min_app_version\": 2100", "\"min_app_version\": 2145")));
        AppActivity activity = launch();
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Two more seconds of looper time show that, with the dialog up, the preloader stays and
        // no shows appear.
        run(2000);
        assertNull(fragment(activity, FeatureShowsFragment.NAME));
        assertNotNull(fragment(activity, PreloaderFragment.NAME));
    }

    @Test
    public void aFailedConfigRequestFinishesTheActivity() throws Exception {
        startServer(dataWith("config.json", null));
        AppActivity activity = launch();
        runUntil(activity::isFinishing);
        assertNull(fragment(activity, FeatureShowsFragment.NAME));
    }

    @Test
    public void aConfigThatFailsAfterThePreloaderFinishesTheActivityAndTracksNoPage() throws Exception {
        // A one-off server on a free loopback port replaces PortalServer here, so the server field
        // stays null and stopAll only clears the property.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            try {
                // The delay passes in real time on the server's thread, while runUntil keeps
                // idling the looper in 100 ms steps.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = "not json".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.start();
        try {
            System.setProperty(OkHttp.PORTAL_URL, "http://127.0.0.1:" + slow.getAddress().getPort());
            AppActivity activity = launch();
            List<String> sections = new ArrayList<>();
            // AppActivity.analytics is static, and it is replaced after launch so that every page
            // that is tracked from then on is recorded rather than sent.
            AppActivity.analytics = new Analytics(activity) {
                @Override
                public void trackPageSection(String section, HashMap<String, Object> data) {
                    sections.add(section);
                }
            };
            runUntil(activity::isFinishing);
            assertEquals(Collections.emptyList(), sections);
        } finally {
            // Stopped in finally so that the port is released even when an assertion fails.
            slow.stop(0);
        }
    }

    @Test
    public void turningThePhoneBeforeTheShowsAppearStillShowsThem() throws Exception {
        startServer(DATA);
        launch();
        // The lambdas call controller.get() instead of keeping the activity, because recreate()
        // puts a new instance behind the controller.
        runUntil(() -> controller.get().getAdb() != null);
        assertNotNull(fragment(controller.get(), PreloaderFragment.NAME));
        controller.recreate();
        runUntil(() -> fragment(controller.get(), FeatureShowsFragment.NAME) != null);
    }

    @Test
    public void aConfigWithoutItsAdobeSectionStillShowsTheShows() throws Exception {
        JSONObject config = new JSONObject(read("config.json"));
        config.remove("adobe");
        startServer(dataWith("config.json", config.toString()));
        // If the featured shows never appear, launchToFeaturedShows fails through runUntil's
        // 30-second limit.
        launchToFeaturedShows();
    }
}
