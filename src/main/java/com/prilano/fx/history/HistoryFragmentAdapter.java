/*
 * Turns a list of saved entries into pager pages: each page is inflated from the given layout and
 * gets the shared click listener, a tag holding its position, views and show_id, default title
 * colours, the entry's title, and its image loaded through Glide. Every page but the last is
 * narrower than the pager, so the next page shows beside it.
 */
package com.prilano.fx.history;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prilano.fx.App;
import com.prilano.fx.R;
import com.prilano.fx.featureshows.FeatureShowsFragmentViewInfo;
import com.prilano.fx.model.CustomPref;
import com.prilano.library.util.Devices;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The paged history adapter where each page is a history cell.
 *
 */

public class HistoryFragmentAdapter extends PagerAdapter {
    public static final String NAME = HistoryFragmentAdapter.class.getSimpleName();
    /**
     * Held weakly; instantiateItem dereferences it without a check, so the application must still
     * be reachable when pages are built.
     */
    private final WeakReference<App> mApplication;
    private final View.OnClickListener mOnClickListener;
    private final int mLayoutId;
    /**
     * Read from string resources when an application is given, otherwise from fixed hex colours;
     * Color.parseColor throws on a malformed string.
     */
    private final int mDefaultPrimaryColor, mDefaultSecondaryColor;
    /**
     * Stored as given; getCount and instantiateItem read it directly.
     */
    private List<CustomPref> mItems;
    private final Devices.ScreenDetails screenDetails;
    private static final float LANDSCAPE_PAGE_WIDTH = 0.8f;
    private static final float PORTRAIT_PAGE_WIDTH = 0.85f;

    public HistoryFragmentAdapter(App application,
                                  View.OnClickListener onClickListener,
                                  int layoutId,
                                  List<CustomPref> items) {
        mApplication = new WeakReference<>(application);
        mOnClickListener = onClickListener;
        mLayoutId = layoutId;
        mItems = items;

        // Taken once here, so page widths follow the screen shape at construction time.
        screenDetails = Devices.screenDetails(application);

        if (application != null) {
            mDefaultPrimaryColor = Color.parseColor(application.getString(R.string.feature_shows_fragment_primary_color_default));
            mDefaultSecondaryColor = Color.parseColor(application.getString(R.string.feature_shows_fragment_secondary_color_default));
        } else {
            mDefaultPrimaryColor = Color.parseColor("#ffffff");
            mDefaultSecondaryColor = Color.parseColor("#cc000000");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = LayoutInflater.from(mApplication.get()).inflate(mLayoutId, container, false);
        view.setOnClickListener(mOnClickListener);

        CustomPref model = mItems.get(position);
        // The position stored in the tag is what onClick compares with the pager's current item.
        FeatureShowsFragmentViewInfo viewInfo = new FeatureShowsFragmentViewInfo(position, view.findViewById(R.id.background), view.findViewById(R.id.title), model.show_id);
        view.setTag(viewInfo);

        if (model != null) {
            viewInfo.title.setTextColor(mDefaultPrimaryColor);
            viewInfo.title.setBackgroundColor(mDefaultSecondaryColor);
            viewInfo.title.setText(model.title);

            RequestOptions requestOptions = App.newGlideRequestOptions();
            Glide.with(mApplication.get().getApplicationContext())
                    .load(model.imagepath)
                    .apply(requestOptions)
                    .into(viewInfo.background);
        }

        // The inflated view itself is returned as the page key, so isViewFromObject can match by
        // identity and destroyItem can remove it.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        int count = 0;
        if (mItems != null) {
            count = mItems.size();
        }
        return count;
    }

    @Override
    public float getPageWidth(int position) {
        // Portrait, including a square screen, uses 0.85 of the pager width and landscape 0.8; the
        // last page takes the full width. E.g. 5 entries in portrait: positions 0 to 3 are 0.85
        // wide and position 4 is 1.
        float width = (screenDetails.widthPixels <= screenDetails.heightPixels ?
                PORTRAIT_PAGE_WIDTH : LANDSCAPE_PAGE_WIDTH);
        return ((position == getCount() - 1) ? 1 : width);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }
}
