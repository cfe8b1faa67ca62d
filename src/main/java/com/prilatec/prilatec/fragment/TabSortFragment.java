/*
 * Shows the sort choices for one leg of a flight search as a radio group. It keeps the choice in
 * AppHelper.departSort or AppHelper.returnSort, picked by the mode argument. onCreateView checks
 * the button that matches the stored code and then listens for changes. On a change it stores the
 * new button's position and notifies the host through SortFilterListener, which onAttach requires
 * the host activity to implement.
 */
package com.prilatec.prilatec.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.helper.AppHelper;
import com.prilatec.prilatec.listener.SortFilterListener;

public class TabSortFragment extends Fragment {
    /**
     * Argument key for the leg, read as "depart" or "return".
     */
    private static final String MODE = "mode";

    private SortFilterListener mListener;

    private RadioGroup pointsRadioGroup;

    public TabSortFragment() {
        // Required empty public constructor
    }

    public static TabSortFragment newInstance(String mode) {
        TabSortFragment fragment = new TabSortFragment();
        Bundle args = new Bundle();
        args.putString(MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tab_sort, container, false);

        pointsRadioGroup = (RadioGroup) view.findViewById(R.id.points_radio_group);

        // The saved choice is checked before the listener is attached, so restoring it does not
        // notify the host.
        switch (getArguments().getString(MODE)) {
            case "depart":
                // Codes map to buttons as 0 lowest price, 1 earliest departure, 2 latest
                // departure, 3 duration and 4 arrival time; any other value checks no button.
                switch (AppHelper.departSort) {
                    case 0 :
                        pointsRadioGroup.check(R.id.lowestPriceRadioButton);
                        break;
                    case 1 :
                        pointsRadioGroup.check(R.id.departureEarliestTimeRadioButton);
                        break;
                    case 2 :
                        pointsRadioGroup.check(R.id.departureLatestRadioButton);
                        break;
                    case 3 :
                        pointsRadioGroup.check(R.id.durationRadioButton);
                        break;
                    case 4 :
                        pointsRadioGroup.check(R.id.arriveTimeRadioButton);
                        break;
                }
                break;
            case "return":
                switch (AppHelper.returnSort) {
                    case 0 :
                        pointsRadioGroup.check(R.id.lowestPriceRadioButton);
                        break;
                    case 1 :
                        pointsRadioGroup.check(R.id.departureEarliestTimeRadioButton);
                        break;
                    case 2 :
                        pointsRadioGroup.check(R.id.departureLatestRadioButton);
                        break;
                    case 3 :
                        pointsRadioGroup.check(R.id.durationRadioButton);
                        break;
                    case 4 :
                        pointsRadioGroup.check(R.id.arriveTimeRadioButton);
                        break;
                }
                break;
        }

        pointsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The stored code is the checked button's position among the group's children. The
                // layout must keep the buttons in the 0 to 4 order used above for a choice to
                // reopen correctly; e.g. the third child stores 2, which later checks
                // departureLatestRadioButton.
                int index = radioGroup.indexOfChild(radioGroup.findViewById(i));
                // The mode is read again from the arguments on each change; any other mode stores
                // nothing and sends no notification.
                switch (getArguments().getString(MODE)) {
                    case "depart":
                        AppHelper.departSort = index;
                        // Called only after the new code is stored, so the host sees the updated
                        // value.
                        mListener.setOnRadioClickListener();
                        break;
                    case "return":
                        AppHelper.returnSort = index;
                        mListener.setOnRadioClickListener();
                        break;
                }

            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails with a RuntimeException unless the host activity implements
        // SortFilterListener.
        if (context instanceof SortFilterListener) {
            mListener = (SortFilterListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SortFilterListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the activity.
        mListener = null;
    }

}
