/*
 * Builds one filter tab of a flight search, for the departing or the returning leg as chosen by
 * the mode argument, from options and selections held in static AppHelper fields. onCreateView
 * adds a checkbox for each airline, offered cabin class and transit count, and restores the price
 * range bar. Every control writes its changes straight back into the matching AppHelper selection.
 * Three header rows switch which checkbox list is visible. The apply button tells the host through
 * OnFragmentInteractionListener, which onAttach requires the host to implement.
 */
package com.prilatec.prilatec.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.helper.AppHelper;
import com.prilatec.prilatec.listener.OnFragmentInteractionListener;
import com.prilatec.prilatec.model.AirlineModel;
import com.prilatec.prilatec.object.Airline;
import com.prilatec.prilatec.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * A simple {@link Fragment} subclass.
 * Activities that create an instance of this fragment must implement
 * the {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link TabFilterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TabFilterFragment extends Fragment {
    /**
     * Argument key for the leg, read as "depart" or "return".
     */
    private static final String MODE = "mode";

    /**
     * The host activity, set in onAttach and cleared in onDetach, so it is null while the fragment
     * is detached.
     */
    private OnFragmentInteractionListener mListener;

    public TabFilterFragment() {
        // Required empty public constructor
    }

    public static TabFilterFragment newInstance(String mode) {
        TabFilterFragment fragment = new TabFilterFragment();

        Bundle args = new Bundle();
        // The mode is kept in the arguments, so it survives fragment recreation and is read again
        // on every onCreateView.
        args.putString(MODE, mode);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tab_filter, container, false);

        // These views are final because the listeners below capture them.
        final LinearLayout layoutAirline = (LinearLayout) view.findViewById(R.id.listCheckboxAirlines);
        final LinearLayout layoutClass = (LinearLayout) view.findViewById(R.id.listCheckboxClass);
        final LinearLayout layoutTransitNum = (LinearLayout) view.findViewById(R.id.listCheckboxTransitNum);
        final TextView tvPriceMin = (TextView) view.findViewById(R.id.minPriceTextView);
        final TextView tvPriceMax = (TextView) view.findViewById(R.id.maxPriceTextView);
        final RangeSeekBar rangeSeekbarPrice = (RangeSeekBar) view.findViewById(R.id.rangeSeekbarPrice);
        AirlineModel airlineModel = new AirlineModel(getContext());
        // Any mode other than "depart" or "return" leaves the three lists and the price bar
        // unfilled. A null mode throws NullPointerException at this switch.
        switch (getArguments().getString(MODE)) {
            case "depart" :
                // The airline choices come from AirlineModel given departFilterAirline. Each
                // becomes a checkbox labelled with the airline's name and tracked by its flight
                // code.
                ArrayList<Airline> airlines = airlineModel.getAirlines(AppHelper.departFilterAirline);
                for (int i = 0; i < airlines.size(); i++) {
                    // A fresh set of checkboxes is created each time the view is built, filled
                    // from the current AppHelper state.
                    final CheckBox cb = new CheckBox(getContext());
                    // Airline checkboxes get ids 0 to n-1 by position; the class and transit
                    // checkboxes get no id.
                    cb.setId(i);
                    cb.setText(airlines.get(i).getName());
                    final Airline airline = airlines.get(i);
                    String airlineCode = airline.getFlightCode();
                    // The checked state is restored before the listener is attached, so restoring
                    // it does not add the code to departSelectedAirline a second time.
                    if (AppHelper.departSelectedAirline.contains(airlineCode))
                        cb.setChecked(true);
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Selections are stored by flight code, not by name or position.
                            if (isChecked)
                                AppHelper.departSelectedAirline.add(airline.getFlightCode());
                            else
                                AppHelper.departSelectedAirline.remove(airline.getFlightCode());
                        }
                    });
                    layoutAirline.addView(cb);
                }
                // Cabin classes appear in this fixed order and only when departFilterClass
                // contains them, so a class missing from that list gets no checkbox.
                String[] cabinClassesDepart = {"pro", "eco", "bus"};
                for (int i = 0; i < cabinClassesDepart.length; i++) {
                    final String cabinClass = cabinClassesDepart[i];
                    if (AppHelper.departFilterClass.contains(cabinClass)) {
                        final CheckBox cb = new CheckBox(getContext());
                        // Builds the resource name from the class code, e.g. "eco" gives
                        // R.string.class_eco. The strings class_pro, class_eco and class_bus must
                        // exist, because a missing one yields 0 and setText(0) throws
                        // Resources.NotFoundException.
                        int id = getResources().getIdentifier("class_" + cabinClass, "string", getContext().getPackageName());
                        cb.setText(id);
                        if (AppHelper.departSelectedClass.contains(cabinClass))
                            cb.setChecked(true);
                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked)
                                    AppHelper.departSelectedClass.add(cabinClass);
                                else
                                    AppHelper.departSelectedClass.remove(cabinClass);
                            }
                        });
                        layoutClass.addView(cb);
                    }
                }
                // Sorts the shared AppHelper list in place as strings, so the order is
                // lexicographic, e.g. "0", "1", "2".
                Collections.sort(AppHelper.departFilterTransitNum);
                for (int i = 0; i < AppHelper.departFilterTransitNum.size(); i++) {
                    final CheckBox cb = new CheckBox(getContext());
                    // final so the listener adds and removes exactly the string shown on this row.
                    final String transitNum = AppHelper.departFilterTransitNum.get(i);
                    // Each entry must be a decimal integer, or parseInt throws. 0 shows the
                    // direct-flight label, and any other n shows n, a space and the transit label,
                    // e.g. "2 " followed by that string.
                    if (Integer.parseInt(transitNum) == 0)
                        cb.setText(R.string.direct_flight);
                    else
                        cb.setText(transitNum + " " + getResources().getString(R.string.transit));
                    if (AppHelper.departSelectedTransitNum.contains(transitNum))
                        cb.setChecked(true);
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked)
                                AppHelper.departSelectedTransitNum.add(transitNum);
                            else
                                AppHelper.departSelectedTransitNum.remove(transitNum);
                        }
                    });
                    layoutTransitNum.addView(cb);
                }

                // The bar's bounds span the full price range, while its thumbs are restored from
                // the last selection. Both labels show the selected values through
                // Utils.numberFormat.
                rangeSeekbarPrice.setRangeValues(Integer.valueOf(AppHelper.departPriceMin), Integer.valueOf(AppHelper.departPriceMax));
                rangeSeekbarPrice.setSelectedMinValue(AppHelper.departSelectedPriceMin);
                rangeSeekbarPrice.setSelectedMaxValue(AppHelper.departSelectedPriceMax);
                tvPriceMin.setText(Utils.numberFormat(AppHelper.departSelectedPriceMin));
                tvPriceMax.setText(Utils.numberFormat(AppHelper.departSelectedPriceMax));
                // Any move of either thumb overwrites both selected bounds and refreshes both
                // labels.
                rangeSeekbarPrice.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                    @Override
                    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                        AppHelper.departSelectedPriceMin = minValue;
                        AppHelper.departSelectedPriceMax = maxValue;
                        tvPriceMin.setText(Utils.numberFormat(AppHelper.departSelectedPriceMin));
                        tvPriceMax.setText(Utils.numberFormat(AppHelper.departSelectedPriceMax));
                    }
                });

                break;
            // Repeats the depart branch step for step, reading and writing the return fields of
            // AppHelper, so the two legs keep separate filters.
            case "return":
                airlines = airlineModel.getAirlines(AppHelper.returnFilterAirline);
                for (int i = 0; i < airlines.size(); i++) {
                    final CheckBox cb = new CheckBox(getContext());
                    cb.setId(i);
                    cb.setText(airlines.get(i).getName());
                    final Airline airline = airlines.get(i);
                    String airlineCode = airline.getFlightCode();
                    if (AppHelper.returnSelectedAirline.contains(airlineCode))
                        cb.setChecked(true);
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked)
                                AppHelper.returnSelectedAirline.add(airline.getFlightCode());
                            else
                                AppHelper.returnSelectedAirline.remove(airline.getFlightCode());
                        }
                    });
                    layoutAirline.addView(cb);
                }
                String[] cabinClassesReturn = {"pro", "eco", "bus"};
                for (int i = 0; i < cabinClassesReturn.length; i++) {
                    final String cabinClass = cabinClassesReturn[i];
                    if (AppHelper.returnFilterClass.contains(cabinClass)) {
                        final CheckBox cb = new CheckBox(getContext());
                        int id = getResources().getIdentifier("class_" + cabinClass, "string", getContext().getPackageName());
                        cb.setText(id);
                        if (AppHelper.returnSelectedClass.contains(cabinClass))
                            cb.setChecked(true);
                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked)
                                    AppHelper.returnSelectedClass.add(cabinClass);
                                else
                                    AppHelper.returnSelectedClass.remove(cabinClass);
                            }
                        });
                        layoutClass.addView(cb);
                    }
                }
                // Sorts returnFilterTransitNum in place, as the depart branch does with its own
                // list.
                Collections.sort(AppHelper.returnFilterTransitNum);
                for (int i = 0; i < AppHelper.returnFilterTransitNum.size(); i++) {
                    final CheckBox cb = new CheckBox(getContext());
                    final String transitNum = AppHelper.returnFilterTransitNum.get(i);
                    if (Integer.parseInt(transitNum) == 0)
                        cb.setText(R.string.direct_flight);
                    else
                        cb.setText(transitNum + " " + getResources().getString(R.string.transit));
                    if (AppHelper.returnSelectedTransitNum.contains(transitNum))
                        cb.setChecked(true);
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked)
                                AppHelper.returnSelectedTransitNum.add(transitNum);
                            else
                                AppHelper.returnSelectedTransitNum.remove(transitNum);
                        }
                    });
                    layoutTransitNum.addView(cb);
                }

                rangeSeekbarPrice.setRangeValues(Integer.valueOf(AppHelper.returnPriceMin), Integer.valueOf(AppHelper.returnPriceMax));
                rangeSeekbarPrice.setSelectedMinValue(AppHelper.returnSelectedPriceMin);
                rangeSeekbarPrice.setSelectedMaxValue(AppHelper.returnSelectedPriceMax);
                tvPriceMin.setText(Utils.numberFormat(AppHelper.returnSelectedPriceMin));
                tvPriceMax.setText(Utils.numberFormat(AppHelper.returnSelectedPriceMax));
                // Writes only returnSelectedPriceMin and returnSelectedPriceMax, leaving the
                // depart range untouched.
                rangeSeekbarPrice.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                    @Override
                    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                        AppHelper.returnSelectedPriceMin = minValue;
                        AppHelper.returnSelectedPriceMax = maxValue;
                        tvPriceMin.setText(Utils.numberFormat(AppHelper.returnSelectedPriceMin));
                        tvPriceMax.setText(Utils.numberFormat(AppHelper.returnSelectedPriceMax));
                    }
                });
                break;
        }

        // These header rows act as tabs among the three checkbox lists; which list shows first is
        // left to the layout.
        final RelativeLayout airlineFilterLayout = (RelativeLayout) view.findViewById(R.id.airlineFilterChoiceLayout);
        final ImageView ivAirline = (ImageView) view.findViewById(R.id.arrowRightAirlineImageView);
        final RelativeLayout classFilterLayout = (RelativeLayout) view.findViewById(R.id.classFilterChoiceLayout);
        final ImageView ivClass = (ImageView) view.findViewById(R.id.arrowRightClassImageView);
        final RelativeLayout transitFilterLayout = (RelativeLayout) view.findViewById(R.id.transitFilterChoiceLayout);
        final ImageView ivTransit = (ImageView) view.findViewById(R.id.arrowRightTransitImageView);

        // Opening a section shows its list and hides the other two. It also hides that section's
        // arrow and shows the arrows of the closed ones.
        airlineFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutAirline.setVisibility(View.VISIBLE);
                layoutClass.setVisibility(View.GONE);
                layoutTransitNum.setVisibility(View.GONE);
                ivAirline.setVisibility(View.GONE);
                ivClass.setVisibility(View.VISIBLE);
                ivTransit.setVisibility(View.VISIBLE);
            }
        });

        classFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutAirline.setVisibility(View.GONE);
                layoutClass.setVisibility(View.VISIBLE);
                layoutTransitNum.setVisibility(View.GONE);
                ivAirline.setVisibility(View.VISIBLE);
                ivClass.setVisibility(View.GONE);
                ivTransit.setVisibility(View.VISIBLE);
            }
        });

        transitFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutAirline.setVisibility(View.GONE);
                layoutClass.setVisibility(View.GONE);
                layoutTransitNum.setVisibility(View.VISIBLE);
                ivAirline.setVisibility(View.VISIBLE);
                ivClass.setVisibility(View.VISIBLE);
                ivTransit.setVisibility(View.GONE);
            }
        });

        // Applying only notifies the host: the listeners above have already written each choice
        // into AppHelper, so nothing is gathered here.
        LinearLayout applyButton = (LinearLayout) view.findViewById(R.id.applyFilter);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonPressed();
            }
        });
        return view;
    }

    /**
     * Does nothing while the fragment is detached and mListener is null.
     */
    public void onButtonPressed() {
        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails with a RuntimeException naming the context unless the host implements
        // OnFragmentInteractionListener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to the activity after detaching.
        mListener = null;
    }

}
