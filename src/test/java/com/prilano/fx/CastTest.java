/*
 * Checks the Cast integration: the options the cast framework receives, the header's cast button,
 * and how the app stores the playback position a connected receiver reports. A test connects a
 * CastSession whose remote media client is loaded with video 8005005 at a position. It then idles
 * the main looper and reads the position back from the activity's preferences under
 * POSITION8005005, and in one test also from the videos table. The timing checks rely on the
 * looper clock: a save is expected right after connecting and then every ten seconds until the
 * session ends.
 */
package com.prilano.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.ProgressBar;

import androidx.mediarouter.app.MediaRouteButton;

import com.brightcove.cast.DefaultExpandedControllerActivity;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.prilano.fx.header.HeaderFragment;
import com.prilano.fxlibrary.database.Database;
import com.prilano.fxlibrary.database.PropertyTableModel;
import com.prilano.fxlibrary.database.ShowTableModel;
import com.prilano.fxlibrary.database.VideoTable;
import com.prilano.fxlibrary.database.VideoTableModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CastTest extends AppTestSupport {

    /** Harbour Lights, season 2, episode 1: 1,325,000 ms long. */
    private JSONObject video;

    @Before
    public void start() throws Exception {
        startServer(DATA);
        // Element 4 of videos.json is passed as the cast media's custom data.
        video = new JSONArray(read("videos.json")).getJSONObject(4);
    }

    private static CastContext cast() {
        return CastContext.getSharedInstance(RuntimeEnvironment.getApplication());
    }

    /** A receiver connects and plays the media at the position. */
    private CastSession connect(JSONObject customData, long position) {
        // The media is loaded on the session's client before the session starts, so the position
        // already exists when the session manager reports the new session.
        CastSession session = new CastSession("receiver-1");
        session.getRemoteMediaClient().load(new MediaInfo("8005005", customData), position);
        cast().getSessionManager().startSession(session);
        return session;
    }

    private int saved(AppActivity activity) {
        // -1 means no position has been saved for this video.
        return activity.getSharedPreferences(AppActivity.NAME, 0).getInt("POSITION8005005", -1);
    }

    @Test
    public void theCastOptionsComeFromTheOptionsProviderAndTheHeaderHoldsTheCastButton() {
        AppActivity activity = launchToFeaturedShows();
        CastOptions options = cast().getCastOptions();
        assertEquals("CC1AD845", options.getReceiverApplicationId());
        assertEquals(DefaultExpandedControllerActivity.class.getName(), options.getCastMediaOptions().getExpandedControllerActivityClassName());
        assertEquals(DefaultExpandedControllerActivity.class.getName(), options.getCastMediaOptions().getNotificationOptions().getTargetActivityClassName());

        MediaRouteButton button = fragment(activity, HeaderFragment.NAME).getView().findViewById(R.id.media_route_button);
        // The button's route selector carries the cast category for the same receiver id.
        assertEquals(Arrays.asList("com.google.android.gms.cast.CATEGORY_CAST/CC1AD845"), button.getRouteSelector().getControlCategories());
    }

    @Test
    public void aCastSessionSavesTheProgressEveryTenSecondsUntilItEnds() {
        AppActivity activity = launchToFeaturedShows();
        CastSession session = connect(video, 300000);
        // The first save happens within 100 ms of connecting.
        run(100);
        assertEquals(300000, saved(activity));

        session.getRemoteMediaClient().seek(400000);
        run(5000);
        // Five seconds after the seek the old value remains, and the new one appears at ten
        // seconds, so saves follow a ten-second period.
        assertEquals(300000, saved(activity));
        run(5000);
        assertEquals(400000, saved(activity));

        ShowsTest.tapCurrentShow(activity);
        ProgressBar progress = ShowsTest.row(activity, 0).findViewById(R.id.progressBar);
        // The show row's progress bar reflects the saved position.
        assertEquals(400000, progress.getProgress());

        cast().getSessionManager().endSession();
        session.getRemoteMediaClient().seek(500000);
        run(20000);
        // After endSession, a seek plus 20 s of idling leaves 400000, so saving stops with the
        // session.
        assertEquals(400000, saved(activity));
    }

    @Test
    public void anActivityAlreadyConnectedAtStartSavesAtOnce() {
        connect(video, 123000);
        // The session is already connected here, and the launch alone triggers a save within 100
        // ms.
        AppActivity activity = launch();
        run(100);
        assertEquals(123000, saved(activity));
    }

    @Test
    public void rulesOfTheSavedPosition() throws Exception {
        AppActivity activity = launchToFeaturedShows();
        App app = (App) activity.getApplication();
        ShowTableModel show = ShowTableModel.Builder.create(101).title("Harbour Lights").build();
        // Stores a row for video 8005005 with a duration of 1,325,000 ms, so the table holds a
        // position to check.
        app.getDatabase().updateVideos(show, 2, new ArrayList<>(Arrays.asList(
                VideoTableModel.Builder.create(8005005, 101).referenceId("ref-5005").duration(1325000).build())));

        CastSession session = connect(video, 1300000);
        run(100);
        // 1,300,000 of 1,325,000 is about 98 %, over the 95 % limit, so both stores get 0.
        assertEquals("past 95 % the position starts over", 0, saved(activity));
        assertEquals(0, storedPosition(app));

        session.getRemoteMediaClient().seek(600000);
        run(10000);
        // 600000 is about 45 %, so it is kept, and one ten-second period saves it in both places.
        assertEquals(600000, saved(activity));
        assertEquals(600000, storedPosition(app));

        app.getDatabase().updateVideoModel("8005005", "101", 2000000, 1325000);
        // Asking to store 2,000,000 for a 1,325,000 ms video stores the duration instead.
        assertEquals("the database caps the position at the duration", 1325000, storedPosition(app));

        session.getRemoteMediaClient().load(new MediaInfo("8005005", null), 700000);
        run(10000);
        // Reloading with null custom data and idling one period leaves the previous 600000.
        assertEquals("without custom data nothing is saved", 600000, saved(activity));
    }

    @Test
    public void rulesOfTheStoredVideosAndProperties() throws Exception {
        Database database = ((App) RuntimeEnvironment.getApplication()).getDatabase();
        ShowTableModel show = ShowTableModel.Builder.create(101).build();
        database.updateVideos(show, 1, new ArrayList<>(Arrays.asList(VideoTableModel.Builder.create(8005004, 101).referenceId("ref-5004").build())));
        database.updateVideos(show, 1, new ArrayList<>(Arrays.asList(
                VideoTableModel.Builder.create(8005001, 101).referenceId("ref-5001").season("1").drm("widevine").build())));
        ArrayList<VideoTableModel> stored = database.getVideos(show, 1);
        // The second update for the same show and season leaves just one row, the newer one, and
        // its drm survives a toJson round trip.
        assertEquals(1, stored.size());
        assertEquals("widevine", new VideoTableModel(stored.get(0).toJson()).drm);

        PropertyTableModel properties = PropertyTableModel.readPropertiesFromJson(new JSONObject(read("config.json")));
        // The resource ids read from config.json survive a toBundle round trip in their listed
        // order.
        assertEquals(Arrays.asList("fxnowcanada", "fxxnowcanada", "fxxnowcanadaplus"), new PropertyTableModel(properties.toBundle()).resourceIds);
    }

    private static long storedPosition(App app) {
        try (Cursor cursor = app.getDatabase().getReadableDatabase().rawQuery(
                "SELECT " + VideoTable.POSITION + " FROM " + VideoTable.NAME + " WHERE " + VideoTable.BRIGHTCOVE_ID + " = ?", new String[] {"8005005"})) {
            // moveToFirst must succeed, so a row for the video has to exist.
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }
}
