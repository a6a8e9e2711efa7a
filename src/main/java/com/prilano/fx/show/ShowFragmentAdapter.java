/*
 * Binds expandable show cells to the rows of the fragment's list, one ViewInfo holder per inflated
 * row. getView inflates or reuses a row, then points its holder at the cell model, which makes the
 * holder that model's listener and refills the views in update. Tapping a row toggles it,
 * collapsing the others first, and tapping play or the screenshot posts a video request on the
 * application's event bus. The adapter follows authentication changes through a LiveData observer
 * that stays registered until destroy is called, and redraws every row when the state changes.
 */
package com.prilano.fx.show;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prilano.fx.App;
import com.prilano.fx.R;
import com.prilano.fx.auth.AuthenticationManager;
import com.prilano.fx.auth.AuthenticationState;
import com.prilano.fx.model.CustomPref;
import com.prilano.fx.model.ShowFragmentCellModel;
import com.prilano.fx.model.ShowFragmentCellVideoRequestEvent;
import com.prilano.fx.model.VideoModelJava;
import com.prilano.library.util.Times;
import com.prilano.library.view.ExpandableLayout;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Clock;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.ZonedDateTime;

@SuppressWarnings("WeakerAccess")
public class ShowFragmentAdapter extends ArrayAdapter<ShowFragmentCellModel> {

    public static final String NAME = ShowFragmentAdapter.class.getSimpleName();
    /**
     * Literal text that a formatted air date is compared against, so such a result shows as an
     * empty line.
     */
    private static final String NULL = "null";

    private final App mApplication;
    private final ShowFragment mFragment;
    /**
     * Row background colour, taken from the default colour resource and, when possible, given an
     * extra alpha prefix in the constructor.
     */
    private int mSecondaryColor;
    private final String mSeasonEpisodeValue;
    private final String mUntilValue;
    private final String mAiredValue;

    /**
     * Position of the last row whose play button or screenshot was tapped, written in
     * ViewInfo.onClick.
     */
    private int mClickedPosition;

    /**
     * Snapshot of the authentication state that update reads for the subscription note, seeded
     * with the state current at construction.
     */
    private AuthenticationState authState = AuthenticationManager.getInstance().getAuthState();
    /**
     * Compares by reference, so all rows redraw only when a different state object arrives.
     */
    private Observer<AuthenticationState> authObserver = authState -> {
        if (authState != this.authState) {
            this.authState = authState;
            notifyDataSetChanged();
        }
    };

    public ShowFragmentAdapter(@NonNull App application, @NonNull ShowFragment showFragment) {
        //noinspection ConstantConditions
        super(application, R.layout.show_fragment_cell, showFragment.getItems());

        mApplication = application;
        mFragment = showFragment;

        // Plain parse of the colour resource as a fallback for the alpha-prefixed parse below.
        if (mApplication != null) {
            mSecondaryColor = Color.parseColor(mApplication.getString(R.string.show_fragment_secondary_color_default));
        } else {
            mSecondaryColor = Color.parseColor("#cc000000");
        }
        // Replacing "#" with "#cc" turns a six-digit colour such as "#336699" into "#cc336699". A
        // value that already has eight digits becomes ten digits and fails to parse, so the first
        // value is kept.
        try {
            mSecondaryColor = Color.parseColor(
                    mApplication.getString(R.string.show_fragment_secondary_color_default).replace("#", "#cc"));
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            // keep the color without the added alpha
        }

        mSeasonEpisodeValue = application.getString(R.string.show_fragment_cell_episode);
        mUntilValue = application.getString(R.string.show_fragment_cell_until);
        mAiredValue = application.getString(R.string.show_fragment_cell_aired);

        // observeForever is not tied to any lifecycle, so the observer, and this adapter with it,
        // stays registered until destroy runs.
        AuthenticationManager.getInstance().getAuthenticationStateLiveData().observeForever(authObserver);
    }


    /**
     * Must be called when the adapter is no longer used, or the authentication LiveData keeps
     * notifying it.
     */
    public void destroy() {
        AuthenticationManager.getInstance().getAuthenticationStateLiveData().removeObserver(authObserver);
    }


    @Override
    @NonNull
    public View getView(final int position, @Nullable View view, @NonNull ViewGroup parent) {
        /* view holder pattern */

        final ShowFragmentCellModel model = getItem(position);

        // A fresh row gets the background colour and a new holder once. Reused rows keep both and
        // are only rebound below. The layout root must be an ExpandableLayout, or the cast throws.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.show_fragment_cell, parent, false);
            view.setBackgroundColor(mSecondaryColor);
            view.setTag(new ViewInfo((ExpandableLayout) view));
        }

