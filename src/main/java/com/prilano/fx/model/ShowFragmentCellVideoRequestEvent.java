/*
 * Carries a show and the selected item model together, both stored as given.
 */
package com.prilano.fx.model;

import com.prilano.fxlibrary.database.ModelNew;

public class ShowFragmentCellVideoRequestEvent {

    public final ShowModel showModel;
    public final ModelNew model;

    public ShowFragmentCellVideoRequestEvent(ShowModel showModel, ModelNew model) {
        this.showModel = showModel;
        this.model = model;
    }
}
