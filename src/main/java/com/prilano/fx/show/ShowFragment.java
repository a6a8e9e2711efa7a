/*
 * Displays one show as a list of episode or clip cells under a header and above a footer, over a
 * background image. The show model lives in a static field set by create, so it is shared by every
 * instance and read throughout the lifecycle. onActivityCreated builds the header and footer,
 * filters the model's videos for the requested season and installs ShowFragmentAdapter. onStart
 * then pads the header once layout is known. The season label opens SeasonSelectionFragment, whose
 * pick returns through selectSeason and is posted on the app event bus, as are creation and
 * destruction of this view.
 */
package com.prilano.fx.show;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prilano.citytv.phone.model.ImageModel;
import com.prilano.fx.App;
import com.prilano.fx.AppActivity;
import com.prilano.fx.R;
import com.prilano.fx.featureshows.ShowsFragmentClickEvent;
import com.prilano.fx.model.ShowFragmentCellModel;
import com.prilano.fx.model.ShowFragmentCreateEvent;
import com.prilano.fx.model.ShowModel;
import com.prilano.fx.model.VideoModelJava;
import com.prilano.library.util.Activities;
import com.prilano.library.util.Devices;
import com.prilano.library.util.Logs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It is the fragment for the Shows: {@link ShowModel}.
 */
public class ShowFragment extends ListFragment implements AbsListView.OnScrollListener {

    public static final String NAME = ShowFragment.class.getSimpleName();

    private static final String ARGS_MODEL = "modelKey";

    private static final String ARGS_CURRENT_POSITION = "currentPositionKey";

    private static final String ARGS_SEASON = "seasonKey";

    /**
     * A season argument of 0 means the model's latestSeason, -1 means the clips list, and any
     * other value is a literal season number.
     */
    public static final int FLAG_LATEST_SEASON = 0;

    public static final int FLAG_CLIPS = -1;

    private int season;

    /**
     * Being static, this is overwritten by every create call and seen by all ShowFragment
     * instances, so it always holds the most recently created show.
     */
    private static ShowModel mModel;

    private ArrayList<ShowFragmentCellModel> mItems;

    private ImageView mBackground;

    private View mHeaderView;

    private View mFooterView;

    private int mDefaultPrimaryColor;

    private int mDefaultSecondaryColor;

    /**
     * This is set to true only when the clips branch of onActivityCreated adds at least one cell.
     */
    private boolean hasClips = false;

    /**
     * Initializes fragment.
     *
     * @return The fragment.
     */
    public static ShowFragment create(final ShowModel model, int season) {
        // With a null model the fragment has no arguments and mModel keeps any earlier show.
        // onActivityCreated then reads the season as 0 only if arguments exist.
        final ShowFragment fragment = new ShowFragment();

        if (model != null) {
            final Bundle arguments = new Bundle();

            ShowFragment.mModel = model;
            arguments.putInt(ARGS_SEASON, season);

            fragment.setArguments(arguments);
        }

        return fragment;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Devices.ScreenDetails details = Devices.screenDetails(getActivity());

        ObjectAnimator x;
        ObjectAnimator alpha;

        AnimatorSet set = new AnimatorSet();

        // Entering slides in from one screen width to the right while fading in, and exiting
        // reverses both. Both animators run together, so the move and the fade finish at the same
        // time.
        if (enter) {
            x = ObjectAnimator.ofFloat(this, "translationX", details.widthPixels, 0);
            alpha = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
        } else {
            x = ObjectAnimator.ofFloat(this, "translationX", 0, details.widthPixels);
            alpha = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        }

        set.playTogether(x, alpha);

        return set;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_fragment, container, false);

        // The empty listener consumes taps on the fragment's root so they do not reach views
        // underneath.
        view.setOnClickListener(v -> {
            // This statement is to ignore the click event from the views underneath the shows fragment
        });

        mBackground = view.findViewById(R.id.background);

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final AppActivity activity = (AppActivity) getActivity();

