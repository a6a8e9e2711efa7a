/*
 * Runs the app header: a menu icon that moves between idle, back and close states with frame
 * animations, plus a sponsor image shown while a show page is open. Menu clicks either toggle the
 * activity's side menu (idle and close) or pop the fragment back stack (back), and each click sets
 * the next state through setState. Show create and destroy events from the application's event bus
 * switch the icon to back and fade the sponsor image in or out. The state is saved to the instance
 * bundle and read back in onActivityCreated, which must run after onCreateView because it sets the
 * icon on the inflated view; the bus registration made there is undone in onDestroyView.
 */
package com.prilano.fx.header;

import android.animation.Animator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.prilano.fx.App;
import com.prilano.fx.AppActivity;
import com.prilano.fx.R;
import com.prilano.fx.auth.LoginFragment;
import com.prilano.fx.model.ShowFragmentCreateEvent;
import com.prilano.fx.show.ShowFragmentDestroyEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The header view.
 *
 */

public class HeaderFragment extends Fragment implements View.OnClickListener {
    public static final String NAME = HeaderFragment.class.getSimpleName();
    public static final String STATE_IDLE = "STATE_IDLE";
    public static final String STATE_BACK = "STATE_BACK";
    public static final String STATE_CLOSE = "STATE_CLOSE";
    /**
     * Bundle key under which onSaveInstanceState stores mState for onActivityCreated to restore.
     */
    private static final String STATE_KEY = "stateKey";
    /**
     * setState ignores any string not in this list; membership uses equals, so only strings equal
     * to the three constants above change the state.
     */
    private List<String> validStates = new ArrayList<String>() {{
        add(STATE_IDLE); add(STATE_BACK); add(STATE_CLOSE);
    }};
    private View mRootView;
    private ImageView mMenu;
    private ImageView mProvider;
    private MediaRouteButton mMediaRouteButton;
    /**
     * Null until onActivityCreated runs; onClick and setState call mState.equals, so they need
     * that method to have run first.
     */
    private String mState;
    /**
     * Held only between registration in onActivityCreated and onDestroyView, which unregisters and
     * clears it.
     */
    private EventBus mEventBus;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.header_fragment, container, false);
        mRootView.setOnClickListener( view -> { /* Consume events */ });

        mMenu = mRootView.findViewById(R.id.menu);
        mMenu.setOnClickListener(this);

        mProvider = mRootView.findViewById(R.id.provider);
        mProvider.setOnClickListener(this);

        // Left unconfigured here; onActivityCreated hands it to the Cast button setup once a
        // context is available.
        mMediaRouteButton = mRootView.findViewById(R.id.media_route_button);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Idle is the default; Bundle.getString with a default also keeps idle when the saved
        // value is null.
        mState = STATE_IDLE;
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEY)) {
            mState = savedInstanceState.getString(STATE_KEY, mState);
        }
        // Sets a still frame for the current state without running a transition, so a restored
        // back or close state shows its icon at once.
        mMenu.setImageResource(getMenuDrawableId());

        // Registers with the bus owned by the application object; getActivity must be non-null at
        // this point.
        mEventBus = ((App) getActivity().getApplication()).getEventBus();
        mEventBus.register(this);

        // Enables Google Cast.
        CastButtonFactory.setUpMediaRouteButton(getContext(), mMediaRouteButton);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_KEY, mState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops bus events from reaching an icon whose view is gone; a
        // recreated view registers again in onActivityCreated.
        mEventBus.unregister(this);
        mEventBus = null;
    }

    @Override
    public void onClick(View view) {
        // Only menu-icon clicks act; the current state decides whether the click opens, closes or
        // navigates back.
        if (mMenu.equals(view)) {
            // Verify if the login fragment is displayed
            LoginFragment loginFragment = (LoginFragment)getFragmentManager().findFragmentByTag(LoginFragment.NAME);

            // Idle opens the menu and shows the close icon; close toggles it shut and returns to
            // idle, so the two states alternate with each menu click.
            if (mState.equals(STATE_IDLE)) {
                ((AppActivity) getActivity()).toggleMenu();
                setState(STATE_CLOSE);
            }
            else if (mState.equals(STATE_CLOSE)) {
                ((AppActivity)getActivity()).toggleMenu();
                setState(STATE_IDLE);
            }
            else if (mState.equals(STATE_BACK)) {
                // With one entry left, the pop empties the back stack, so the icon returns to idle
                // first; e.g. a count of 1 gives 1 - 1 == 0 and idle, while a count of 2 keeps
                // back.
                if (getFragmentManager().getBackStackEntryCount() - 1 == 0) {
                    setState(STATE_IDLE);
                }
                // Pops synchronously, so the fragment below is shown before this handler returns.
                getFragmentManager().popBackStackImmediate();
            }
        }
        else if (mRootView.equals(view)) {
        }
    }

    /**
     * Only events carrying a model change anything: the icon goes to back, and the sponsor image
     * is loaded only while the activity is alive and the image URL is non-empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)  //! Ensure delivery on the main thread to interact with UI.
    public void onEventBusEvent(ShowFragmentCreateEvent event) {

        if (event != null) {
            if (event.model != null) {
                setState(STATE_BACK);
                if (getApplication() != null && !TextUtils.isEmpty(event.model.sponsorImageUrl)) {
                    RequestOptions requestOptions = App.newGlideRequestOptions();
                    Glide.with(getActivity().getApplicationContext()).load(event.model.sponsorImageUrl).apply(requestOptions).into(mProvider);
                    if (!TextUtils.isEmpty(event.model.sponsorUrl)) {
                        // The sponsor link is kept as the view's tag; when the URL is empty the
                        // previous tag stays.
                        mProvider.setTag(event.model.sponsorUrl);
                    }
                    // Starting at zero alpha and clearing the listener lets the image fade in; the
                    // listener set by the destroy handler stays on the view's animator, and
                    // without clearing it, its end callback would wipe and hide the image when
                    // this fade-in ends.
                    mProvider.setAlpha(0f);
                    mProvider.setVisibility(View.VISIBLE);
                    mProvider.animate()
                            .setListener(null)
                            .alpha(1f);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  //! Ensure delivery on the main thread to interact with UI.
    public void onEventBusEvent(ShowFragmentDestroyEvent event) {

        // Clears the link at once, then fades the image out; only when the fade ends is the
        // drawable dropped and the view hidden.
        mProvider.setTag(null);
        mProvider.animate()
            .alpha(0f)
            .setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mProvider.setImageDrawable(null);
                    // INVISIBLE rather than GONE keeps the header layout from shifting when the
                    // image goes.
                    mProvider.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
    }

    /**
     * GONE is turned into INVISIBLE so the icon keeps its space; any value other than VISIBLE or
     * INVISIBLE after that is ignored.
     */
    public void setMenuIconVisibility(int visibility) {
        if (visibility == View.GONE) visibility = View.INVISIBLE;
        if (visibility == View.VISIBLE || visibility == View.INVISIBLE) {
            mMenu.setVisibility(visibility);
        }
    }

    /**
     * Unknown or unchanged states return early. The animation is picked from the old and new
     * state: back to idle and close to idle use their own reverse animations, idle to back and
     * idle to close use forward ones. A jump between back and close finds no animation
     * (transitionId stays 0), so the state changes but the icon image does not. Every accepted
     * change makes the icon visible.
     */
    public void setState(String state) {

        if (!validStates.contains(state)) return;
        if (mState.equals(state)) return;

        // Get the transition animation
        int transitionId = 0;
        switch (state) {
            case STATE_IDLE:
                // Here the old state is either back or close, since an unchanged state already
                // returned; e.g. close then setState(idle) takes the else branch.
                if (mState.equals(STATE_BACK)) transitionId = R.drawable.header_fragment_back_to_menu_animation;
                else transitionId = R.drawable.header_fragment_close_to_menu_animation;
                break;
            case STATE_BACK:
                if (mState.equals(STATE_IDLE)) transitionId = R.drawable.header_fragment_menu_to_back_animation;
                break;
            case STATE_CLOSE:
                if (mState.equals(STATE_IDLE)) transitionId = R.drawable.header_fragment_menu_to_close_animation;
                break;
        }

        // Animate the state
        mMenu.setVisibility(View.VISIBLE);
        mState = state;
        if (transitionId > 0) {
            // The drawable is cast to AnimationDrawable, so every transition resource must be a
            // frame animation; one-shot makes it stop on its last frame instead of looping.
            mMenu.setImageResource(transitionId);
            AnimationDrawable drawable = (AnimationDrawable)mMenu.getDrawable();
            drawable.setOneShot(true);
            drawable.start();
        }
    }

    /**
     * Maps close to a frame of the menu-to-close set and back to a frame of the menu-to-back set;
     * idle, and any other value, falls through to another menu-to-back frame.
     */
    private int getMenuDrawableId() {
        return mState.equals(STATE_CLOSE)?
                R.drawable.header_fragment_menu_to_close_8:
                (mState.equals(STATE_BACK)? R.drawable.header_fragment_menu_to_back_5 :
                        R.drawable.header_fragment_menu_to_back_1);
    }

    /**
     * Returns null when there is no activity or it is finishing, which the create-event handler
     * uses to skip loading the sponsor image.
     */
    private App getApplication() {
        if (getActivity() == null || getActivity().isFinishing())
            return null;
        else
            return (App) getActivity().getApplication();
    }
}
