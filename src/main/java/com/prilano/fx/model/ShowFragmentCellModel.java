/*
 * Wraps a ModelNew for a show list cell, together with an expanded flag that starts false.
 * setExpanded stores the flag and notifies the optional listener on every call, even when the
 * value is unchanged. Both setters return this, so calls can be chained.
 */
package com.prilano.fx.model;

import com.prilano.fx.show.ShowFragmentCellModelListener;
import com.prilano.fxlibrary.database.ModelNew;

public class ShowFragmentCellModel {

    private boolean mExpanded;

    private ShowFragmentCellModelListener mListener;

    public final ModelNew model;

    public ShowFragmentCellModel(ModelNew model) {
        this.model = model;
        mExpanded = false;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public ShowFragmentCellModel setExpanded(boolean expanded) {
        mExpanded = expanded;
        if(null != mListener) {
            mListener.onShowFragmentCellExpandChange(mExpanded);
        }
        return this;
    }

    public ShowFragmentCellModel setListener(ShowFragmentCellModelListener listener) {
        mListener = listener;
        return this;
    }
}
