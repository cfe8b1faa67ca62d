package com.prilatec.prilatec.activity.baggage.component;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

/**
 * Lifts the card nearest the centre of the pager: its shadow deepens as it reaches the centre and,
 * while scaling is on, it grows up to 1.1 times its size. Cards moving away return to normal.
 */
public class ShadowTransformer implements ViewPager.PageTransformer {
    private static final float MAX_SCALE = 1.1f;
    private static final float MAX_ELEVATION_FACTOR = 4f;
    private boolean mScalingEnabled;

    public void enableScaling(boolean enable) {
        mScalingEnabled = enable;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // 1 at the centre, 0 one page or more away.
        float centred = Math.max(0f, 1f - Math.abs(position));
        float scale = mScalingEnabled ? 1f + (MAX_SCALE - 1f) * centred : 1f;

        page.setScaleX(scale);
        page.setScaleY(scale);

        if (page instanceof CardView) {
            CardView cardView = (CardView) page;
            float baseElevation = cardView.getMaxCardElevation() / MAX_ELEVATION_FACTOR;
            cardView.setCardElevation(baseElevation + baseElevation * (MAX_ELEVATION_FACTOR - 1f) * centred);
        }
    }
}