        final ViewInfo viewInfo = (ViewInfo) view.getTag();

        // The position is set before setModel because setModel triggers update and later clicks
        // read that position.
        if (model != null && viewInfo != null) {
            viewInfo.setPosition(position).setModel(model);
        }

        return view;
    }


    /**
     * First clears the expanded flag on every item, including rows that are off screen. Each
     * setExpanded call also notifies the listening holder, which animates its own row. Then it
     * walks the visible list children and collapses any that are still expanded.
     */
    private void collapseAll() {
        int i, count = getCount();
        if (count > 0) {
            for (i = 0; i < count; i++) {
                ShowFragmentCellModel model = getItem(i);
                if (model != null && model.isExpanded()) {
                    model.setExpanded(false);
                }
            }
        }

        // An IllegalStateException while reaching the list is printed and swallowed, leaving only
        // the model flags changed.
        try {
            ListView listView = mFragment.getListView();
            if (listView != null) {
                count = listView.getChildCount();
                for (i = 0; i < count; i++) {
                    View view = listView.getChildAt(i);
                    ExpandableLayout expandableLayout = (view != null && view instanceof ExpandableLayout)
                            ? (ExpandableLayout) view : null;
                    if (expandableLayout != null && expandableLayout.isExpanded()) {
                        expandableLayout.collapse(200, 0);
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * Hours from now until the given epoch milliseconds plus three hours, both in the default
     * zone. A negative result, or 72 hours and more, gives an empty string. From 1 to 24 hours it
     * gives "today" and from 25 to 48 "tomorrow". From 49 to 71 it gives "in 2 days", since toDays
     * truncates.
     */
    private String getExpiryLockingTime(long epoch){
        final Clock clock = Clock.systemDefaultZone();
        final ZonedDateTime now = ZonedDateTime.now(clock);

        // offset timezone
        final Instant nowInstant = now.toInstant();
        final ZonedDateTime nowzd = nowInstant.atZone(clock.getZone());

        final Instant expirationInstant = Instant.ofEpochMilli(epoch);
        final ZonedDateTime expirationzd = expirationInstant.atZone(clock.getZone()).plusHours(3);

        Duration duration = Duration.between(nowzd, expirationzd);
        // toHours truncates, so 30 hours 59 minutes counts as 30 and yields "tomorrow".
        double hours = duration.toHours();
        if(hours >=72 || hours <0){
            return "";
        }
        if(hours != 0 && hours<=24){
            return "today";
        }else if(hours > 24 && hours<=48){
            return "tomorrow";
        }else{
            return "in "+duration.toDays()+" days";
        }
    }

    /**
     * View Holder.
     */

    @SuppressWarnings({"unused", "UnusedReturnValue"})
    public final class ViewInfo implements View.OnClickListener, ExpandableLayout.OnExpandListener, ShowFragmentCellModelListener {

        // Child views looked up once when the holder is built and reused on every rebind of a
        // recycled row.
        public final ExpandableLayout rootView;
        public final View topView;
        public final TextView seasonEpisode;
        public final TextView title;
        public final TextView duration;
        public final TextView until;
        public final ProgressBar progressBar;
        public final ImageView play;
        public final View screenshotView;
        public final View bottomView;
        public final ImageView screenshot;
        public final TextView aired;
        public final TextView description;

        // Cell currently bound to this row. It is replaced on every rebind, so a holder serves
        // different items over time.
        private ShowFragmentCellModel mModel;
        // Adapter position of the bound cell, used to scroll on expand and to record the clicked
        // row.
        private int mPosition;

        // The row, its top and bottom halves, the play button and the screenshot area all send
        // clicks to onClick. Expansion events arrive at onExpand.
        public ViewInfo(@NonNull ExpandableLayout root) {
            rootView = root;
            rootView.setOnExpandListener(this);
            topView = root.findViewById(R.id.expandableLayout_topView);
            topView.setOnClickListener(this);
            play = topView.findViewById(R.id.play);
            play.setOnClickListener(this);
            duration = topView.findViewById(R.id.duration);
            seasonEpisode = topView.findViewById(R.id.seasonEpisode);
            title = topView.findViewById(R.id.title);
            until = topView.findViewById(R.id.until);
            progressBar = topView.findViewById(R.id.progressBar);
            bottomView = root.findViewById(R.id.expandableLayout_bottomView);
            bottomView.setOnClickListener(this);
            screenshot = bottomView.findViewById(R.id.screenshot);
            screenshotView = bottomView.findViewById(R.id.screenshotView);
            screenshotView.setOnClickListener(this);
            aired = bottomView.findViewById(R.id.aired);
            description = bottomView.findViewById(R.id.description);
        }


        // Refills every child view from the bound cell. Only VideoModelJava records supply values;
        // other model types show an empty title and description and a 00:00 duration. With no
        // model, every view is reset and the row is collapsed.
        public ViewInfo update() {

            if (mModel != null) {
                /* fill items */

                String titleValue = "";
                long durationValue = 0;
                String descriptionValue = "";
                String screenshotUrl = "";
                String bcId = "";
                // Hidden until a record with an episode number shows it.
                seasonEpisode.setVisibility(View.GONE);

                // Exact class match, so subclasses of VideoModelJava are treated like any other
                // model.
                if (VideoModelJava.class.equals(mModel.model.getClass())) {
                    VideoModelJava entry = (VideoModelJava) mModel.model;
                    titleValue = entry.title;
                    durationValue = entry.duration;
                    descriptionValue = entry.description;
                    screenshotUrl = entry.postermodel != null ? entry.postermodel.getUrl() : "";
                    bcId = entry.bc_id;

                    if (!TextUtils.isEmpty(entry.episode)) {
                        seasonEpisode.setText(String.format(mSeasonEpisodeValue, entry.episode));
                        seasonEpisode.setVisibility(View.VISIBLE);
                    }

                    // Reformats the air date from year-month-day numbers into full month name, day
                    // and year in English.
                    String airDate = Times.formattedDateTimeStringFrom(Locale.ENGLISH, entry.tv_air_date, "yyyy-MM-dd", "MMMM d yyyy");
                    aired.setText(TextUtils.isEmpty(airDate) || NULL.equals(airDate) ? "" : String.format(mAiredValue, airDate));

                    String untilValue = "";
                    // Signed out gives the signed-out note. Adobe Pass with no entitlements at all
                    // gives the no-entitlement note, and with entitlements that exclude this
                    // record's lowercased tier gives the signed-in note. Any other state, or an
                    // enabled channel, leaves the note empty.
                    AuthenticationState authState = ShowFragmentAdapter.this.authState;
                    if (authState instanceof AuthenticationState.NoAuthentication) {
                        untilValue = rootView.getResources().getString(R.string.subscribe_signed_out);
                    } else if (authState instanceof AuthenticationState.AdobePassAuthentication) {
                        String channelId = entry.tier.toLowerCase();
                        if (AuthenticationManager.getInstance().getEnabledEntitlements().isEmpty()) {
                            untilValue = rootView.getResources().getString(R.string.subscribe_no_entitlement);
                        } else if (!AuthenticationManager.getInstance().isChannelEnabled(channelId)) {
                            untilValue = rootView.getResources().getString(R.string.subscribe_signed_in);
                        }
                    }

                    until.setText(untilValue);
                    // INVISIBLE rather than GONE keeps the row layout the same whether or not the
                    // note shows.
                    until.setVisibility(TextUtils.isEmpty(untilValue) ? View.INVISIBLE : View.VISIBLE);
                }

                title.setText(titleValue);

                /* duration */

                long seconds = durationValue / 1000;
                // The duration is in milliseconds. For example, 3,725,000 gives 3725 seconds,
                // which is 1 hour, 62 − 60 = 2 minutes and 3725 − 62·60 = 5 seconds. That shows as
                // "01:02:05"; without hours it would be "MM:SS".
                long hours = TimeUnit.SECONDS.toHours(seconds);
                long minutes = TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.SECONDS.toHours(seconds) * 60;
                long secs = TimeUnit.SECONDS.toSeconds(seconds)
                        - TimeUnit.SECONDS.toMinutes(seconds) * 60;
                String output = String.format("%02d:%02d", minutes, secs);
                if (hours > 0) {
                    output = String.format("%02d:%02d:%02d", hours, minutes, secs);
                }
                duration.setText(output);
                // The progress maximum is the duration rounded down to whole seconds and scaled
                // back to milliseconds, computed in int.
                progressBar.setMax((int) seconds * 1000);
                // Stored playback position keyed by the record's id. For non-video models the key
                // is the empty string.
                int position = CustomPref.getPosition(getContext(), bcId);
                progressBar.setProgress(position);

                description.setText(descriptionValue);
                /* recalculate height for screenshot image */
                if (screenshot.getViewTreeObserver().isAlive()) {
                    // Resizes the screenshot to a 16:9 ratio once its width is known. For example,
                    // a width of 1080 gives a height of 9720 / 16 = 607 in integer division.
                    screenshot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // Removed on the first call, so each update resizes at most once. The
                            // parent must use FrameLayout.LayoutParams, or the cast throws.
                            screenshot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (screenshot.getWidth() > 0) {
                                final int height = screenshot.getWidth() * 9 / 16;
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) screenshot.getLayoutParams();
                                layoutParams.height = height;
                                screenshot.setLayoutParams(layoutParams);
                            }
                        }
                    });
                }

                // No request is made for an empty URL; the row's earlier load is cleared instead.
                if (!TextUtils.isEmpty(screenshotUrl)) {
                    // Loads through the application context, so the request is not bound to the
                    // fragment's lifecycle.
                    RequestOptions option = App.newGlideRequestOptions();
                    Glide
                            .with(mApplication.getApplicationContext())
                            .load(screenshotUrl)
                            .apply(option)
                            .into(screenshot);
                } else {
                    Glide.with(mApplication.getApplicationContext()).clear(screenshot);
                }

                /* expand/collapse */

                if (mModel.isExpanded()) {
                    // Zero arguments restore the bound cell's expanded state on a rebind without
                    // the 200 used by user taps.
                    rootView.expand(0, 0);
                } else {
                    rootView.collapse(0, 0);
                }
            } else {
                // Clears every field so a recycled row shows nothing from its previous item.
                seasonEpisode.setText("");
                seasonEpisode.setVisibility(View.GONE);
                title.setText("");
                duration.setText("");
                until.setText("");
                aired.setText("");
                description.setText("");
                screenshot.setImageDrawable(null);
                progressBar.setProgress(0);
                rootView.collapse(0, 0);
            }

            return this;
        }


        @Override
        public void onClick(View view) {
            // Play and screenshot taps post a request carrying the fragment's show model and this
            // cell's model. They only do so when the application and its event bus exist.
            if (play.equals(view) || screenshotView.equals(view)) {
                if (mApplication != null && mApplication.getEventBus() != null) {
                    mClickedPosition = mPosition;
                    mApplication.getEventBus().post(new ShowFragmentCellVideoRequestEvent(mFragment.getModel(), mModel.model));
                }
            } else if (mModel.isExpanded()) {
                rootView.collapse(200, 0);
                mModel.setExpanded(false);
            } else {
                // Collapses every other row first, so a tap leaves at most this row expanded.
                collapseAll();
                rootView.expand(200, 0);
                mModel.setExpanded(true);
            }
        }


        @Override
        public void onExpand(View view, View topView) {
            try {
                if (mFragment != null && mFragment.getListView() != null) {
                    // Scrolls the expanded row to the top of the list with a −200 offset. An
                    // IllegalStateException while reaching the list is printed and ignored.
                    mFragment.getListView().smoothScrollToPositionFromTop(mPosition, -200);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            if (mModel != null && mModel.model != null && mModel.model.getClass().equals(VideoModelJava.class)) {
                VideoModelJava model = (VideoModelJava) mModel.model;
                String label = "";
                label += (!TextUtils.isEmpty(model.season)) ? "s" + model.season : "";
                label += (!TextUtils.isEmpty(model.episode)) ? "e" + model.episode : "";
                label += " " + model.title;
            }
        }


        @Override
        public void onShowFragmentCellExpandChange(boolean isExpanded) {
            // Only collapse is acted on; expansion is started directly by onClick.
            if (!isExpanded) {
                rootView.collapse(200, 0);
            }
        }


        /**
         * Accessors
         */

        public ShowFragmentCellModel getModel() {
            return mModel;
        }

        // Registers this holder as the model's listener, so setExpanded(false) on the model, for
        // example from collapseAll, animates this row. It then refreshes the views.
        public ViewInfo setModel(ShowFragmentCellModel model) {
            mModel = model;
            if (mModel != null) {
                mModel.setListener(this);
            }
            return update();
        }


        public int getPosition() {
            return mPosition;
        }

        // Returns this so getView can chain it with setModel.
        public ViewInfo setPosition(int position) {
            mPosition = position;

            return this;
        }

    }

}
