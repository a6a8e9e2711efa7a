/*
 * Shows the shows list from the application's view model as vertically stacked pages, and turns a
 * tap on a page into a show click event on the application's event bus plus an analytics
 * page-section record. onCreateView builds the pager and its page transform. onViewCreated then
 * gives the adapter the same list object held in mItems, so the index stored in each page's tag
 * also indexes mItems. The adapter makes this fragment every page's click listener, and onClick
 * reads the tapped page's tag. Application access goes through getApplication, which yields null
 * once the activity is gone or finishing.
 */
package com.prilano.fx.featureshows;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prilano.fx.App;
import com.prilano.fx.AppActivity;
import com.prilano.fx.R;
import com.prilano.fx.analytics.Analytics;
import com.prilano.fx.auth.AuthenticationManager;
import com.prilano.fx.auth.AuthenticationState;
import com.prilano.fx.model.ShowModel;
import com.prilano.library.view.VerticalViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FeatureShowsFragment extends Fragment implements View.OnClickListener {

    public static final String NAME = FeatureShowsFragment.class.getSimpleName();

    private WeakReference<AppActivity> activityWeakReference;
    private VerticalViewPager mViewPager;
    private ArrayList<ShowModel> mItems;
    public boolean isAuthenticated;
    public boolean devApp = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewPager = (VerticalViewPager) inflater.inflate(R.layout.feature_shows_fragment, container, false);
        mViewPager.setPageMargin(0);
        // The pager keeps up to ten pages on each side of the current one attached, so
        // neighbouring pages are not rebuilt while scrolling.
        mViewPager.setOffscreenPageLimit(10);

        mViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                final int pageHeight = page.getHeight();

                // For pages at or after the current one, the translation works out to minus
                // position times height. Example: with height 800 and position 0.5 the page is
                // moved up by 400. Pages with negative positions keep their normal placement.
                if (position >= 0) {
                    // scroll from top
                    float yPosition = (1 - position) * pageHeight - pageHeight;
                    page.setTranslationY(yPosition);
                }
            }
        });
        return mViewPager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is handed this same list reference, so positions reported by pages match
        // indexes into mItems.
        mItems = getApplication().getViewModel().getShows();
        mViewPager.setAdapter(new FeatureShowsFragmentAdapter(getApplication(), this, R.layout.feature_shows_fragment_cell, mItems));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityWeakReference = new WeakReference<>((AppActivity) getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        getApplication();
    }

    @Override
    public void onClick(View view) {
        FeatureShowsFragmentViewInfo info = null;
        if (view != null)
            info = (FeatureShowsFragmentViewInfo) view.getTag();

        if (info != null) {
            int current = mViewPager.getCurrentItem();
            int size = mItems.size();
            App application = getApplication();
            // From API 17, an event is posted only when the tapped page's own index is in range
            // and equals the pager's current item. Example: with current item 2, tapping the
            // visible page 3 posts nothing. On older versions the current item is posted whichever
            // page was tapped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (info.index > -1 && info.index < size && current == info.index && application != null) {
                    ShowModel model = mItems.get(info.index);
                    application.getEventBus().post(new ShowsFragmentClickEvent(model));
                }
            } else {
                if (current > -1 && current < size && application != null) {
                    ShowModel model = mItems.get(current);
                    application.getEventBus().post(new ShowsFragmentClickEvent(model));
                }
            }

            // Analytics runs whenever the tag and the static analytics object exist, whether or
            // not an event was posted. It describes the pager's current item, not the tapped
            // page's index.
            if(AppActivity.analytics != null){


                ShowModel model = mItems.get(current);
                String bduProvider = "";
                // An Adobe Pass state gives the lowercased provider title and sets authenticated.
                // No authentication gives "na" and not authenticated. Any other state leaves the
                // provider empty and keeps the field's previous authentication value.
                if (AppActivity.authState instanceof AuthenticationState.AdobePassAuthentication) {
                    AuthenticationState.AdobePassAuthentication authState = (AuthenticationState.AdobePassAuthentication) AppActivity.authState;
                    bduProvider = authState.provider.title.toLowerCase();
                    isAuthenticated = true;
                } else if (AppActivity.authState instanceof AuthenticationState.NoAuthentication) {
                    isAuthenticated = false;
                    bduProvider = "na";
                }
                // Example: a show named "Show A" gives "fxcanada : all shows : show a", which
                // becomes both the subSection and pages values.
                String subSectionString = "fxcanada : all shows" + " : " + model.name.toLowerCase();
                String pageString = "";
                if(subSectionString != null){
                    pageString = subSectionString ;
                }else
                    pageString = "fxcanada : all shows" ;

                // previousMenu is assigned before it is copied into previousString below, so this
                // order matters.
                AppActivity.analytics.previousMenu = "fxcanada : home";
                AppActivity.analytics.currentMenu= "fxcanada : all shows" + " : " + model.name.toLowerCase();
                AppActivity.analyticsData.put("section","fxcanada : all shows");
                AppActivity.analyticsData.put("subSection",subSectionString);
                AppActivity.analyticsData.put("subSection2","na");
                AppActivity.analyticsData.put("contentName",model.name.toLowerCase());
                AppActivity.analyticsData.put("contentType","show page");
                AppActivity.analyticsData.put("category","shows");
                AppActivity.analyticsData.put("authenticationStatus",isAuthenticated ? "authenticated":"not-authenticated");
                AppActivity.analyticsData.put("pages",pageString);
                AppActivity.analyticsData.put("devApp", devApp);
                AppActivity.analyticsData.put("bduProvider",bduProvider);
                AppActivity.analyticsData.put("pageType","video-hub");
                AppActivity.analyticsData.put("entitlementStatus","unentitled");
                AppActivity.analyticsData.put("authenticationType","na");
                AppActivity.analyticsData.put("previousString",AppActivity.analytics.previousMenu);
                AppActivity.analyticsData.put("casting","true");
                AppActivity.analyticsData.put("authenticationID", AuthenticationManager.getAuthID());
                AppActivity.analyticsData.put(Analytics.VISITTIMEINFO_KEY,Analytics.visitInfo());
                // The shared static map is filled in place, so each tap overwrites the same keys
                // before the section is tracked.
                AppActivity.analytics.trackPageSection("fxcanada : all shows",AppActivity.analyticsData);
            }
        }
    }

    /**
     * Returns null when the fragment has no activity or the activity is finishing, and callers
     * such as onClick check for that null before using it.
     */
    private App getApplication() {
        App application = null;
        if (getActivity() != null && !getActivity().isFinishing())
            application = (App) getActivity().getApplication();

        return application;
    }
}
