/*
 * A TabLayout that, after each measure pass, sets its private minimum tab width to an equal share
 * of its measured width, so each tab is at least that share wide.
 */
package com.prilatec.prilatec.custom_view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        try {
            // With no tabs there is nothing to divide by, so the field is left unchanged.
            if (getTabCount() == 0)
                return;
            Field mTabMinWidth = TabLayout.class.getDeclaredField("mTabMinWidth");
            mTabMinWidth.setAccessible(true);
            // Example: a measured width of 1080 with 3 tabs gives 360; any fraction is cut off by
            // the int cast.
            mTabMinWidth.set(this, (int) ((float) getMeasuredWidth() / getTabCount()));

        } catch (Exception e) {
            // Any reflection failure, such as the field being absent, is only printed, and
            // measuring continues with the current minimum width.
            e.printStackTrace();
        }
    }
}