        // Without a valid activity nothing is built, and no list adapter is set here.
        if (!Activities.isValid(activity)) {
            return;
        }

        final App application = getApplication();

        if (application != null) {
            // The defaults come from string resources when the app is reachable, otherwise from
            // hard-coded white and a translucent black. These colors apply wherever the try blocks
            // below fall back.
            mDefaultPrimaryColor = Color.parseColor(application.getString(R.string.feature_shows_fragment_primary_color_default));
            mDefaultSecondaryColor = Color.parseColor(application.getString(R.string.feature_shows_fragment_secondary_color_default));
        } else {
            mDefaultPrimaryColor = Color.parseColor("#ffffff");
            mDefaultSecondaryColor = Color.parseColor("#cc000000");
        }

        String airTime = "";

        if (mModel != null && application != null) {
            if (getListView() != null) {
                final List<ImageModel> imageList = mModel.imageList;

                final int deviceTypeAndOrientation = Devices.getDeviceTypeAndOrientation(application);

                // Phones and tablets in portrait pick the phone_portrait image, in landscape the
                // tablet_landscape one. No matching image gives a null url.
                final String url = getUrl(imageList,
                        deviceTypeAndOrientation != Devices.PHONE_PORTRAIT && deviceTypeAndOrientation != Devices.TABLET_PORTRAIT
                                ? "tablet_landscape" : "phone_portrait");

                final RequestOptions options = App.newGlideRequestOptions();

                Glide.with(application.getApplicationContext()).load(url).apply(options).into(mBackground);
                // Logs the chosen background URL. It may be null when no image matched the
                // orientation.
                Logs.e(url);

                int primaryColor = mDefaultPrimaryColor;
                int secondaryColor = mDefaultSecondaryColor;

                try {
                    Objects.requireNonNull(mModel);
                    primaryColor = Color.parseColor("ffffff");
                } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                    // Use the default value.
                }

                try {
                    Objects.requireNonNull(mModel);
                    secondaryColor = Color.parseColor("".replace("#", "#cc"));
                } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                    // Use the default value.
                }

                // Header

                try {
                    // next_airing is a JSON object string, and only its "toronto" field is shown.
                    // Malformed JSON or a missing field leaves the air time empty.
                    if (!TextUtils.isEmpty(mModel.next_airing)) {
                        airTime = new JSONObject(mModel.next_airing).optString("toronto", "");
                    }
                } catch (JSONException e) {
                }

                LayoutInflater inflater = LayoutInflater.from(application);

                mHeaderView = inflater.inflate(R.layout.show_fragment_header, null);
                mHeaderView.findViewById(R.id.rootView).setBackgroundColor(secondaryColor);

                ((TextView) mHeaderView.findViewById(R.id.title)).setText(mModel.name);
                ((TextView) mHeaderView.findViewById(R.id.airTime)).setText(airTime);

                ImageView icon = mHeaderView.findViewById(R.id.icon);

                // The provider icon URL is fixed and non-empty, so in practice the icon is always
                // shown and loaded.
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .authority("www.fxnowcanada.ca")
                        .appendPath("wp-content")
                        .appendPath("themes")
                        .appendPath("fxnowcanada.ca")
                        .appendPath("images")
                        .appendPath("providers")
                        .appendPath("img-fx-canada-provider.png");

                final Uri uri = builder.build();
                if (!TextUtils.isEmpty(uri.toString())) {
                    icon.setVisibility(View.VISIBLE);

                    Glide.with(application.getApplicationContext()).load(uri.toString()).apply(options).into(icon);
                } else
                    icon.setVisibility(View.GONE);

                // Without arguments, season keeps its previous value, which is 0 (latest) on a
                // fresh instance.
                if (getArguments() != null) season = getArguments().getInt(ARGS_SEASON, FLAG_LATEST_SEASON);

                final TextView seasonsText = mHeaderView.findViewById(R.id.seasons);
                final ImageView seasonsDropdown = mHeaderView.findViewById(R.id.seasonsDropdown);

