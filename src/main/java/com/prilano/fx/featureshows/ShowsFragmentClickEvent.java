/*
 * Event posted when a show is chosen, pairing it with a season. A season of zero is replaced by
 * the show's latest season.
 */
package com.prilano.fx.featureshows;

import com.prilano.fx.model.ShowModel;

public class ShowsFragmentClickEvent {

    public final ShowModel model;
    public final int season;

    public ShowsFragmentClickEvent(ShowModel model) {
        this(model, model.latestSeason);
    }

    public ShowsFragmentClickEvent(ShowModel model, int season) {
        this.model = model;
        this.season = season != 0 ? season : this.model.latestSeason;
    }
}
