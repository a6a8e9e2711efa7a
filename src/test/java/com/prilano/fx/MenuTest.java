/*
 * Robolectric tests of the side menu. Each test starts the test data server, launches to the
 * featured shows screen, opens the menu and picks an entry by its label, then checks which
 * fragment or started intent results and which animation the header icon shows. The history tests
 * seed CustomPref keys per show id (title_, image_, timestamp_), either before the history screen
 * opens or while it is open. They then read the pager cells through their
 * FeatureShowsFragmentViewInfo tags. The last test restarts the activity against a config without
 * its settings array to check the fallback pages.
 */
package com.prilano.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prilano.fx.auth.AuthenticationManager;
import com.prilano.fx.featureshows.FeatureShowsFragment;
import com.prilano.fx.featureshows.FeatureShowsFragmentViewInfo;
import com.prilano.fx.history.HistoryFragment;
import com.prilano.fx.menu.MenuFragment;
import com.prilano.fx.model.CustomPref;
import com.prilano.fx.model.SettingsJava;
import com.prilano.fx.show.ShowFragment;
import com.prilano.fx.web.WebFragment;
import com.prilano.library.view.ExtendedWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTestSupport {

    /**
     * Reassigned in rulesOfTheHistoryOrderAndThePageFallbacks when the activity is relaunched, so
     * every helper reads this field rather than keeping its own copy.
     */
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // The server has to be running before the launch, because the featured shows and menu data
        // are loaded from DATA during launchToFeaturedShows.
        startServer(DATA);
        activity = launchToFeaturedShows();
    }

    @Test
    public void theMenuIconOpensAndClosesTheMenu() {
        openMenu(activity);
        assertNotNull(fragment(activity, MenuFragment.NAME));
        assertEquals(R.drawable.header_fragment_menu_to_close_animation, menuIconResource(activity));
        // As menuEntries reports them, a trailing " *" marks the screen now shown. Here that is
        // Featured, and it moves to "My History" once history is picked.
        assertEquals(Arrays.asList("Featured *", "My History", "Login", "How to Order", "FAQ", "Privacy Policy",
                "Political Ads Registry", "Feedback", "Prilano Video", "Prilano Sports", "Prilano News"), menuEntries(activity));

        // A second tap on the same icon closes the menu. run(500) lets the closing transaction and
        // icon animation finish before the fragment is looked up.
        menuIcon(activity).performClick();
        run(500);
        assertNull(fragment(activity, MenuFragment.NAME));
        assertEquals(R.drawable.header_fragment_close_to_menu_animation, menuIconResource(activity));
    }

    @Test
    public void theFooterShowsTheVersionAndTheRightsOfThisYear() {
        openMenu(activity);
        // Only the rows in view are children of a ListView, so the list is scrolled to its last
        // position to lay out the footer. The footer is then the last child.
        menuList(activity).setSelection(menuList(activity).getCount() - 1);
        run(300);
        View footer = menuList(activity).getChildAt(menuList(activity).getChildCount() - 1);
        assertEquals("2.7", ((TextView) footer.findViewById(R.id.version)).getText().toString());
        // The year is read at run time, so the expected rights line changes with the calendar just
        // as the footer does.
        assertEquals("© " + Calendar.getInstance().get(Calendar.YEAR) + " Prilano Media. All rights reserved.",
                ((TextView) footer.findViewById(R.id.rights)).getText().toString());

        // Running the authentication check again refreshes the menu, and the footer count must
        // stay at 1 rather than a second footer being added.
        AuthenticationManager.getInstance().checkAuthentication();
        run(300);
        assertEquals(1, menuList(activity).getFooterViewsCount());
    }

    @Test
    public void featuredClosesTheShowAndShowsThePager() {
        ShowsTest.tapCurrentShow(activity);
        assertNotNull(fragment(activity, ShowFragment.NAME));
        menuIcon(activity).performClick();
        run(500);
        openMenu(activity);
        pickMenu(activity, "Featured");
        assertNull(fragment(activity, MenuFragment.NAME));
        assertNull(fragment(activity, ShowFragment.NAME));
        assertNotNull(fragment(activity, FeatureShowsFragment.NAME));
        assertEquals(R.drawable.header_fragment_close_to_menu_animation, menuIconResource(activity));
    }

    /**
     * Valid only while HistoryFragment is attached; otherwise fragment() yields nothing and
     * getView fails.
     */
    private ViewPager historyPager() {
        return fragment(activity, HistoryFragment.NAME).getView().findViewById(R.id.viewPager);
    }

    @Test
    public void myHistoryPagesTheWatchedShowsNewestFirstAndOpensTheCurrentOne() {
        // Two entries: 101 with timestamp 1000 and 102 with timestamp 2000. The larger timestamp
        // is the newer entry, so 102 is expected on page 0.
        CustomPref.set(activity, "title_101", "Harbour Lights");
        CustomPref.set(activity, "image_101", "https://www.videoportal.example/images/harbour-lights-portrait.png");
        CustomPref.set(activity, "timestamp_101", "1000");
        CustomPref.set(activity, "title_102", "Night Shift Kitchen");
        CustomPref.set(activity, "image_102", "https://www.videoportal.example/images/night-shift-kitchen-portrait.png");
        CustomPref.set(activity, "timestamp_102", "2000");
        openMenu(activity);
        pickMenu(activity, "My History");
        assertNotNull(fragment(activity, HistoryFragment.NAME));

        ViewPager pager = historyPager();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        List<String> titles = new ArrayList<>();
        View current = null;
        // A ViewPager keeps the current page and its neighbours as children, in no guaranteed page
        // order. The loop therefore keys each cell on the index in its tag and keeps the cell of
        // the current page for the tap below.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View cell = pager.getChildAt(i);
            FeatureShowsFragmentViewInfo info = (FeatureShowsFragmentViewInfo) cell.getTag();
            titles.add(info.index + ":" + info.title.getText());
            if (info.index == pager.getCurrentItem()) {
                current = cell;
            }
        }
        // Natural order of the "index:title" strings puts page 0 first. Page 0 is Night Shift
        // Kitchen (timestamp 2000), ahead of Harbour Lights (1000).
        titles.sort(null);
        assertEquals(Arrays.asList("0:Night Shift Kitchen", "1:Harbour Lights"), titles);

        openMenu(activity);
        assertEquals(Arrays.asList("Featured", "My History *"), menuEntries(activity).subList(0, 2));
        menuIcon(activity).performClick();
        run(500);

        // current was captured while page 0 was shown, so this opens the newest entry, Night Shift
        // Kitchen.
        current.performClick();
        // The show screen appears asynchronously. The test waits for the fragment, then gives its
        // list 500 ms to lay out before reading the first row.
        runUntil(() -> fragment(activity, ShowFragment.NAME) != null);
        run(500);
        TextView title = ((ShowFragment) fragment(activity, ShowFragment.NAME)).getListView().getChildAt(0).findViewById(R.id.title);
        assertEquals("Night Shift Kitchen", title.getText().toString());
    }

    /** Taps the history page at the index once the pager has moved to it. */
    private void tapHistoryPage(int index) {
        // setCurrentItem without smooth scrolling moves straight to the page, and run(300) lets
        // the pager lay out its children. Only the child whose tag index matches is clicked; with
        // no match, nothing is tapped.
        ViewPager pager = historyPager();
        pager.setCurrentItem(index, false);
        run(300);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((FeatureShowsFragmentViewInfo) pager.getChildAt(i).getTag()).index == index) {
                pager.getChildAt(i).performClick();
            }
        }
        run(500);
    }

    @Test
    public void myHistoryPagesEveryEntrySavedWhileItIsOpen() {
        // Only entry 102 exists when the history screen opens, so its first page is 102. The three
        // entries set after pickMenu are not seen until the screen reloads.
        CustomPref.set(activity, "title_102", "Night Shift Kitchen");
        CustomPref.set(activity, "timestamp_102", "3000");
        openMenu(activity);
        pickMenu(activity, "My History");
        // Id 999 has the newest timestamp (4000) and is titled as a show not in the listing. After
        // the reload the order is 999 (4000), 102 (3000), 103 (2000), 101 (1000).
        CustomPref.set(activity, "title_999", "A Show No Longer Listed");
        CustomPref.set(activity, "timestamp_999", "4000");
        CustomPref.set(activity, "title_103", "Northern Static");
        CustomPref.set(activity, "timestamp_103", "2000");
        CustomPref.set(activity, "title_101", "Harbour Lights");
        CustomPref.set(activity, "timestamp_101", "1000");
        // This taps page 0 of the list built at opening, which is 102, so a show screen opens.
        tapHistoryPage(0);
        runUntil(() -> fragment(activity, ShowFragment.NAME) != null);
        // Returning from the show makes the history read the preferences again, which is why the
        // count below is 4 rather than 1.
        activity.onBackPressed();
        run(500);

        assertEquals(4, historyPager().getAdapter().getCount());
        // The pager still consumes a fresh touch-down after returning from the show.
        assertTrue(historyPager().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        tapHistoryPage(0);
        // Page 0 is now id 999, which matches no loaded show, so tapping it opens no show screen.
        assertNull(fragment(activity, ShowFragment.NAME));
        // Page 3 is the oldest entry (timestamp 1000), id 101, Harbour Lights.
        tapHistoryPage(3);
        runUntil(() -> fragment(activity, ShowFragment.NAME) != null);
        run(500);
        TextView title = ((ShowFragment) fragment(activity, ShowFragment.NAME)).getListView().getChildAt(0).findViewById(R.id.title);
        assertEquals("Harbour Lights", title.getText().toString());
    }

    @Test
    public void myHistoryWithNothingWatchedShowsItsEmptyView() {
        openMenu(activity);
        pickMenu(activity, "My History");
        // With no title_ or timestamp_ keys, the pager is hidden and the empty view is shown
        // instead.
        assertEquals(View.GONE, historyPager().getVisibility());
        assertEquals(View.VISIBLE, fragment(activity, HistoryFragment.NAME).getView().findViewById(R.id.emptyView).getVisibility());

        Fragment history = fragment(activity, HistoryFragment.NAME);
        // The activity is driven through destroy by hand, and controller is cleared afterwards.
        // The assertion then checks that the history fragment has left the event bus once its
        // activity is gone.
        activity.finish();
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(activity.getApp().getEventBus().isRegistered(history));
    }

    /**
     * Opens a menu entry and returns the URL its WebView last loaded. It also checks the
     * back-arrow icon and that back removes the web fragment, so calls can follow one another
     * within one test.
     */
    private String openedPage(String entry) {
        openMenu(activity);
        pickMenu(activity, entry);
        WebFragment web = (WebFragment) fragment(activity, WebFragment.NAME);
        assertNotNull(web);
        assertEquals(R.drawable.header_fragment_menu_to_back_animation, menuIconResource(activity));
        // The fragment's view is an ExtendedWebView, and its webView field is the Android WebView
        // whose Robolectric shadow records loaded URLs.
        String url = shadowOf(((ExtendedWebView) web.getView()).webView).getLastLoadedUrl();
        activity.onBackPressed();
        run(500);
        assertNull(fragment(activity, WebFragment.NAME));
        return url;
    }

    @Test
    public void thePageEntriesOpenTheirPagesBelowTheHeader() {
        assertEquals("https://www.videoportal.example/how-to-order/", openedPage("How to Order"));
        assertEquals("https://www.videoportal.example/faq/", openedPage("FAQ"));
        assertEquals("https://www.videoportal.example/privacy/", openedPage("Privacy Policy"));
        assertEquals("https://www.videoportal.example/political-ads-registry/", openedPage("Political Ads Registry"));
    }

    @Test
    public void feedbackOpensAnEmailChooser() {
        openMenu(activity);
        pickMenu(activity, "Feedback");
        // getNextStartedActivity removes the intent from the shadow's queue, so each test reads
        // only its own start.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual mail intent in EXTRA_INTENT, so the mail fields are read
        // from that inner intent.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertEquals(Arrays.asList("feedback@videoportal.example"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Prilano FX for Android: feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the prefix is compared because the Device line depends on the runtime the test runs
        // on.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("App: Prilano FX\nVersion: 2.7\nDevice: "));
    }

    @Test
    public void theOtherApplicationsOpenTheirStorePages() {
        openMenu(activity);
        pickMenu(activity, "Prilano Sports");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.prilano.sports", intent.getDataString());
    }

    @Test
    public void rulesOfTheHistoryOrderAndThePageFallbacks() throws Exception {
        // Entry 7 has a timestamp that does not parse, and entry 9 has only an image and no title.
        CustomPref.set(activity, "title_7", "Old");
        CustomPref.set(activity, "timestamp_7", "not a time");
        CustomPref.set(activity, "title_8", "New");
        CustomPref.set(activity, "timestamp_8", "5000");
        CustomPref.set(activity, "image_9", "https://www.videoportal.example/images/orphan.jpg");
        List<String> history = new ArrayList<>();
        for (CustomPref entry : CustomPref.getAll(activity)) {
            history.add(entry.show_id + ":" + entry.title + ":" + entry.timestamp);
        }
        // getAll orders by timestamp, newest first, and reports the unparsable timestamp as 0.
        // Entry 9 is left out because it has no title.
        assertEquals(Arrays.asList("8:New:5000", "7:Old:0"), history);

        // The current activity is destroyed and the static settings list is emptied so the
        // relaunch reads settings from the new config instead of reusing the old ones.
        controller.pause().stop().destroy();
        SettingsJava.settingsModelList.clear();
        server.stop();
        // (?s) lets .*? run across lines, and the lazy match stops at the first "],\n". This
        // removes just the "settings" array from config.json.
        startServer(dataWith("config.json", read("config.json").replaceAll("(?s)\"settings\": \\[.*?\\],\n", "")));
        activity = launchToFeaturedShows();
        // With no settings, FAQ and Privacy Policy both fall back to the same page.
        assertEquals("https://www.citytv.com/toronto/mobile-faq/", openedPage("FAQ"));
        assertEquals("https://www.citytv.com/toronto/mobile-faq/", openedPage("Privacy Policy"));
    }
}