                try {
                    final JSONArray seasons = new JSONArray(mModel.seasons);

                    // For seasons [3, 2, 1], a season of 0 shows "SEASON 3" (the first entry), 2
                    // shows "SEASON 2", and -1 shows "EXTRA CLIPS". An empty list with season 0
                    // throws in getString(0), and the catch hides both views.
                    seasonsText.setText(season == FLAG_CLIPS ? "EXTRA CLIPS"
                            : (season == FLAG_LATEST_SEASON ? "SEASON " + seasons.getString(0)
                            : "SEASON " + String.valueOf(season)));

                    // Both the label and the arrow open the picker. With an empty list and a
                    // non-zero season, the label stays visible but has no listener, and the arrow
                    // is hidden.
                    if (seasons.length() >= 1) {
                        seasonsText.setOnClickListener(v-> showSeasonSelector());
                        seasonsDropdown.setOnClickListener(v-> showSeasonSelector());
                    } else seasonsDropdown.setVisibility(View.GONE);
                } catch (JSONException e) {
                    seasonsText.setVisibility(View.GONE);
                    seasonsDropdown.setVisibility(View.GONE);

                    e.printStackTrace();
                }

                // The header and footer must be added before setListAdapter below, and the scroll
                // listener drives the parallax in onScroll.
                getListView().addHeaderView(mHeaderView);

                // Footer

                mFooterView = inflater.inflate(R.layout.show_fragment_footer, null);
                mFooterView.setBackgroundColor(secondaryColor);

                getListView().addFooterView(mFooterView);
                getListView().setOnScrollListener(this);

                mItems = new ArrayList<>();

