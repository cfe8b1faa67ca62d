/*
 * An image view whose height follows its width and the drawable's aspect ratio; without a drawable
 * it measures like a plain image view.
 */
package com.prilatec.prilatec.custom_view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ProportionalImageView extends AppCompatImageView {

    public ProportionalImageView(Context context) {
        super(context);
    }

    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProportionalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();

        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } else {
            // The width is the spec's size whatever its mode, so the view takes all the width it
            // is offered.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 1000 with a 400 by 200 drawable gives a height of 1000 * 200 / 400 =
            // 500; integer division drops any fraction.
            setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        }
    }
}
