/*
 * Shows the user's saved entries (a list of CustomPref) as vertically paged cells, or an empty
 * view when there are none. update reloads both the saved entries and the application's show list
 * and rebuilds the pager adapter; it is called when the activity is created and on each show
 * create event from the bus. A tap on the current page resolves the cell's show_id against the
 * show list, posts a click event for the rest of the app, and fills the shared analytics data in
 * AppActivity before tracking the page. update needs onCreateView to have run first, since it uses
 * the pager and empty view.
 */
package com.prilano.fx.history;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prilano.fx.App;
import com.prilano.fx.AppActivity;
import com.prilano.fx.R;
import com.prilano.fx.analytics.Analytics;
import com.prilano.fx.auth.AuthenticationManager;
import com.prilano.fx.auth.AuthenticationState;
import com.prilano.fx.featureshows.FeatureShowsFragmentViewInfo;
import com.prilano.fx.featureshows.ShowsFragmentClickEvent;
import com.prilano.fx.model.CustomPref;
import com.prilano.fx.model.ShowFragmentCreateEvent;
import com.prilano.fx.model.ShowModel;
import com.prilano.library.util.Devices;
import com.prilano.library.view.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryFragment extends Fragment implements View.OnClickListener {
    public static final String NAME = HistoryFragment.class.getSimpleName();
    /**
     * Full show list from the view model, used only to look up the tapped cell's show; null until
     * update runs with a live application.
     */
    private ArrayList<ShowModel> mItems;
    private VerticalViewPager mViewPager;
    private View mEmptyView;
    /**
     * Reported as devApp in the analytics data; nothing in this class sets it to true.
     */
    public boolean devApp = false;
    /**
     * Set on each tracked tap from the auth state type; when the state is neither handled type,
     * the value from an earlier tap is reported.
     */
    public boolean isAuthenticated;
    /**
     * One pager page per entry; onClick also uses its size to bound the tapped index.
     */
    private List<CustomPref> customPrefList;

    /**
     * When no live application is available the lists keep their previous values, so the pager is
     * rebuilt from the last loaded data. Returns this so calls can be chained.
     */
    public HistoryFragment update() {

        App application = getApplication();
        if (application != null) {
            mItems = application.getViewModel().getShows();
            customPrefList = CustomPref.getAll(getActivity());
        }
        if (customPrefList != null && customPrefList.size() > 0) {
            // A new adapter on every call replaces all pages; the fragment itself is the click
            // listener for each cell.
            mViewPager.setAdapter(new HistoryFragmentAdapter(getApplication(), this, R.layout.feature_shows_fragment_cell, customPrefList));
            mViewPager.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            // With a single page there is nothing to scroll to, so scrolling is turned off, and
            // back on once more pages are saved.
            if (customPrefList.size() == 1) {
                mViewPager.setScrollingEnabled(false);

            } else {
                mViewPager.setScrollingEnabled(true);
            }
        } else {
            // Removing the adapter drops every page before the empty view is shown.
            mViewPager.setAdapter(null);
            mViewPager.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Nullable
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {

        // Entering slides in from the right edge while fading in; leaving reverses both. For a
        // 1080-pixel-wide screen, enter runs translationX 1080 to 0 and alpha 0 to 1 together.
        Devices.ScreenDetails screenDetails = Devices.screenDetails(HistoryFragment.this.getActivity());
        ObjectAnimator animSlide, animAlpha;
        if (enter) {
            animSlide = ObjectAnimator.ofFloat(this, "translationX", screenDetails.widthPixels, 0);
            animAlpha = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        } else {
            animSlide = ObjectAnimator.ofFloat(this, "translationX", 0, screenDetails.widthPixels);
            animAlpha = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animSlide, animAlpha);
        return set;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_fragment, container, false);

        // Set up history pager view
        mViewPager = view.findViewById(R.id.viewPager);
        mViewPager.setPageMargin(0);
        // Keeps up to 10 pages on each side of the current one alive, so cells and their images
        // are not rebuilt while scrolling.
        mViewPager.setOffscreenPageLimit(10);

        // The first argument reverses drawing order. Pages before the current one are left
        // untouched; others move up by pageHeight * position, since pageHeight * (1 - position) -
        // pageHeight equals -pageHeight * position: with height 1000, position 0 stays put, 0.5
        // moves to -500 and 1 to -1000.
        mViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            public void transformPage(View view, float position) {

                int pageHeight = view.getHeight();

                if (position < 0) {
                    // Default bottom page
                } else {
                    view.setTranslationY(pageHeight * (1 - position) - pageHeight);
                }
            }

        });

        mEmptyView = view.findViewById(R.id.emptyView);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        App application = getApplication();
        // Registration is skipped without an application or bus.
        if (application != null && application.getEventBus() != null)
            application.getEventBus().register(this);

        // Runs after registration, so the pager is filled even when no event arrives.
        update();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A finishing activity still has its application, so the fragment leaves the bus here too.
        App application = getActivity() != null ? (App) getActivity().getApplication() : null;
        if (application != null && application.getEventBus() != null)
            application.getEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(ShowFragmentCreateEvent event) {
        // Any show create event reloads the lists and pager, whatever its payload.
        update();
    }

    /**
     * Returns null when there is no activity or it is finishing; update and onClick then skip
     * their work on the application.
     */
    private final App getApplication() {
        if (getActivity() == null || getActivity().isFinishing())
            return null;
        else
            return (App) getActivity().getApplication();
    }

    @Override
    public void onClick(View view) {
        // Cells carry a FeatureShowsFragmentViewInfo tag set by the adapter; a view with no tag is
        // ignored.
        FeatureShowsFragmentViewInfo viewInfo = (view != null ? (FeatureShowsFragmentViewInfo) view.getTag() : null);
        if (viewInfo != null) {
            int currentIndex = mViewPager.getCurrentItem();
            int count = customPrefList.size();
            App application = getApplication();
            // Acts only on a tap of the current page; neighbouring pages partly visible beside it
            // are ignored. E.g. with page 2 current, tapping cell 3 does nothing; the index must
            // also lie inside the saved list.
            if (viewInfo.index > -1 && viewInfo.index < count && currentIndex == viewInfo.index) {
                if (application != null) {
                    // The show is looked up by show_id in the full show list, not by pager
                    // position. A show no longer listed has nothing to open.
                    ShowModel model = ShowModel.getShow(mItems, viewInfo.show_id);
                    if (model == null) {
                        return;
                    }
                    // Other subscribers open the show from this event; the analytics below run
                    // after posting.
                    application.getEventBus().post(new ShowsFragmentClickEvent(model));

                    if (AppActivity.analytics != null) {
                        String provider = "";
                        // Provider is the lowercased provider title for the authenticated state
                        // type, "na" for no authentication, and empty for any other state.
                        if (AppActivity.authState instanceof AuthenticationState.AdobePassAuthentication) {
                            provider = ((AuthenticationState.AdobePassAuthentication) AppActivity.authState).provider.title.toLowerCase();
                            isAuthenticated = true;
                        } else if (AppActivity.authState instanceof AuthenticationState.NoAuthentication) {
                            provider = "na";
                            isAuthenticated = false;
                        }
                        String pages;
                        // Built from the lowercased show name, and also sent as pages.
                        String subSection = "fxcanada : history : " + model.name.toLowerCase();
                        if (subSection != null) {
                            pages = subSection;
                        } else {
                            pages = "fxcanada : history";
                        }
                        // Static menu trail in Analytics; previousMenu is also sent below as
                        // previousString.
                        Analytics.previousMenu = "fxcanada : history";
                        Analytics.currentMenu = "fxcanada : history : " + model.name.toLowerCase();
                        // The values are written into the map shared through AppActivity, then the
                        // whole map is passed to trackPageSection under the history section name.
                        AppActivity.analyticsData.put("section", "fxcanada : history");
                        AppActivity.analyticsData.put("subSection", subSection);
                        AppActivity.analyticsData.put("subSection2", "na");
                        AppActivity.analyticsData.put("contentName", model.name.toLowerCase());
                        AppActivity.analyticsData.put("contentType", "history page");
                        AppActivity.analyticsData.put("category", "history");
                        AppActivity.analyticsData.put("authenticationStatus", isAuthenticated ? "authenticated" : "not-authenticated");
                        AppActivity.analyticsData.put("pages", pages);
                        AppActivity.analyticsData.put("devApp", devApp);
                        AppActivity.analyticsData.put("bduProvider", provider);
                        AppActivity.analyticsData.put("pageType", "video-hub");
                        AppActivity.analyticsData.put("entitlementStatus", "entitled");
                        AppActivity.analyticsData.put("authenticationType", "na");
                        AppActivity.analyticsData.put("previousString", Analytics.previousMenu);
                        AppActivity.analyticsData.put("casting", "true");
                        AppActivity.analyticsData.put("authenticationID", AuthenticationManager.getAuthID());
                        AppActivity.analyticsData.put(Analytics.VISITTIMEINFO_KEY, Analytics.visitInfo());
                        AppActivity.analytics.trackPageSection("fxcanada : history", AppActivity.analyticsData);

                    }
                }

            }
        }
    }
}