                // In clips mode every clip becomes a cell with no filtering.
                if (season == FLAG_CLIPS) {
                    if ((mModel.listofclips != null) && (mModel.listofclips.size() > 0)) {
                        for (final VideoModelJava clipModel : mModel.listofclips) {
                            mItems.add(new ShowFragmentCellModel(clipModel));
                            hasClips = true;
                        }
                    }
                } else {
                    // Episodes store their season as a string, so the number is converted before
                    // comparing. With latestSeason 4 and season 0, only episodes whose season is
                    // "4" are listed.
                    final int requestedSeason = (season == FLAG_LATEST_SEASON) ? mModel.latestSeason : season;

                    if ((mModel.listofepisodes != null) && (mModel.listofepisodes.size() > 0)) {
                        for (final VideoModelJava episodeModel : mModel.listofepisodes) {
                            if (String.valueOf(requestedSeason).equals(episodeModel.season)) {
                                mItems.add(new ShowFragmentCellModel(episodeModel));
                            }
                        }
                    }
                }
            }
        }

        // An adapter and the create event exist only when at least one cell was built. Otherwise
        // the adapter is cleared and no create event is posted.
        if (mItems != null && mItems.size() > 0) {
            setListAdapter(new ShowFragmentAdapter(application, this));

            if (application != null && application.getEventBus() != null) {
                application.getEventBus().post(new ShowFragmentCreateEvent(mModel));
            }
        }
        else {
            setListAdapter(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs once per onStart: the listener removes itself on the first layout pass, so padding
        // is not recomputed on every layout.
        // Without a model no header was built, and there is nothing to pad.
        if (mHeaderView != null && mHeaderView.getViewTreeObserver().isAlive()) {
            mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (getApplication() != null) {
                        final int[] topLocation = new int[2];
                        final int[] bottomLocation = new int[2];

                        int paddingTop = mHeaderView.getPaddingTop();
                        int paddingBottom = mHeaderView.getPaddingBottom();
                        int paddingStart = mHeaderView.getPaddingLeft();
                        int paddingEnd = mHeaderView.getPaddingRight();

                        try {
                            mHeaderView.getLocationOnScreen(topLocation);
                            mFooterView.getLocationOnScreen(bottomLocation);

                            // A footer y of 0 or less means it has not been placed on screen yet,
                            // so padding is left unchanged.
                            if (bottomLocation[1] < 1) return;

                            final Devices.ScreenDetails screenDetails = Devices.screenDetails(getActivity());

                            // Sets the top padding so the footer's bottom meets the screen's
                            // bottom edge. For a screen 2000 high, header at y 100 with padding 0,
                            // and footer at y 1500 with height 100, the result is 2000 - 100 -
                            // (1600 - 100) = 400.
                            final int paddingTopBottom = screenDetails.heightPixels - (topLocation[1]) - (bottomLocation[1] + mFooterView.getHeight() - (topLocation[1] + paddingTop));

                            mHeaderView.setPadding(paddingStart, paddingTopBottom, paddingEnd, paddingBottom);
                        } catch (final IllegalArgumentException | NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        final App application = getApplication();

        if (application != null && application.getEventBus() != null) {
            // Posted on every view teardown, even when onActivityCreated posted no create event.
            application.getEventBus().post(new ShowFragmentDestroyEvent());
        }

        if (getListAdapter() != null) {
            ((ShowFragmentAdapter) getListAdapter()).destroy();
        }
    }

    /**
     * Any open picker is removed first, so at most one SeasonSelectionFragment exists under its
     * tag.
     */
    private void showSeasonSelector() {
        final AppActivity activity = (AppActivity) getActivity();

        if (!Activities.isValid(activity)) {
            return;
        }

        final Fragment fragmentPopup = activity.getSupportFragmentManager().findFragmentByTag(SeasonSelectionFragment.NAME);
        if (fragmentPopup != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragmentPopup).commit();
        }

        // Season

        final ArrayList<Integer> seasons = mModel.seasons;

        // This adds -1 to the model's own seasons list. The contains check keeps repeated opens
        // from adding it twice.
        if (mModel.listofclips != null && !mModel.listofclips.isEmpty() && !seasons.contains(FLAG_CLIPS)) {
            seasons.add(ShowFragment.FLAG_CLIPS);
        }

        // A season of 0 becomes the real latestSeason, because the picker matches rows by actual
        // number. For example, 0 with latestSeason 4 preselects the "SEASON 4" row.
        int selectedSeason = season == FLAG_CLIPS ? FLAG_CLIPS :
                (season == FLAG_LATEST_SEASON ? mModel.latestSeason : season);

        Fragment fragment = SeasonSelectionFragment.newInstance(seasons, selectedSeason, seasons.contains(FLAG_CLIPS));
        // The back-stack name must match SeasonSelectionFragment.NAME, because its destroy pops by
        // that name inclusively.
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_from_bottom, R.animator.slide_to_bottom)
                .add(R.id.content_container, fragment, SeasonSelectionFragment.NAME)
                .addToBackStack(SeasonSelectionFragment.NAME)
                .commit();
    }

    public void selectSeason(final int selectedSeason) {
        // Posts the model and the chosen season for a listener elsewhere to act on. This assumes
        // getApplication is non-null, which needs an attached, non-finishing activity.
        getApplication().getEventBus().post(new ShowsFragmentClickEvent(mModel, selectedSeason));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int visibleItem, int visibleItemCount, int totalItemCount) {
        // Moves the background by a quarter of the header's offset, giving a parallax effect. A
        // header at top -400 puts the background top at -100.
        mBackground.setTop(mHeaderView.getTop() / 4);
    }

    private App getApplication() {
        // Returns null while detached or while the activity is finishing, and callers check for
        // this before using the event bus or resources.
        return getActivity() != null && !getActivity().isFinishing() ? (App) getActivity().getApplication() : null;
    }

    private String getUrl(List<ImageModel> imageList, String orientation) {
        // Returns null when no image matches the orientation, and that null URL is passed to Glide
        // as is.
        ImageModel img = ImageModel.Companion.getElement(imageList, orientation);

        if (img != null) {
            return img.getUrl();
        }

        return null;
    }

    @SuppressWarnings("unused")
    ShowModel getModel() {
        return mModel;
    }

    @SuppressWarnings("unused")
    ArrayList<ShowFragmentCellModel> getItems() {
        return mItems;
    }
}
