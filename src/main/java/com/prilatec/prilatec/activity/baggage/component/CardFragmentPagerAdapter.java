/*
 * Serves the fragments held in its list to a ViewPager by position, and takes the page count from
 * the list size. FragmentStatePagerAdapter drops the state of fragments that leave the pager and
 * calls getItem again when their page returns.
 */
package com.prilatec.prilatec.activity.baggage.component;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment form of the card pager: one fragment per card page.
 */
public class CardFragmentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * getItem and getCount both read this list, so it must hold a fragment for every position
     * below getCount.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    public CardFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
