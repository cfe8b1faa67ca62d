/*
 * Pages through a list of slideshows with one fragment per entry. Each Slideshow is serialized to
 * a JSON string with Gson and handed to the fragment factory, and the page count is the list size.
 */
package com.prilatec.prilatec.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prilatec.prilatec.fragment.SlideshowFragment;
import com.prilatec.prilatec.object.Slideshow;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SlideshowAdapter extends FragmentPagerAdapter {

    private ArrayList<Slideshow> slideshows;

    public SlideshowAdapter(FragmentManager fm, ArrayList<Slideshow> slideshows) {
        super(fm);
        this.slideshows = slideshows;
    }

    @Override
    public Fragment getItem(int position) {
        // A new Gson instance is created for each page request.
        return SlideshowFragment.newInstance(new Gson().toJson(slideshows.get(position)));
    }

    @Override
    public int getCount() {
        return slideshows.size();
    }
}
