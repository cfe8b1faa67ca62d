/*
 * Shows the user's issued reservations for one tab, sorted by departure date, and keeps reloading
 * them while the fragment is resumed. onCreateView loads the list through ReservationModel and
 * starts the statusChecker loop on a Handler. Each later run of that loop reloads, redraws through
 * initReservationList and then reposts itself. onResume restarts the loop once flag is set, while
 * onPause and onDestroy remove any pending run. Tapping a row opens TicketDetailActivity for that
 * reservation.
 */
package com.prilatec.prilatec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.flight.FlightSearchActivity;
import com.prilatec.prilatec.activity.reservation.TicketDetailActivity;
import com.prilatec.prilatec.adapter.IssuedListAdapter;
import com.prilatec.prilatec.listener.OnViewClickListener;
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.object.Reservation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class IssuedFragment extends Fragment implements OnViewClickListener{

    /**
     * Argument key for whether this tab lists active reservations; newInstance sets it and both
     * loading calls read it.
     */
    private static final String ACTIVE = "active";
    private Handler handler;

    private ArrayList<Reservation> reservations;
    private IssuedListAdapter adapter;
    private ReservationModel reservationModel;

    private View rootView;

    private ListView listView;

    /**
     * exponent and base set the growing delay of the reload loop; exponent rises to 4 and then
     * stays there, and neither value is ever reset.
     */
    private int exponent = 0;
    private int base = 3;

    /**
     * flag tells onResume whether onCreateView has already started the loop. flagRepeat is false
     * only until the first run of statusChecker, so that run skips the reload onCreateView has
     * just done.
     */
    private boolean flag = false;
    private boolean flagRepeat = false;

    // Reloads the list with an exponentially growing delay between checks
    private Runnable statusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if (flagRepeat) {
                    reservations = reservationModel.getReservationIssued(getArguments().getBoolean(ACTIVE));
                    initReservationList();
                }
            } finally {
                // The next run is posted even if the reload throws. The first run waits 3000 +
                // 20000 = 23 s. Later runs wait 3^exponent minutes plus 20 s, with exponent read
                // before its increment while it is at most 3: 80 s, 200 s, 560 s, 1640 s, and then
                // 4880 s for every run after.
                handler.postDelayed(statusChecker, (long)(
                        (flagRepeat ? Math.pow(base, exponent <= 3 && flagRepeat ? exponent++ : exponent) * 60000 : 3000) + 20000));
                flagRepeat = true;
            }
        }
    };

    /**
     * Runs statusChecker synchronously on the caller's thread. Once flagRepeat is true, a restart
     * reloads at once and keeps the delay already reached.
     */
    void startRepeatingTask() {
        statusChecker.run();
    }

    void stopRepeatingTask() {
        handler.removeCallbacks(statusChecker);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (flag) {
            startRepeatingTask();
        }
        flag = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRepeatingTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRepeatingTask();
    }

    public static IssuedFragment newInstance(int tab) {
        IssuedFragment f = new IssuedFragment();

        Bundle b = new Bundle();
        // Tab 0 is stored as true; any other tab number is stored as false.
        b.putBoolean(ACTIVE, tab == 0);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ticket_issued, container, false);

        reservationModel = new ReservationModel(rootView.getContext());
        reservations = reservationModel.getReservationIssued(getArguments().getBoolean(ACTIVE));

        initReservationList();

        handler = new Handler();
        // A view made again (back from the back stack) starts the loop here, so the resume that
        // follows skips it, as the first one does.
        flag = false;
        startRepeatingTask();

        return rootView;
    }

    private void initReservationList() {
        if (reservations.size() > 0) {
            // Sorts the shared list in place, so adapter positions follow departure order.
            Collections.sort(reservations, new Comparator<Reservation>() {
                @Override
                public int compare(Reservation r1, Reservation r2) {
                    return r1.getDepartDate().compareTo(r2.getDepartDate());
                }
            });

            rootView.findViewById(R.id.issuedList).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layoutTicketEmpty).setVisibility(View.GONE);

            // A new adapter is built on every reload rather than the old one being refreshed.
            adapter = new IssuedListAdapter(getActivity(), reservations, this);
            listView = (ListView) rootView.findViewById(R.id.issuedList);

            listView.setAdapter(adapter);

        }else{
            rootView.findViewById(R.id.issuedList).setVisibility(View.GONE);
            rootView.findViewById(R.id.layoutTicketEmpty).setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.textViewFlightSearch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), FlightSearchActivity.class));
                }
            });
        }
    }

    @Override
    public void setOnViewClickListener(View view, int position) {
        // Reads the row from the adapter, which holds the sorted list, so the position maps to the
        // reservation shown in that row.
        Reservation reservation = (Reservation) listView.getAdapter().getItem(position);

        Intent intent = new Intent(getActivity(), TicketDetailActivity.class);
        intent.putExtra("reservation_id", reservation.getReservationID());
        intent.putExtra("is_return", reservation.isReturn());
        startActivity(intent);
    }

    /**
     * Clicks that carry a target are ignored by this list.
     */
    @Override
    public void setOnViewClickListener(View view, int position, String target) {

    }
}
