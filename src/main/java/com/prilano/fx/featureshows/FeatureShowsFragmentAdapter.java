/*
 * Pager adapter that builds one page per show from the given layout. Each page gets the shared
 * click listener, a tag describing its position and views, a title strip and a Glide-loaded image
 * chosen by screen orientation. Page width is a fraction of the pager, chosen by orientation, and
 * the last page is full width. Default title colours come from string resources, or from literal
 * fallbacks when no application is given. Each page view serves as its own key, which
 * isViewFromObject and destroyItem rely on.
 */
package com.prilano.fx.featureshows;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prilano.citytv.phone.model.ImageModel;
import com.prilano.fx.App;
import com.prilano.fx.R;
import com.prilano.fx.model.ShowModel;
import com.prilano.library.util.Devices;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FeatureShowsFragmentAdapter extends PagerAdapter {

    private static final float PORTRAIT_PAGE_WIDTH = 0.4f;
    private static final float LANDSCAPE_PAGE_WIDTH = 0.8f;

    public static final String NAME = FeatureShowsFragmentAdapter.class.getSimpleName();

    private final WeakReference<App> mApplication;
    private final View.OnClickListener mOnClickListener;
    private final int mLayoutId;
    private final Devices.ScreenDetails screenDetails;
    private final int mDefaultPrimaryColor;
    private final int mDefaultSecondaryColor;

    private ArrayList<ShowModel> mItems;

    public FeatureShowsFragmentAdapter(App application, View.OnClickListener onClickListener, int layoutId, ArrayList<ShowModel> items) {
        super();

        mApplication = new WeakReference<>(application);
        mOnClickListener = onClickListener;
        mLayoutId = layoutId;
        mItems = items;
        // Screen size is read once into a final field. Both page width and image choice compare
        // its width to its height.
        screenDetails = Devices.screenDetails(application);

        if (application != null) {
            mDefaultPrimaryColor = Color.parseColor(application.getString(R.string.feature_shows_fragment_primary_color_default));
            mDefaultSecondaryColor = Color.parseColor(application.getString(R.string.feature_shows_fragment_secondary_color_default));
        } else {
            mDefaultPrimaryColor = Color.parseColor("#ffffff");
            mDefaultSecondaryColor = Color.parseColor("#cc" + "000000");
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public float getPageWidth(int position) {
        // Example: a 1920×1080 screen is landscape and gets 0.8 per page. Portrait gets 0.4, so
        // about two and a half pages share the pager at once.
        float width = screenDetails.widthPixels > screenDetails.heightPixels ? LANDSCAPE_PAGE_WIDTH : PORTRAIT_PAGE_WIDTH;

        // Giving the final page a width of 1.0 lets it fill the whole pager when scrolled to.
        if (position == getCount() - 1)
            width = 1.0f;

        return width;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mApplication.get());
        View view = inflater.inflate(mLayoutId, container, false);

        view.setOnClickListener(mOnClickListener);

        ShowModel item = mItems.get(position);

        // The stored index is the adapter position. The fragment compares it with the pager's
        // current item to decide which show a tap refers to.
        FeatureShowsFragmentViewInfo info = new FeatureShowsFragmentViewInfo(position, view.findViewById(R.id.background), view.findViewById(R.id.title), item.show_id);
        view.setTag(info);

        if (item != null) {
            try {
                Objects.requireNonNull(item);
                //noinspection ResultOfMethodCallIgnored
                Color.parseColor("ffffff");
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            }

            int secondaryColor = mDefaultSecondaryColor;

            // If the parse below throws, the catch falls back to the default secondary colour.
            try {
                Objects.requireNonNull(item);
                secondaryColor = Color.parseColor("".replace("#", "#cc"));
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                secondaryColor = mDefaultSecondaryColor;
            }

            info.title.setTextColor(Color.parseColor("#ffffff"));
            info.title.setBackgroundColor(secondaryColor);

            info.title.setText(item.name);

            List<ImageModel> images = item.imageList;

            // Landscape screens use the "tablet_landscape" image and portrait screens use
            // "phone_portrait". If no image of that type exists, getUrl returns null and that null
            // is passed to Glide.
            String imageURL = screenDetails.widthPixels > screenDetails.heightPixels
                    ? getUrl(images, "tablet_landscape")
                    : getUrl(images, "phone_portrait");

            RequestOptions requestOption = App.newGlideRequestOptions();
            Glide.with(mApplication.get().getApplicationContext())
                    .load(imageURL)
                    .apply(requestOption)
                    .into(info.background);
        }

        container.addView(view);

        return view;
    }

    /**
     * Looks up the image entry of the given type and returns its URL, or null when there is no
     * such entry.
     */
    private String getUrl(List<ImageModel> images, String type) {
        String url = null;

        ImageModel image = ImageModel.Companion.getElement(images, type);
        if (image != null) url = image.getUrl();

        return url;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so removing it detaches exactly the
        // page that was added.
        View view = (View) object;

        container.removeView(view);
    }
}
