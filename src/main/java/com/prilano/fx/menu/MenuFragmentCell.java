/*
 * A list row view that shows a model's title, an optional header, a footer view and a chevron
 * marking the selected row, and forwards taps on the title or chevron to a
 * MenuFragmentCellListener. Child views are found in onFinishInflate, so the cell must be inflated
 * from a layout holding header, title, chevron and footer ids. setModel stores the model and calls
 * update, which sets header, footer and chevron from the model, or clears them and restores the
 * plain title style when the model is null.
 */
package com.prilano.fx.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilano.fx.R;

// Cell for list.
public class MenuFragmentCell extends RelativeLayout implements View.OnClickListener {
    private MenuFragmentModel mModel;
    private MenuFragmentCellListener mListener;

    // Views.
    private TextView mHeader;
    private TextView mTitle;
    private View mChevron;
    private View mFooter;

    // State.
    private boolean mSelectedState;

    // Attributes (title text size in pixels).
    private float mTitleTextSize;

    ////////////////////////////////////////////////////////////////////////////////
    // Creation
    ////////////////////////////////////////////////////////////////////////////////

    public MenuFragmentCell(Context context) {
        super(context);

    }

    public MenuFragmentCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuFragmentCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Inherited
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views.
        mHeader = findViewById(R.id.header);
        mTitle = findViewById(R.id.title);
        // Only the title and chevron take clicks; header and footer taps do nothing.
        mTitle.setOnClickListener(this);
        // Base size cached in pixels so setSelectedState can add 2 px and later restore it instead
        // of growing on each call, e.g. 42 px becomes 44 px when selected and returns to 42.
        mTitleTextSize = mTitle.getTextSize();
        mChevron = findViewById(R.id.chevron);
        mChevron.setOnClickListener(this);
        mFooter = findViewById(R.id.footer);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Actions
    ////////////////////////////////////////////////////////////////////////////////

    public MenuFragmentCell update() {
        if (mModel != null) {
            mTitle.setText(mModel.title);

            if (mModel.showHeader) {
                mHeader.setVisibility(View.VISIBLE);
                // An empty header clears the text a recycled row had.
                if (!TextUtils.isEmpty(mModel.header)) {
                    mHeader.setText(mModel.header);
                } else {
                    mHeader.setText(null);
                }
            }
            else {
                mHeader.setText(null);
                mHeader.setVisibility(View.GONE);
            }

            if (mModel.showFooter) {
                mFooter.setVisibility(View.VISIBLE);
            }
            else {
                mFooter.setVisibility(View.GONE);
            }

            // The chevron follows the model's own selected flag; INVISIBLE keeps its layout space.
            if (mModel.isSelected()) {
                mChevron.setVisibility(View.VISIBLE);
            }
            else {
                mChevron.setVisibility(View.INVISIBLE);
            }
        }
        else {
            // With no model the row is blanked and the title size and typeface go back to the
            // unselected style.
            mHeader.setText(null);
            mHeader.setVisibility(View.GONE);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
            mTitle.setTypeface(null, Typeface.NORMAL);
            mTitle.setText(null);
            mChevron.setVisibility(View.INVISIBLE);
            mFooter.setVisibility(View.GONE);
        }

        return this;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until setListener has been called.
        if (mListener == null) {
            return;
        }

        // Title or chevron.
        if (mTitle.equals(v) ||
                mChevron.equals(v)) {
            mListener.onMenuFragmentCellClick(MenuFragmentCell.this);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Attributes
    ////////////////////////////////////////////////////////////////////////////////

    public MenuFragmentModel getModel() {
        return mModel;
    }

    /**
     * Returns this through update, so calls can be chained.
     */
    public MenuFragmentCell setModel(MenuFragmentModel model) {
        mModel = model;
        return update();
    }

    public MenuFragmentCellListener getListener() {
        return mListener;
    }

    public MenuFragmentCell setListener(MenuFragmentCellListener listener) {
        mListener = listener;
        return this;
    }

    public boolean isSelectedState() {
        return mSelectedState;
    }

    /**
     * Applies bold, the larger text and the chevron, then calls update; with a model, update
     * resets the chevron from the model's flag, and with no model it undoes the whole style.
     */
    public MenuFragmentCell setSelectedState(boolean selectedState) {
        // Title.
        if (selectedState) {
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize + 2);
            mTitle.setTypeface(null, Typeface.BOLD);
            mChevron.setVisibility(View.VISIBLE);
        }
        else {
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
            mTitle.setTypeface(null, Typeface.NORMAL);
            mChevron.setVisibility(View.INVISIBLE);
        }

        mSelectedState = selectedState;

        return update();
    }
}
