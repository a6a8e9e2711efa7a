/*
 * Robolectric tests of playing a video. Setup signs in with the first provider and each test
 * grants entitlements with entitle(). A tap on a row's play button opens a concurrency session and
 * starts VideoActivity, and the tests check the intent extras, the history preferences written,
 * the session state kept by the test server, and the heartbeat and close calls. Some tests point
 * OkHttp.PORTAL_URL at concurrencyService, a loopback socket server that records each request line
 * and answers with a chosen status. catalogErrorOf starts VideoActivity straight from video JSON
 * to check the catalog error dialogs.
 */
package com.prilano.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.brightcove.player.edge.CatalogAccess;
import com.brightcove.player.view.BrightcoveVideoView;
import com.prilano.fx.auth.SubscribeFragment;
import com.prilano.fx.featureshows.FeatureShowsFragment;
import com.prilano.fx.model.CustomPref;
import com.prilano.fx.video.VideoActivity;
import com.prilano.library.network.OkHttp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTestSupport {

    /**
     * Account id expected after signIn(activity, 0), both in the intent extras and in the session
     * paths.
     */
    private static final String USER = "user-northcable";

    private AppActivity activity;

    @Before
    public void start() throws Exception {
        startServer(DATA);
        activity = launchToFeaturedShows();
        // Index 0 signs in with the provider the intents report as "northcable".
        AuthTest.signIn(activity, 0);
    }

    /**
     * Opens the show on the given featured page, then taps the play button of that row. The row
     * helper scrolls it into view first.
     */
    private void tapPlay(int page, int row) {
        openShow(page);
        ShowsTest.row(activity, row).findViewById(R.id.play).performClick();
    }

    private void openShow(int page) {
        ((ViewPager) fragment(activity, FeatureShowsFragment.NAME).getView()).setCurrentItem(page, false);
        run(300);
        ShowsTest.tapCurrentShow(activity);
    }

    private Intent startedVideo() {
        // The video is started only after the session call returns, so the test waits before
        // taking the intent off the queue.
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void anEntitledPlayOpensASessionPlaysTheVideoAndEndsTheSessionAfter() {
        // Grants only the basic tier, which is enough for row 0 of page 0.
        entitle("fxnowcanada");
        long before = System.currentTimeMillis();
        tapPlay(0, 0);
        Intent intent = startedVideo();

        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("8005005", intent.getStringExtra("VIDEO_ID"));
        assertEquals("101", intent.getStringExtra("showID"));
        assertEquals("northcable", intent.getStringExtra("providerName"));
        assertEquals(USER, intent.getStringExtra("accountId"));
        String session = intent.getStringExtra("sessionId");
        // The server holds the new session id with a count of 0 until a heartbeat arrives.
        assertEquals(Integer.valueOf(0), server.sessions("northcable", USER).get(session));
        // Starting playback writes the history entry for show 101: title, image, and a timestamp
        // no earlier than the tap.
        assertEquals("Harbour Lights", CustomPref.get(activity, "title_101"));
        assertEquals("https://www.videoportal.example/images/harbour-lights-portrait.png", CustomPref.get(activity, "image_101"));
        assertTrue(Long.parseLong(CustomPref.get(activity, "timestamp_101")) >= before);

        // VideoActivity is built from the same intent the app started, as the system would.
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        BrightcoveVideoView view = video.get().findViewById(R.id.video_view);
        assertTrue(view.isPlaying());
        assertEquals("8005005", view.getCurrentVideo().getId());

        // 40 seconds of scheduler time lets at least one heartbeat fire. The session's count then
        // reaches 1 or more.
        run(40000);
        runUntil(() -> server.sessions("northcable", USER).getOrDefault(session, 0) >= 1);

        // Leaving and destroying the video ends the session, so the server drops its id.
        video.get().onBackPressed();
        video.pause().stop().destroy();
        runUntil(() -> !server.sessions("northcable", USER).containsKey(session));
    }

    @Test
    public void thePlusTierNeedsThePlusEntitlement() {
        // Row 2 of page 1 is on the plus tier. With only the base entitlement, the subscribe
        // screen opens and no video starts.
        entitle("fxxnowcanada");
        tapPlay(1, 2);
        run(500);
        assertNotNull(fragment(activity, SubscribeFragment.NAME));
        assertNull(shadowOf(activity).peekNextStartedActivity());

        activity.onBackPressed();
        run(500);
        // Adding the plus entitlement and tapping the same row again starts video 8005019.
        entitle("fxxnowcanada", "fxxnowcanadaplus");
        ShowsTest.row(activity, 2).findViewById(R.id.play).performClick();
        assertEquals("8005019", startedVideo().getStringExtra("VIDEO_ID"));
    }

    @Test
    public void aRefusedSessionShowsTheSessionLimitDialog() throws Exception {
        // Two sessions for the same account are opened through the app's own client before the
        // tap, so the server refuses the session the tap requests.
        for (int i = 0; i < 2; i++) {
            OkHttp.getOkHttpClient().newCall(new Request.Builder().url("https://streams.adobeprimetime.com/v2/sessions/northcable/" + USER)
                    .post(RequestBody.create(MediaType.parse("text/plain"), "")).build()).execute().close();
        }
        entitle("fxnowcanada");
        tapPlay(0, 0);
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's own okay button dismisses it, and no video has been started.
        dialog.findViewById(R.id.tvOkayBtn).performClick();
        run(300);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    /**
     * Starts VideoActivity with the raw video JSON, takes the dialog it shows, and presses the
     * neutral button. It checks that this finishes the activity and returns the dialog's message.
     */
    private String catalogErrorOf(String videoJson, String videoId) {
        Intent intent = new Intent().putExtra("VIDEO_ID", videoId).putExtra("videoJson", videoJson);
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        run(300);
        assertTrue(video.get().isFinishing());
        return message;
    }

    @Test
    public void catalogErrorsShowTheirDialogsAndOkClosesTheVideo() throws Exception {
        JSONArray videos = new JSONArray(read("videos.json"));
        // Marks video 8005001 as geo-restricted, which yields the region message.
        CatalogAccess.restrict("8005001", "CLIENT_GEO");
        assertEquals("This video is not available in your region.", catalogErrorOf(videos.getJSONObject(0).toString(), "8005001"));

        // Changing the account number inside the JSON gives a video the catalog cannot resolve.
        // This yields the generic try-later message.
        String unknownAccount = videos.getJSONObject(1).toString().replace("1000000001", "2999999999");
        assertEquals("This video can't be played right now. Please try again later.", catalogErrorOf(unknownAccount, "8005002"));
    }

    /**
     * Every server socket opened by concurrencyService is closed in closeSockets, which also ends
     * its thread.
     */
    private final List<ServerSocket> sockets = new ArrayList<>();

    /**
     * Points the app at a concurrency service on this machine that answers each request
     * ("METHOD path") with the status and header lines the answer gives and a short body; answers
     * the requests.
     */
    private List<String> concurrencyService(Function<String, String> answer) throws IOException {
        // Synchronized because the server thread appends while the test thread reads the list.
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port. The socket binds to loopback only, with a
        // backlog of 50.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        sockets.add(socket);
        Thread thread = new Thread(() -> {
            // Connections are served one at a time. Each answer says Connection: close and the
            // socket closes after it, so every request arrives on a new connection.
            while (true) {
                try (Socket client = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                    // The request line has the form "METHOD path HTTP/1.1".
                    String request = in.readLine();
                    // Headers are read up to the blank line that ends them; the body is never
                    // read.
                    while (!in.readLine().isEmpty()) {
                        // The request's headers; its body is empty.
                    }
                    // Cutting at the last space drops the protocol, so "POST /a/b HTTP/1.1"
                    // becomes "POST /a/b".
                    request = request.substring(0, request.lastIndexOf(' '));
                    requests.add(request);
                    // The answer supplies the status and may add header lines after a CRLF, as in
                    // "202 Accepted\r\nlocation: s1". The body is always the two bytes "{}",
                    // matching Content-Length: 2.
                    client.getOutputStream().write(("HTTP/1.1 " + answer.apply(request) + "\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}").getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    return;
                }
            }
        });
        // A daemon thread cannot keep the JVM alive after the tests end.
        thread.setDaemon(true);
        thread.start();
        // From here on the app sends its session calls to this local server.
        System.setProperty(OkHttp.PORTAL_URL, "http://127.0.0.1:" + socket.getLocalPort());
        return requests;
    }

    @After
    public void closeSockets() throws IOException {
        for (ServerSocket socket : sockets) {
            socket.close();
        }
    }

    @Test
    public void aSessionCreatedWithoutAnIdGetsNoHeartbeat() throws Exception {
        entitle("fxnowcanada");
        openShow(0);
        // Installed after the show is open, so only calls made from the play tap on are routed
        // here. Every answer is 202 with no location header.
        List<String> requests = concurrencyService(request -> "202 Accepted");
        ShowsTest.row(activity, 0).findViewById(R.id.play).performClick();
        // Without a location header the session id is empty.
        assertEquals("", startedVideo().getStringExtra("sessionId"));
        // 90 seconds of scheduler time would cover any heartbeat. The real 300 ms sleep gives the
        // server thread time to record a late request, and only the creating POST is expected.
        run(90000);
        Thread.sleep(300);
        assertEquals(Arrays.asList("POST /v2/sessions/northcable/" + USER), requests);
    }

    @Test
    public void aSessionNamedInALowerCaseHeaderBeatsUntilItsVideoClosesAndLeavesNoConnectionOpen() throws Exception {
        entitle("fxnowcanada");
        openShow(0);
        String path = "/v2/sessions/northcable/" + USER;
        // The creating POST gets a lower-case location header naming session s1; every other
        // request gets 200.
        List<String> requests = concurrencyService(request -> request.equals("POST " + path) ? "202 Accepted\r\nlocation: s1" : "200 OK");
        ShowsTest.row(activity, 0).findViewById(R.id.play).performClick();
        Intent intent = startedVideo();
        assertEquals("s1", intent.getStringExtra("sessionId"));

        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        // The 40 seconds yield one heartbeat, a POST to the session path, which makes the second
        // request.
        run(40000);
        runUntil(() -> requests.size() == 2);
        video.get().onBackPressed();
        video.pause().stop().destroy();
        // Closing the video sends a DELETE for s1 as the third request. The long run afterwards
        // confirms no further heartbeat follows it.
        runUntil(() -> requests.size() == 3);
        run(90000);
        Thread.sleep(300);
        assertEquals(Arrays.asList("POST " + path, "POST " + path + "/s1", "DELETE " + path + "/s1"), requests);
        ConnectionPool pool = OkHttp.getOkHttpClient().connectionPool();
        // Every pooled connection is idle, so no response body was left unconsumed.
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());
    }

    @Test
    public void aSessionThatCannotBeOpenedSaysSoAndPlaysNothing() throws Exception {
        entitle("fxnowcanada");
        openShow(0);
        // A server error on session creation shows the try-later toast instead of starting a
        // video.
        concurrencyService(request -> "500 Internal Server Error");
        ShowsTest.row(activity, 0).findViewById(R.id.play).performClick();
        runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This video can't be played right now. Please try again later.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Binding and then closing a socket yields a port with nothing listening, so the
        // connection is refused. The same toast results.
        ServerSocket closed = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty(OkHttp.PORTAL_URL, "http://127.0.0.1:" + closed.getLocalPort());
        ShowsTest.row(activity, 0).findViewById(R.id.play).performClick();
        runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This video can't be played right now. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
