/*
 * Backs a two-page pager holding a sort tab and a filter tab, both created with the same mode
 * string.
 */
package com.prilatec.prilatec.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.fragment.TabFilterFragment;
import com.prilatec.prilatec.fragment.TabSortFragment;

public class SortFilterAdapter extends FragmentPagerAdapter {

    private String mode;
    private Context context;

    public SortFilterAdapter(FragmentManager fm, Context context, String mode) {
        super(fm);
        this.mode = mode;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the sort tab; every other position, which with a count of 2 means only 1,
        // gives the filter tab.
        if (position == 0)
            return TabSortFragment.newInstance(mode);
        else
            return TabFilterFragment.newInstance(mode);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same order as getItem and come from string resources through the
        // stored context.
        if (position == 0)
            return context.getString(R.string.sort);
        else
            return context.getString(R.string.filter);
    }

    @Override
    public int getCount() {
        // Fixed count that must match the two branches in getItem and getPageTitle.
        return 2;
    }
}
