/*
 * Robolectric tests of the featured shows pager and the show screen. It covers the header and rows
 * for the latest season, expanding rows, the season and clips picker, the saved playback position,
 * the sponsor image, and rules of the show model and formatting helpers. tapCurrentShow and row
 * are static, so other test classes use them to open a show and reach a row. Row lookups scroll
 * the ListView first, since only rows in view exist as children.
 */
package com.prilano.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilano.fx.featureshows.FeatureShowsFragment;
import com.prilano.fx.featureshows.FeatureShowsFragmentViewInfo;
import com.prilano.fx.featureshows.ShowsFragmentClickEvent;
import com.prilano.fx.featureshows.TopCropImageView;
import com.prilano.fx.model.ShowModel;
import com.prilano.fx.model.ShowUpdateEvent;
import com.prilano.fx.model.VideoModelJava;
import com.prilano.fx.show.SeasonSelectionFragment;
import com.prilano.fx.show.ShowFragment;
import com.prilano.library.util.Times;
import com.prilano.library.view.ExpandableLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowsTest extends AppTestSupport {

    private AppActivity activity;

    @Before
    public void start() throws Exception {
        startServer(DATA);
        activity = launchToFeaturedShows();
    }

    /** Taps the show on the current page of the featured pager, then runs until the show screen or a toast. */
    static void tapCurrentShow(AppActivity activity) {
        ViewPager pager = (ViewPager) fragment(activity, FeatureShowsFragment.NAME).getView();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View cell = pager.getChildAt(i);
            if (((FeatureShowsFragmentViewInfo) cell.getTag()).index == pager.getCurrentItem()) {
                cell.performClick();
            }
        }
        runUntil(() -> fragment(activity, ShowFragment.NAME) != null || ShadowToast.getLatestToast() != null);
        run(500);
    }

    private ListView list() {
        return ((ShowFragment) fragment(activity, ShowFragment.NAME)).getListView();
    }

    /** The number of rows of the show screen, its header and footer left out. */
    private int rowCount() {
        ListView list = list();
        // The adapter count includes the header and footer views, so they are subtracted. If there
        // is no adapter yet, the count is 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private ExpandableLayout row(int index) {
        return row(activity, index);
    }

    /** Scrolls the row of the show screen into view and answers it. */
    static ExpandableLayout row(AppActivity activity, int index) {
        ListView list = ((ShowFragment) fragment(activity, ShowFragment.NAME)).getListView();
        // Adapter positions count the header views. Example: index 2 with one header is position
        // 3, and if row 3 is the first visible one, it is child 0.
        int position = index + list.getHeaderViewsCount();
        list.setSelection(position);
        run(200);
        return (ExpandableLayout) list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private View header() {
        list().setSelection(0);
        run(200);
        // Selecting position 0 scrolls the header into view as child 0.
        return list().getChildAt(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingTheCurrentShowOpensItsLatestSeasonAndBackReturnsToThePager() {
        tapCurrentShow(activity);

        View header = header();
        assertEquals("Harbour Lights", text(header, R.id.title));
        // Air time and the latest season come from the show; SEASON 2 is chosen because the show
        // opens on its latest season.
        assertEquals("Tuesday 10:00 PM ET", text(header, R.id.airTime));
        assertEquals("SEASON 2", text(header, R.id.seasons));
        assertEquals(View.VISIBLE, header.findViewById(R.id.icon).getVisibility());

        assertEquals(3, rowCount());
        ExpandableLayout first = row(0);
        assertEquals("The Crossing 2", text(first, R.id.title));
        assertEquals("Episode 1", text(first, R.id.seasonEpisode));
        // Durations under an hour read mm:ss, as 22:05; longer ones read hh:mm:ss, as 01:02:05 for
        // row 2.
        assertEquals("22:05", text(first, R.id.duration));
        assertEquals("Aired March 7 2024", text(first, R.id.aired));
        // No one is signed in during this test, so the row shows the sign-in prompt.
        assertEquals("Sign in with your TV provider to watch", text(first, R.id.until));
        assertEquals("01:02:05", text(row(2), R.id.duration));
        // While a show is open the icon shows the menu-to-back animation, and closing the show
        // plays back-to-menu.
        assertEquals(R.drawable.header_fragment_menu_to_back_animation, menuIconResource(activity));

        activity.onBackPressed();
        run(500);
        assertNull(fragment(activity, ShowFragment.NAME));
        assertNotNull(fragment(activity, FeatureShowsFragment.NAME));
        assertEquals(R.drawable.header_fragment_back_to_menu_animation, menuIconResource(activity));
    }

    @Test
    public void theHeaderBackButtonClosesTheShow() {
        tapCurrentShow(activity);
        menuIcon(activity).performClick();
        run(500);
        assertNull(fragment(activity, ShowFragment.NAME));
    }

    @Test
    public void theSavedPositionFillsTheProgressBar() {
        // The saved position is stored under "POSITION" plus the video id, in milliseconds. The
        // bar's max is the video's length: 22:05 is 1325 s, or 1325000 ms. So 662000 fills about
        // half of it.
        activity.getSharedPreferences(AppActivity.NAME, 0).edit().putInt("POSITION8005005", 662000).commit();
        tapCurrentShow(activity);
        ProgressBar bar = row(0).findViewById(R.id.progressBar);
        assertEquals(1325000, bar.getMax());
        assertEquals(662000, bar.getProgress());
    }

    @Test
    public void aSeasonWithNoVideosShowsATosatAndNoShowScreen() {
        ViewPager pager = (ViewPager) fragment(activity, FeatureShowsFragment.NAME).getView();
        // Page 2 is a show whose season has no videos.
        pager.setCurrentItem(2, false);
        run(300);
        tapCurrentShow(activity);
        assertEquals("No Shows Available", ShadowToast.getTextOfLatestToast());
        assertNull(fragment(activity, ShowFragment.NAME));
    }

    @Test
    public void tappingARowExpandsItAndCollapsesTheOtherOpenRow() {
        tapCurrentShow(activity);
        ExpandableLayout first = row(0);
        // Clicking the top part of a row expands it and shows its bottom part with the
        // description.
        first.findViewById(R.id.expandableLayout_topView).performClick();
        run(500);
        assertTrue(first.isExpanded());
        assertEquals(View.VISIBLE, first.findViewById(R.id.expandableLayout_bottomView).getVisibility());
        assertEquals("Season 2, episode 1 of Harbour Lights.", text(first, R.id.description));

        // Expanding row 1 collapses row 0, so at most one row is open.
        row(1).findViewById(R.id.expandableLayout_topView).performClick();
        run(500);
        assertFalse(row(0).isExpanded());
        assertTrue(row(1).isExpanded());

        // A second click on an open row collapses it and hides its bottom part again.
        row(1).findViewById(R.id.expandableLayout_topView).performClick();
        run(500);
        assertFalse(row(1).isExpanded());
        assertEquals(View.GONE, row(1).findViewById(R.id.expandableLayout_bottomView).getVisibility());
    }

    private List<String> seasonTitles() {
        RecyclerView seasons = fragment(activity, SeasonSelectionFragment.NAME).getView().findViewById(R.id.seasons_rv);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < seasons.getChildCount(); i++) {
            View row = seasons.getChildAt(i);
            // A visible check mark is written as " *" to mark the season now shown.
            titles.add(text(row, R.id.season_title) + (row.findViewById(R.id.season_checked).getVisibility() == View.VISIBLE ? " *" : ""));
        }
        return titles;
    }

    @Test
    public void theSeasonPickerListsTheSeasonsAndClipsAndOpensThePickedOne() {
        tapCurrentShow(activity);
        header().findViewById(R.id.seasons).performClick();
        run(500);
        // Seasons are listed in ascending order with the current one checked. Clips come last as a
        // separate EXTRA CLIPS entry.
        assertEquals(Arrays.asList("SEASON 1", "SEASON 2 *", "EXTRA CLIPS"), seasonTitles());

        RecyclerView seasons = fragment(activity, SeasonSelectionFragment.NAME).getView().findViewById(R.id.seasons_rv);
        seasons.getChildAt(0).performClick();
        // Picking a season closes the picker and reloads the rows asynchronously. The wait covers
        // all three changes before the header is read.
        runUntil(() -> fragment(activity, SeasonSelectionFragment.NAME) == null && rowCount() == 3
                && text(row(0), R.id.title).equals("The Crossing"));
        assertEquals("SEASON 1", text(header(), R.id.seasons));

        header().findViewById(R.id.seasonsDropdown).performClick();
        run(500);
        assertEquals(Arrays.asList("SEASON 1 *", "SEASON 2", "EXTRA CLIPS"), seasonTitles());
        ((RecyclerView) fragment(activity, SeasonSelectionFragment.NAME).getView().findViewById(R.id.seasons_rv)).getChildAt(2).performClick();
        runUntil(() -> rowCount() == 1);
        assertEquals("EXTRA CLIPS", text(header(), R.id.seasons));
        assertEquals("Behind the scenes: season 1", text(row(0), R.id.title));
    }

    @Test
    public void theSeasonPickerClosesWithNoChange() {
        tapCurrentShow(activity);
        header().findViewById(R.id.seasons).performClick();
        run(500);
        // The close button and the area above the list both dismiss the picker; the next block
        // checks that neither changes the season.
        fragment(activity, SeasonSelectionFragment.NAME).getView().findViewById(R.id.seasons_close).performClick();
        run(500);
        assertNull(fragment(activity, SeasonSelectionFragment.NAME));

        header().findViewById(R.id.seasons).performClick();
        run(500);
        fragment(activity, SeasonSelectionFragment.NAME).getView().findViewById(R.id.seasons_container_top).performClick();
        run(500);
        assertNull(fragment(activity, SeasonSelectionFragment.NAME));
        assertEquals("SEASON 2", text(header(), R.id.seasons));
        assertEquals("The Crossing 2", text(row(0), R.id.title));
    }

    @Test
    public void aSeasonListsOnlyItsEpisodesAndARowReboundToAnotherKeepsNothingOfTheFirst() throws Exception {
        // Episodes of both seasons at hand, with one of season 1 that has no number and no images.
        JSONArray videos = new JSONArray(read("videos.json"));
        // The show held by the view model is changed in place, keeping only show 101's items whose
        // mediatype is "episode".
        ShowModel show = ShowModel.getShow(activity.getApp().getViewModel().getShows(), 101);
        show.listofepisodes = new ArrayList<>();
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getInt("show_id") == 101 && videos.getJSONObject(i).getString("mediatype").equals("episode")) {
                show.listofepisodes.add(new VideoModelJava(videos.getJSONObject(i)));
            }
        }
        // Copies the first video with title Bonus and an empty episode number, then removes its
        // images.
        JSONObject bare = new JSONObject(videos.getJSONObject(0).toString()).put("title", "Bonus").put("episode", "");
        bare.remove("images");
        show.listofepisodes.add(new VideoModelJava(bare));

        // Posting the update for season 1 redraws the list with four rows, Bonus last.
        activity.getApp().getEventBus().post(new ShowUpdateEvent(null, show, 1));
        run(500);
        assertEquals(4, rowCount());
        assertEquals("The Crossing", text(row(0), R.id.title));
        assertEquals("Bonus", text(row(3), R.id.title));

        ExpandableLayout first = row(0);
        first.findViewById(R.id.expandableLayout_topView).performClick();
        ImageView screenshot = first.findViewById(R.id.screenshot);
        // The test waits until the first row's screenshot has loaded as a bitmap before the row is
        // reused.
        runUntil(() -> screenshot.getDrawable() instanceof BitmapDrawable);

        // Passing the first row as convertView rebinds it to Bonus, at adapter position headers +
        // 3. The reused row must then hide the episode label and drop the earlier bitmap.
        list().getAdapter().getView(list().getHeaderViewsCount() + 3, first, list());
        run(300);
        assertEquals("Bonus", text(first, R.id.title));
        assertEquals(View.GONE, first.findViewById(R.id.seasonEpisode).getVisibility());
        assertFalse(screenshot.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aShowWithASponsorShowsItInTheHeaderWhileOpen() {
        // The sponsor image sits in the activity header, not in the show screen, and stays
        // invisible until a show with a sponsor opens. Its tag holds the sponsor link.
        ImageView sponsor = activity.findViewById(R.id.provider);
        assertEquals(View.INVISIBLE, sponsor.getVisibility());
        ViewPager pager = (ViewPager) fragment(activity, FeatureShowsFragment.NAME).getView();
        pager.setCurrentItem(1, false);
        run(300);
        tapCurrentShow(activity);
        assertEquals(View.VISIBLE, sponsor.getVisibility());
        assertEquals("https://sponsor.videoportal.example/kitchen", sponsor.getTag());

        activity.onBackPressed();
        // After back, the sponsor is hidden again and its tag cleared.
        run(1000);
        assertEquals(View.INVISIBLE, sponsor.getVisibility());
        assertNull(sponsor.getTag());
    }

    @Test
    public void rulesOfSeasonsEpisodesClipsAndTexts() throws Exception {
        // The seasons come unordered as [1, 4, 2], and latestSeason is the largest, 4. An event
        // built with no index, or with index 0, takes the latest season, while index 1 yields
        // season 1.
        ShowModel show = new ShowModel(new JSONObject("{\"id\":101,\"seasons\":[1,4,2]}"));
        assertEquals(4, show.latestSeason);
        assertEquals(4, new ShowsFragmentClickEvent(show).season);
        assertEquals(4, new ShowsFragmentClickEvent(show, 0).season);
        assertEquals(1, new ShowsFragmentClickEvent(show, 1).season);

        // The same season is split by media type: three items typed episode and one typed clip.
        List<VideoModelJava> episodes = show.getEpisodesForSeason(1, "episode");
        List<VideoModelJava> clips = show.getEpisodesForSeason(1, "clip");
        assertEquals(3, episodes.size());
        assertEquals("episode", episodes.get(0).media_type);
        assertEquals(1, clips.size());
        assertEquals("clip", clips.get(0).media_type);

        // The date is reformatted from yyyy-MM-dd to "MMMM d yyyy". Text that does not parse, and
        // empty text, give "".
        assertEquals("January 5 2025", Times.formattedDateTimeStringFrom(Locale.ENGLISH, "2025-01-05", "yyyy-MM-dd", "MMMM d yyyy"));
        assertEquals("", Times.formattedDateTimeStringFrom(Locale.ENGLISH, "not a date", "yyyy-MM-dd", "MMMM d yyyy"));
        assertEquals("", Times.formattedDateTimeStringFrom(Locale.ENGLISH, "", "yyyy-MM-dd", "MMMM d yyyy"));

        // A 100x50 bitmap in a 300x200 view is scaled by view width over intrinsic width, 300/100
        // = 3 when the intrinsic width is 100. Dividing by getIntrinsicWidth keeps the check
        // independent of screen density.
        TopCropImageView art = new TopCropImageView(activity);
        BitmapDrawable image = new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        art.setImageDrawable(image);
        art.layout(0, 0, 300, 200);
        float[] matrix = new float[9];
        art.getImageMatrix().getValues(matrix);
        assertEquals(300f / image.getIntrinsicWidth(), matrix[Matrix.MSCALE_X], 0.001f);

        // The title is trimmed of its trailing space, next_airing is kept as a JSON string, and a
        // null tag becomes "".
        ShowModel annulled = new ShowModel(new JSONObject("{\"title\":\"The Annulled \",\"next_airing\":{\"toronto\":\"Mon\",\"vancouver\":null},\"tag\":null}"));
        assertEquals("The Annulled", annulled.name);
        assertEquals("Mon", new JSONObject(annulled.next_airing).optString("toronto"));
        assertEquals("", annulled.tag);
    }
}
