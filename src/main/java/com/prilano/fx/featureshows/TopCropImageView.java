/*
 * Image view that scales its drawable to the frame width through a matrix anchored at the top-left
 * corner. The image therefore fills the width, and any extra height runs off the bottom edge.
 */
package com.prilano.fx.featureshows;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class TopCropImageView extends AppCompatImageView {

    public TopCropImageView(Context context) {
        super(context);
        // The matrix scale type is needed because ImageView uses the image matrix for drawing only
        // in that mode.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        Drawable drawable = getDrawable();
        Matrix matrix = getImageMatrix();

        if (drawable != null && matrix != null) {
            // The scale is based on the new frame's width alone. For example, a 1080 px wide view
            // showing a 540 px wide drawable gives 2.0 on both axes.
            float scaleFactor = (float) (r - l) / (float) drawable.getIntrinsicWidth();
            matrix.setScale(scaleFactor, scaleFactor, 0, 0);
            setImageMatrix(matrix);
        }

        // The matrix is updated before the superclass applies the new frame, so the first draw at
        // the new size already uses the matching scale.
        return super.setFrame(l, t, r, b);
    }
}
