/*
 * One results page per date in `dateArray`. Each page is a `FlightResultFragment` built from the
 * shared parameter bundle, its own date, the whole date list and the mode string. Page titles are
 * the dates formatted by `Utils.mediumMD`.
 */
package com.prilatec.prilatec.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prilatec.prilatec.fragment.FlightResultFragment;
import com.prilatec.prilatec.util.Utils;

import java.util.ArrayList;

public class FlightResultAdapter extends FragmentPagerAdapter {
    private Context context;
    private Bundle parameter;
    private ArrayList<String> dateArray;
    private String mode;

    public FlightResultAdapter(FragmentManager fm, Context context, Bundle parameter,
                               ArrayList<String> dateArray, String mode) {
        super(fm);

        this.context = context;
        this.parameter = parameter;
        this.dateArray = dateArray;
        this.mode = mode;
    }

    @Override
    public Fragment getItem(int position) {
        // Every page receives the same `parameter` bundle and `dateArray` instances; only the date
        // argument differs.
        return  FlightResultFragment.newInstance(context, parameter, dateArray.get(position),
                dateArray, mode);
    }

    @Override
    public int getCount() {
        // One page per date, so an empty list gives no pages.
        return dateArray.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Utils.mediumMD(dateArray.get(position), context);
    }
}
