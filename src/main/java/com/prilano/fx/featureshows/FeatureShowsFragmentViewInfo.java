/*
 * Immutable tag attached to each pager page, carrying the page's adapter position, its image and
 * title views, and the show id for click handling.
 */
package com.prilano.fx.featureshows;

import android.widget.ImageView;
import android.widget.TextView;

public final class FeatureShowsFragmentViewInfo {

    public final int index;
    public final ImageView background;
    public final TextView title;
    public final int show_id;

    public FeatureShowsFragmentViewInfo(int index, ImageView background, TextView title, int show_id) {
        this.index = index;
        this.background = background;
        this.title = title;
        this.show_id = show_id;
    }
}
