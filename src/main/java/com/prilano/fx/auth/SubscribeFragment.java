/*
 * Shows a provider image and, when the hosting activity has properties, a link to the how-to-order
 * page. newInstance stores the image address in the fragment arguments, and onCreateView reads it
 * back and either loads it with Glide or hides the image. onViewCreated caches the activity weakly
 * and wires the details view to open howToOrderUrl. When the activity is not valid it calls
 * destroy, which pops this fragment only if a reference was cached.
 */
package com.prilano.fx.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.prilano.fx.App;
import com.prilano.fx.AppActivity;
import com.prilano.fx.R;
import com.prilano.fxlibrary.database.PropertyTableModel;
import com.prilano.library.util.Activities;

import java.lang.ref.WeakReference;

/**
 * Shows the provider image and a link to the how-to-order page.
 */
public class SubscribeFragment extends Fragment {

    /** Our name for log */
    public static final String NAME = SubscribeFragment.class.getSimpleName();
    /**
     * Key under which newInstance stores the image address and onCreateView reads it back.
     */
    private static final String ARGS_PROVIDER_IMAGE_URI = "PROVIDER_IMAGE";

    /** WeakReference to the parent activity */
    private WeakReference<AppActivity> activityWeakReference;

    /** Root view for the fragment. */
    private View rootView;

    /** Interface. */
    private ImageView providerImage;
    private TextView details;

    // region Life-Cycle

    public static SubscribeFragment newInstance(String imageUrl) {
        final Bundle args = new Bundle();
        final SubscribeFragment instance = new SubscribeFragment();
        args.putString(ARGS_PROVIDER_IMAGE_URI, imageUrl);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.subscribe_fragment, container, false);

        // find view by ID
        providerImage = rootView.findViewById(R.id.providerImage);
        details = rootView.findViewById(R.id.details);

        String url = "";
        // Arguments exist when the fragment comes from newInstance. A null address falls back to
        // "", so the single isEmpty check below covers both cases.
        String imageUrl = getArguments().getString(ARGS_PROVIDER_IMAGE_URI);
        if(imageUrl != null)
            url = imageUrl;

        if(!TextUtils.isEmpty(url)) {
            // This branch uses INVISIBLE rather than GONE, so the image keeps its layout space.
            Glide.with(getActivity()).load(url).apply(App.newGlideRequestOptions()).into(providerImage);
        }
        else
            providerImage.setVisibility(View.INVISIBLE);

        // return
        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // cache a weak reference to the activity
        AppActivity appActivity = (AppActivity) getActivity();

        if (Activities.isValid(appActivity)) {

            activityWeakReference = new WeakReference<>(appActivity);

            // Hidden by default and shown only when the activity returns a properties model.
            details.setVisibility(View.INVISIBLE);

            if(Activities.isValid(activityWeakReference.get())) {
                PropertyTableModel model = activityWeakReference.get().getProperties();
                if(model != null) {
                    details.setVisibility(View.VISIBLE);
                    details.setOnClickListener(v -> {
                        // The reference is read at click time, not when the listener is set.
                        activityWeakReference.get().onUrlClick(model.howToOrderUrl);
                    });
                }
            }

        } else {
            // activityWeakReference is assigned only in the valid branch above, so on this path
            // destroy pops only if an earlier call had cached one.
            destroy();
        }
    }

    // endregion

    private void destroy() {

        // no activity was cached, so there is nothing to pop from
        if (activityWeakReference == null || activityWeakReference.get() == null) {
            return;
        }

        // pop this fragment off the activity's back stack
        activityWeakReference.get().getSupportFragmentManager().popBackStack(NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Clearing after the pop makes any later destroy call return early.
        activityWeakReference.clear();
    }


} // fragment
