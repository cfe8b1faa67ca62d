/*
 * Backs a two-tab pager of issued tickets. The tab position is passed to IssuedFragment, and
 * titles come from string resources: active tickets at position 0, used tickets otherwise.
 */
package com.prilatec.prilatec.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.fragment.IssuedFragment;

public class TicketIssuedAdapter extends FragmentPagerAdapter {

    private Context context;

    public TicketIssuedAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return IssuedFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0)
            return context.getString(R.string.active_ticket);
        else
            return context.getString(R.string.used_ticket);
    }

    @Override
    public int getCount() {
        // Fixed at two tabs to match the two title branches.
        return 2;
    }
}
