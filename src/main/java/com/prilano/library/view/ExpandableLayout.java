package com.prilano.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.prilano.fx.R;

/**
 * A vertical layout of a top view that is always shown and a bottom view that expands below it.
 * The children are found by the ids expandableLayout_topView and expandableLayout_bottomView.
 */
public class ExpandableLayout extends LinearLayout {

    public interface OnExpandListener {
        void onExpand(View view, View topView);
    }

    private View topView;
    private View bottomView;
    private boolean expanded;
    private OnExpandListener onExpandListener;

    public ExpandableLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topView = findViewById(R.id.expandableLayout_topView);
        bottomView = findViewById(R.id.expandableLayout_bottomView);
        expanded = bottomView != null && bottomView.getVisibility() == VISIBLE;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setOnExpandListener(OnExpandListener listener) {
        onExpandListener = listener;
    }

    /**
     * Shows the bottom view after the delay, fading it in over the duration (milliseconds).
     */
    public void expand(int duration, int delay) {
        if (bottomView == null) {
            return;
        }
        expanded = true;
        bottomView.animate().cancel();
        bottomView.setVisibility(VISIBLE);
        if (duration <= 0 && delay <= 0) {
            bottomView.setAlpha(1f);
        } else {
            bottomView.setAlpha(0f);
            bottomView.animate().alpha(1f).setStartDelay(delay).setDuration(duration);
        }
        if (onExpandListener != null) {
            onExpandListener.onExpand(this, topView);
        }
    }

    /**
     * Hides the bottom view after the delay, fading it out over the duration (milliseconds).
     */
    public void collapse(int duration, int delay) {
        if (bottomView == null) {
            return;
        }
        expanded = false;
        bottomView.animate().cancel();
        if (duration <= 0 && delay <= 0) {
            bottomView.setVisibility(GONE);
        } else {
            bottomView.animate().alpha(0f).setStartDelay(delay).setDuration(duration)
                    .withEndAction(() -> bottomView.setVisibility(expanded ? VISIBLE : GONE));
        }
    }
}
