/*
 * Pairs a database Model with an expanded flag, which starts false, and at most one listener. Each
 * setExpanded call notifies the listener, even when the value is unchanged, and a new listener
 * replaces the old one.
 */
package com.prilano.fx.show;

import androidx.annotation.NonNull;

import com.prilano.fxlibrary.database.Model;

public final class ShowFragmentCellModel {

    public final Model model;


    private boolean mExpanded;
    private ShowFragmentCellModelListener mListener;


    public ShowFragmentCellModel(@NonNull Model model) {
        super();
        this.model = model;
        mExpanded = false;
    }


    public boolean isExpanded() {
        return mExpanded;
    }

    public ShowFragmentCellModel setExpanded(boolean expanded) {
        mExpanded = expanded;
        if (mListener != null) {
            mListener.onShowFragmentCellExpandChange(mExpanded);
        }
        return this;
    }


    public ShowFragmentCellModel setListener(ShowFragmentCellModelListener listener) {
        mListener = listener;
        return this;
    }
}
