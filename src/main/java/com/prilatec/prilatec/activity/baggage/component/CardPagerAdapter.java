/*
 * Supplies card views from a list as ViewPager pages: each page is the card itself, added to the
 * pager's container when shown and removed when destroyed.
 */
package com.prilatec.prilatec.activity.baggage.component;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of card views, kept in a list so getCardViewAt can hand one out for scaling. A position
 * with no card gives null.
 */
public class CardPagerAdapter extends PagerAdapter {
    private List<CardView> mViews = new ArrayList<>();

    public CardView getCardViewAt(int position) {
        return position >= 0 && position < mViews.size() ? mViews.get(position) : null;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the card itself as the page key, so matching is by identity.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Unlike getCardViewAt, this does no bounds check; it relies on the pager asking only for
        // positions below getCount.
        CardView cardView = mViews.get(position);
        container.addView(cardView);
        return cardView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The card stays in mViews, so the same view instance is added again when its page comes
        // back.
        container.removeView((View) object);
    }
}
