/*
 * Provides ticket detail pages for one reservation, one page when isReturn is false and two when
 * it is true. Each fragment is built from the reservation ID and its page position.
 */
package com.prilatec.prilatec.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prilatec.prilatec.fragment.TicketDetailFragment;

public class TicketDetailAdapter extends FragmentPagerAdapter {

    private int reservationID;
    private boolean isReturn;

    public TicketDetailAdapter(FragmentManager fm, int reservationID, boolean isReturn) {
        super(fm);
        this.reservationID = reservationID;
        this.isReturn = isReturn;
    }

    @Override
    public Fragment getItem(int position) {
        // The position, 0 or 1, is forwarded unchanged to the fragment factory.
        return TicketDetailFragment.newInstance(reservationID, position);
    }

    @Override
    public int getCount() {
        return isReturn ? 2 : 1;
    }
}
