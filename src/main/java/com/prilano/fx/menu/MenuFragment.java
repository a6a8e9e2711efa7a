/*
 * Shows the app's menu as a list of rows and turns row taps into navigation, external links, a
 * feedback email and an analytics page event. onViewCreated registers an auth-state observer and
 * then calls setupFragment. setupFragment sizes the views, resolves URLs, rebuilds the item list
 * with a login or logout row for the current auth state, and binds a new MenuFragmentAdapter. Each
 * MenuFragmentCell reports taps through MenuFragmentCellListener to onMenuFragmentCellClick, which
 * resets selection, dispatches on the row's string id, records analytics and hands a copy of the
 * tapped model to the hosting AppActivity. Because the observer is registered with observeForever
 * and is not lifecycle-bound, onDestroyView must remove it.
 */
package com.prilano.fx.menu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.prilano.fx.App;
import com.prilano.fx.AppActivity;
import com.prilano.fx.R;
import com.prilano.fx.analytics.Analytics;
import com.prilano.fx.auth.AuthenticationManager;
import com.prilano.fx.auth.AuthenticationState;
import com.prilano.fx.history.HistoryFragment;
import com.prilano.fx.model.SettingsJava;
import com.prilano.library.util.Activities;
import com.prilano.library.util.Devices;
import com.prilano.library.util.Intents;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class MenuFragment extends Fragment implements MenuFragmentCellListener {
    public static final String NAME = MenuFragment.class.getSimpleName();

    // List view selection key.
    private static final String LIST_VIEW_SELECTION_KEY = "listViewSelectionKey";

    //Adobe Pass support
    private AuthenticationState authState = AuthenticationManager.getInstance().getAuthState();
    /**
     * Rebuilds the whole menu when a different auth state arrives. The identity check (==, not
     * equals) skips the rebuild when LiveData delivers the same instance the field already holds,
     * such as the one getAuthState returned when the fragment was created.
     */
    private Observer<AuthenticationState> authObserver = authState -> {
        if (authState == this.authState) {
            return;
        }
        this.authState = authState;
        setupFragment();
    };

    // Adapter.
    private MenuFragmentAdapter mAdapter;

    // Items.
    private ArrayList<MenuFragmentModel> mItems;
    /**
     * The tapped model's copy and whether the tap changed the selection, both set at the end of
     * onMenuFragmentCellClick.
     */
    private MenuFragmentModel mSelectedModel;
    private boolean mIsSelectedModelNew;

    // Context specific items.
    private MenuFragmentModel mLoginModel;
    /**
     * Rebuilt with mLoginModel on every setupFragment; exactly one of the two goes to index 2 of
     * mItems, chosen by authState.
     */
    private MenuFragmentModel mLogoutModel;

    // URLs.
    private String mFaqUrl;
    /**
     * Filled by setupFragment from SettingsJava entries, with a fixed fallback when an entry is
     * missing. mFaqUrl and mHowToOrderUrl are only assigned while the application and activity are
     * valid, so on a first build without them they stay null.
     */
    private String mHowToOrderUrl;
    private String mPrivacyUrl;
    private String mPoliticalAdsRegistryUrl;

    // Views.
    private View mRootView;
    private ImageView mBackground;
    private View mOverlay;
    private ListView mListView;

    /**
     * Builds an AnimatorSet that plays a translationY animation and an alpha animation together:
     * on enter from minus one screen height to 0 with alpha 0 to 1, on exit the reverse.
     */
    @Override
    public Animator onCreateAnimator(int transition, boolean enter, int nextAnim) {
        Devices.ScreenDetails screenDetails = Devices.screenDetails(getActivity());

        ObjectAnimator translation;
        ObjectAnimator alpha;
        if (enter) {
            // For a screen 1920 pixels tall, translationY runs from -1920 to 0.
            translation = ObjectAnimator.ofFloat(this, "translationY", -screenDetails.heightPixels, 0);
            alpha = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        } else {
            translation = ObjectAnimator.ofFloat(this, "translationY", 0, -screenDetails.heightPixels);
            alpha = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(translation, alpha);

        return set;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Creation
    ////////////////////////////////////////////////////////////////////////////////

    // Activity.
    private WeakReference<AppActivity> activityWeakReference;

    /**
     * Only inflates and caches views; binding waits for setupFragment, which needs the activity
     * reference set in onViewCreated. The empty click listener on the root makes the root
     * clickable, so taps on empty menu space are consumed by it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.menu_fragment, container, false);

        // Screen.
        mBackground = mRootView.findViewById(R.id.background);
        mOverlay = mRootView.findViewById(R.id.overlay);

        // List.
        mListView = mRootView.findViewById(R.id.listView);

        // Root.
        mRootView.setOnClickListener(v -> {
        });

        return mRootView;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Life
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host activity must be an AppActivity or this cast throws; setupFragment checks the
        // held reference with Activities.isValid.
        activityWeakReference = new WeakReference<AppActivity>((AppActivity) getActivity());

        //So we know the current authentication state
        AuthenticationManager.getInstance().getAuthenticationStateLiveData().observeForever(authObserver);

        // The observer above may already have rebuilt the menu when LiveData delivered a different
        // state on registration; this call builds it regardless, and each build replaces items and
        // adapter.
        setupFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The list is hidden first, then faded in after a 200 ms delay; onStop fades it back out
        // over 100 ms.
        mListView.setAlpha(0);
        mListView.animate().alpha(1).setStartDelay(200).start();
    }

    /**
     * Sets up the fragment with data.
     */
    private void setupFragment() {
        // Null when the fragment has no activity or the activity is finishing; it gates the URL
        // lookup and the footer below.
        App application = getApplication();

        // Context specific.
        mLoginModel = new MenuFragmentModel(R.layout.menu_fragment_login_cell, R.string.menu_fragment_login, getString(R.string.menu_fragment_login), "", true, true, "", false);
        mLogoutModel = new MenuFragmentModel(R.layout.menu_fragment_login_cell, R.string.menu_fragment_logout, getString(R.string.menu_fragment_logout), "", true, true, "", false);

        // Width.
        int width;
        Devices.ScreenDetails screenDetails = Devices.screenDetails(getActivity());
        // Phones use the full screen width and tablets a fixed dimension, e.g. a 1080-pixel-wide
        // phone gives all three views a width of 1080.
        if (!Devices.isTabletScreen(getActivity())) {
            width = screenDetails.widthPixels;
        } else {
            width = getResources().getDimensionPixelSize(R.dimen.menu_fragment_background_width);
        }
        // Background, overlay and list get the same width.
        mBackground.getLayoutParams().width = width;
        mOverlay.getLayoutParams().width = width;
        mListView.getLayoutParams().width = width;

        // URLs.
        if (application != null && Activities.isValid(activityWeakReference.get())) {
            // A null element falls back to a fixed URL; all three fallbacks are the same address.
            SettingsJava element = SettingsJava.getElement("faq");
            if (element != null) {
                // Faq.
                mFaqUrl = element.uri;
            } else {
                mFaqUrl = "https://www.citytv.com/toronto/mobile-faq/";
            }

            element = SettingsJava.getElement("howtoorder");
            if (element != null) {
                // How-to-order.
                mHowToOrderUrl = element.uri;
            } else {
                mHowToOrderUrl = "https://www.citytv.com/toronto/mobile-faq/";
            }
        }

        // Unlike the FAQ and how-to-order URLs, the privacy URL is resolved on every build,
        // without the application or activity check.
        SettingsJava element = SettingsJava.getElement("privacy");
        if (element != null) {
            // Privacy.
            mPrivacyUrl = element.uri;
        } else {
            mPrivacyUrl = "https://www.citytv.com/toronto/mobile-faq/";
        }

        // Political Ads Registry URL.
        mPoliticalAdsRegistryUrl = getString(R.string.menu_fragment_political_ads_registry_url);

        // List.
        mItems = new ArrayList<MenuFragmentModel>();
        // Row order fixes the indices used below: 0 featured, 1 history, 2 login or logout, then
        // four link rows, feedback and three store-page rows. Rows built with isExternalUrl true
        // open their url on tap; the others carry an empty url.
        mItems.add(new MenuFragmentModel(R.layout.menu_fragment_cell, R.string.menu_fragment_featured, getString(R.string.menu_fragment_featured), "", false, false, "", false));
        mItems.add(new MenuFragmentModel(R.layout.menu_fragment_cell, R.string.menu_fragment_my_history, getString(R.string.menu_fragment_my_history), "", false, false, "", false));
        // Only the authenticated subtype of AuthenticationState gives the logout row; any other
        // state, including null, gives login.
        if(authState instanceof AuthenticationState.AdobePassAuthentication) {
            mItems.add(mLogoutModel);
        } else {
            mItems.add(mLoginModel);
        }
        mItems.add(new MenuFragmentModel(R.layout.menu_fragment_light_cell, R.string.menu_fragment_how_to_order, getString(R.string.menu_fragment_how_to_order), "", false, false, mHowToOrderUrl, true));
        mItems.add(new MenuFragmentModel(R.layout.menu_fragment_light_cell, R.string.menu_fragment_faq, getString(R.string.menu_fragment_faq), "", false, false, mFaqUrl, true));
        mItems.add(new MenuFragmentModel(R.layout.menu_fragment_light_cell, R.string.menu_fragment_privacy_policy, getString(R.string.menu_fragment_privacy_policy), "", false, false, mPrivacyUrl, true));
        mItems.add(new MenuFragmentModel(R.layout.menu_fragment_light_cell, R.string.menu_fragment_political_ads_registry, getString(R.string.menu_fragment_political_ads_registry), "", false, false, mPoliticalAdsRegistryUrl, true));
        // Feedback has no URL and shows its footer view; its tap is handled by its own switch
        // case.
        mItems.add(new MenuFragmentModel(R.layout.menu_fragment_light_cell, R.string.menu_fragment_feedback, getString(R.string.menu_fragment_feedback), "", false, true, "", false));
        // The only row with a visible header, whose text is the menu_fragment_more_applications
        // string, placed above the three store-page rows.
        mItems.add(new MenuFragmentModel(R.layout.menu_fragment_light_cell, R.string.menu_fragment_city_video, getString(R.string.menu_fragment_city_video), getString(R.string.menu_fragment_more_applications), true, false, Intents.playStoreUrl(getString(R.string.menu_fragment_city_video_package), Intents.PlayStorePlace.APP_PAGE, ""), true));
        mItems.add(new MenuFragmentModel(R.layout.menu_fragment_light_cell, R.string.menu_fragment_sportsnet, getString(R.string.menu_fragment_sportsnet), "", false, false, Intents.playStoreUrl(getString(R.string.menu_fragment_sportsnet_package), Intents.PlayStorePlace.APP_PAGE, ""), true));
        mItems.add(new MenuFragmentModel(R.layout.menu_fragment_light_cell, R.string.menu_fragment_city_news, getString(R.string.menu_fragment_city_news), "", false, false, Intents.playStoreUrl(getString(R.string.menu_fragment_city_news_package), Intents.PlayStorePlace.APP_PAGE, ""), true));

        // Selection.
        int selectionIndex = 0;
        // History (index 1) is marked selected when a fragment tagged HistoryFragment.NAME exists,
        // otherwise featured (index 0). This depends on the fixed row order above.
        if (getFragmentManager().findFragmentByTag(HistoryFragment.NAME) != null) {
            selectionIndex = 1;
        }
        mItems.get(selectionIndex).setSelected(true);

        // Footer. A rebuild after an auth change keeps the footer already on the list.
        if (application != null && mListView.getFooterViewsCount() == 0) {
            // The footer shows a fixed version string and the current calendar year formatted into
            // the rights text, read once when the footer is first added.
            String version = "2.7";
            String currentYear = "" + Calendar.getInstance().get(Calendar.YEAR);
            String rights = String.format(getString(R.string.menu_fragment_rights), currentYear);

            // Passing mListView as parent with attachToRoot false gives the footer list layout
            // params without attaching it; addFooterView adds it.
            View footerView = LayoutInflater.from(application).inflate(R.layout.menu_fragment_footer, mListView, false);
            ((TextView) footerView.findViewById(R.id.version)).setText(version);
            ((TextView) footerView.findViewById(R.id.rights)).setText(rights);
            mListView.addFooterView(footerView);
        }

        // Adapter.
        mAdapter = new MenuFragmentAdapter(this, mItems);
        // A fresh adapter replaces the old one on every rebuild, so rows built for the previous
        // auth state disappear.
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // getSelectedItemPosition is the ListView's own selection, which is separate from the
        // models' selected flags and is -1 (INVALID_POSITION) in touch mode.
        state.putInt(LIST_VIEW_SELECTION_KEY, mListView.getSelectedItemPosition());
    }

    @Override
    public void onStop() {
        super.onStop();

        mListView.animate().alpha(0).setDuration(100).start();
    }

    @Override
    public void onDestroyView() {
        // Required because observeForever is not tied to a lifecycle; without this removal the
        // observer would keep calling setupFragment against views of a destroyed view hierarchy.
        AuthenticationManager.getInstance().getAuthenticationStateLiveData().removeObserver(authObserver);

        App application = getApplication();
        if (application != null) {
            application.getEventBus().unregister(this);
        }

        mRootView.setOnClickListener(null);

        super.onDestroyView();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Actions
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onMenuFragmentCellClick(MenuFragmentCell cell) {
        // The activity calls below run for every tap, even when the cell or its model turns out to
        // be null; only an invalid activity stops them.
        AppActivity activity = (AppActivity) getActivity();
        if (!Activities.isValid(activity)) {
            return;
        }

        activity.toggleMenu();
        activity.setHeaderMenuState("STATE_IDLE");

        MenuFragmentModel model = cell != null ? cell.getModel() : null;
        if (cell == null || model == null) {
            return;
        }

        // Read before the loop below clears every selected flag.
        boolean wasSelected = model.isSelected();

        // Determine if actual selection changed.
        boolean newSelection = true;

        // Reset selection.
            if (mItems != null)
            {
                // All flags are cleared and only the history case sets one again, so after any
                // other tap no row shows the chevron until the next rebuild.
                for (MenuFragmentModel item : mItems)
                {
                    item.setSelected(false);
                }
            }
        // Analytics defaults for the link and feedback rows; featured and history override them,
        // and the default branch blanks category and pageType.
        String category = "selfserve";
        String pageType = "other";
        String pageName = "";
        String overrideSectionName = "";
        // Open stuff.
        switch (model.stringId)
        {
            // Featured only sets analytics values; showing the screen is left to
            // activity.onMenuClick at the end.
            case R.string.menu_fragment_featured:
            {
                overrideSectionName = "fxcanada : home";
                pageName = "home";
                category = "homepage";
                pageType = "homepage";
            }
            break;

            case R.string.menu_fragment_my_history:
            {
                // History stays selected. newSelection is false when it already was, e.g. the
                // first tap gives true and a second tap gives false; with history preselected at
                // build time the first tap already gives false.
                model.setSelected(true);
                overrideSectionName = "fxcanada : history";
                pageName = "history";
                category = "other";
                pageType = "navigation";
                newSelection = !wasSelected;
            }
            break;
            case R.string.menu_fragment_faq:
            {
                pageName = "faq";
                // The four link cases open the url through the activity only when it is non-empty
                // and marked external. TextUtils.isEmpty treats null as empty, which covers URLs
                // left null by setupFragment.
                if (!TextUtils.isEmpty(model.url) && model.isExternalUrl)
                {
                    activity.onUrlClick(model.url);
                }
            }
            break;
            case R.string.menu_fragment_how_to_order:
            {
                pageName = "howtoorder";
                if (!TextUtils.isEmpty(model.url) && model.isExternalUrl)
                {
                    activity.onUrlClick(model.url);
                }
            }
            break;
            case R.string.menu_fragment_privacy_policy:
            {
                pageName = "privacy policy";
                if (!TextUtils.isEmpty(model.url) && model.isExternalUrl)
                {
                    activity.onUrlClick(model.url);
                }
            }
            break;
            case R.string.menu_fragment_political_ads_registry:
            {
                pageName = "politicaladsregistry";
                if (!TextUtils.isEmpty(model.url) && model.isExternalUrl)
                {
                    activity.onUrlClick(model.url);
                }
            }
            break;
            case R.string.menu_fragment_feedback:
            {
                // Feedback.
                pageName = "feedback";
                // The body is formatted with the app name, a fixed version string, the device name
                // and the OS release.
                String emailTitle = getString(R.string.menu_fragment_feedback_dialog_title);
                String[] emailTo = {getString(R.string.menu_fragment_feedback_email)};

                // Subject.
                String subject = String.format(getString(R.string.menu_fragment_feedback_title), getString(R.string.application_name));

                // Body.
                String body = String.format(getString(R.string.menu_fragment_feedback_description),
                        getString(R.string.application_name),
                        "2.7",
                        Devices.getDeviceName(),
                        Build.VERSION.RELEASE);

                // Send the email.
                Intent emailIntent = Intents.emailChooser(getActivity(), emailTitle, subject, body, emailTo, null);
                // emailChooser may return null, in which case no activity is started.
                if (emailIntent != null)
                {
                    startActivity(emailIntent);
                }
            }
            break;
            default:
            {
                // Reached by the login or logout and store-page rows. Store-page rows open their
                // url with a plain ACTION_VIEW intent, and pageName stays empty.
                category = "";
                pageType = "";
                if (!TextUtils.isEmpty(model.url) && model.isExternalUrl)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(model.url));
                    startActivity(intent);
                }
            }
            break;
        }
        // Analytics are only recorded when the static AppActivity.analytics has been set.
        if(AppActivity.analytics != null) {
            boolean devApp = activity.devApp;
            String bduProvider;
            String authenticationStatus;
            String authenticationType;

            // This branch also writes activity.isAuthenticated, which authenticationStatus reads
            // below.
            if(authState instanceof AuthenticationState.AdobePassAuthentication) {
                bduProvider =  ((AuthenticationState.AdobePassAuthentication) authState).provider.title.toLowerCase();
                activity.isAuthenticated = true;
                authenticationType = "tv_subscriber_login";
            } else {
                bduProvider = "na";
                activity.isAuthenticated = false;
                authenticationType = "na";
            }
            // sectionName is built before pageName is replaced. For example, history gives section
            // "fxcanada : history" with pages set to its override, while FAQ gives section
            // "fxcanada : faq" with pages "na".
            String sectionName = "fxcanada : " + pageName;
            if(overrideSectionName != ""){
                pageName=overrideSectionName;
            } else {
                pageName = "na";
            }
            authenticationStatus = activity.isAuthenticated ? "authenticated" : "not-authenticated";

            // Writes into the shared static map; each key listed here is overwritten on every tap,
            // then the whole map is sent with trackPageSection.
            AppActivity.analyticsData.put("section", sectionName);
            AppActivity.analyticsData.put("subSection", "na");
            AppActivity.analyticsData.put("subSection2", "na");
            AppActivity.analyticsData.put("contentName", "na");
            AppActivity.analyticsData.put("contentType", "non-content");
            AppActivity.analyticsData.put("category", category);
            AppActivity.analyticsData.put("authenticationStatus", authenticationStatus);
            AppActivity.analyticsData.put("pages", pageName);
            AppActivity.analyticsData.put("devApp", devApp);
            AppActivity.analyticsData.put("bduProvider", bduProvider);
            AppActivity.analyticsData.put("pageType", pageType);
            AppActivity.analyticsData.put("entitlementStatus", "entitled");
            AppActivity.analyticsData.put("authenticationType", authenticationType);
            AppActivity.analyticsData.put("previousString", "na");
            AppActivity.analyticsData.put("casting", "false");
            AppActivity.analyticsData.put("authenticationID", AuthenticationManager.getAuthID());
            AppActivity.analyticsData.put(Analytics.VISITTIMEINFO_KEY, Analytics.visitInfo());
            AppActivity.analytics.trackPageSection(sectionName, AppActivity.analyticsData);
        }

        // Selection.
        mAdapter.notifyDataSetChanged();
        // The adapter refresh above redraws the chevrons from the reset flags. copy() does not
        // carry mSelected, so the stored copy is always unselected.
        mSelectedModel = model.copy();
        mIsSelectedModelNew = newSelection;
        // A second copy is passed, so changes the activity makes to it do not reach
        // mSelectedModel.
        activity.onMenuClick(mSelectedModel.copy(),mIsSelectedModelNew);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Utilities
    ////////////////////////////////////////////////////////////////////////////////

    private App getApplication() {
        // Null when the fragment is detached or its activity is finishing; callers skip
        // application-dependent work then.
        return getActivity() == null || getActivity().isFinishing() ? null : (App) getActivity().getApplication();
    }

}
