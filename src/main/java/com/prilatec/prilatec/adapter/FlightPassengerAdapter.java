/*
 * Pages one passenger form per traveller, ordered adults, then children, then infants. The counts
 * come from the bundle's "adult", "child" and "infant" ints. Each position maps to a type by
 * range, and titles number passengers within their own group. Fragments currently attached are
 * tracked in a `SparseArray`, so callers can reach the live form on a page.
 */
package com.prilatec.prilatec.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.fragment.FlightPassengerFragment;

public class FlightPassengerAdapter extends FragmentPagerAdapter {
    /**
     * Maps page position to the fragment instance currently alive for it.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    private Bundle parameter;
    private Context context;

    public FlightPassengerAdapter(FragmentManager fm, Context context, Bundle parameter) {
        super(fm);

        this.parameter = parameter;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // With adult=2, child=1, infant=1: positions 0–1 are adults, 2 is a child, 3 is an infant.
        if (position < parameter.getInt("adult")) {
            return FlightPassengerFragment.newInstance(context, parameter, "adult", position);
        } else if (position >= parameter.getInt("adult") && position < (parameter.getInt("adult") + parameter.getInt("child"))) {
            return FlightPassengerFragment.newInstance(context, parameter, "child", position);
        } else {
            return FlightPassengerFragment.newInstance(context, parameter, "infant", position);
        }
    }

    @Override
    public int getCount() {
        // `Bundle.getInt` yields 0 for a missing key, so an absent type adds no pages.
        return parameter.getInt("adult") + parameter.getInt("child") + parameter.getInt("infant");
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position < parameter.getInt("adult")) {
            // Numbering restarts in each group. With adult=2, position 2 becomes child 1 (2-2+1),
            // and with child=1, position 3 becomes infant 1 (3-2-1+1).
            return context.getString(R.string.adult) + " " + Integer.toString(position + 1);
        } else if (position >= parameter.getInt("adult") && position < (parameter.getInt("adult") + parameter.getInt("child"))) {
            return context.getString(R.string.child) + " " +  Integer.toString(position - parameter.getInt("adult") + 1);
        } else {
            return context.getString(R.string.infant) + " " + Integer.toString(
                    position - parameter.getInt("adult") - parameter.getInt("child") + 1);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // `super` may return a fragment the `FragmentManager` already holds rather than a new one
        // from `getItem`, so the registry records whatever it returns.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropped here so `getRegisteredFragment` returns null for pages that are not currently
        // instantiated.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
