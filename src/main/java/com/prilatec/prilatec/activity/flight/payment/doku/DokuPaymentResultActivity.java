/*
 * Shows a payment-success screen for a reservation: the bank as title, and a thank-you message
 * containing the email extra. While in the foreground it polls for ticket issuance. A
 * self-rescheduling Runnable calls FlightHelper.checkReservation every 60 seconds, re-reads the
 * reservation, and shows a success dialog once when either status is issued. onPause and onDestroy
 * stop polling, and onResume restarts it after the first resume.
 */
package com.prilatec.prilatec.activity.flight.payment.doku;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.reservation.TicketBookingActivity;
import com.prilatec.prilatec.activity.reservation.TicketIssuedActivity;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.helper.FlightHelper;
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.object.Reservation;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class DokuPaymentResultActivity extends BaseActivity {
    private boolean flag = false;
    private boolean flagRepeat = false;
    /**
     * Limits the issued dialog to one showing for the life of this activity, across pauses.
     */
    private boolean flagDialog = false;
    private Handler handler;
    private Runnable statusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                // Skipped on the first run from onCreate, so the first check is 60 s later; later
                // resumes check at once because the flag stays true.
                if (flagRepeat) {
                    FlightHelper.checkReservation(getApplicationContext(), reservation.getReservationID());
                    // Re-read after the check, so the status test below uses what is stored once
                    // that call returns.
                    reservation = new ReservationModel(DokuPaymentResultActivity.this).getReservation(reservation.getReservationID());

                    if ((reservation.getStatus1().equals("issued") || (reservation.getStatus2() != null && reservation.getStatus2().equals("issued"))) && !flagDialog) {
                        flagDialog = true;
                        final Dialog dialog = new Dialog(DokuPaymentResultActivity.this, R.style.CustomDialogTheme);
                        dialog.setContentView(R.layout.dialog_success);
                        dialog.setCancelable(true);
                        TextView dialog_info_title = dialog.findViewById(R.id.dialog_info_title);
                        TextView dialog_info_text = dialog.findViewById(R.id.dialog_info_text);
                        dialog_info_title.setText(R.string.issued_success);
                        dialog_info_text.setText(R.string.issued_success_text);
                        dialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(DokuPaymentResultActivity.this, TicketIssuedActivity.class));
                            }
                        });
                        dialog.show();
                    }
                }
                flagRepeat = true;
            } finally {
                // Posted in finally so the chain continues even if the check or the dialog code
                // throws; removeCallbacks is what ends it.
                handler.postDelayed(statusChecker, 60000);
            }
        }
    };

    private Reservation reservation;

    void startRepeatingTask() {
        statusChecker.run();
    }
    void stopRepeatingTask() {
        handler.removeCallbacks(statusChecker);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate already started polling, so the first resume skips it; without the flag two
        // chains would be queued.
        if (flag) {
            startRepeatingTask();
        }

        flag = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRepeatingTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRepeatingTask();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doku_payment_result);

        Toolbar toolbar = findViewById(R.id.toolbarDokuPaymentResult);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be loaded before startRepeatingTask and the toolbar title, since both dereference
        // it.
        reservation = new ReservationModel(this).getReservation(getIntent().getIntExtra("reservation_id", 0));

        handler = new Handler();

        startRepeatingTask();

        TextView textViewToolbarTitle = findViewById(R.id.textViewToolbarTitle);
        textViewToolbarTitle.setText(reservation.getBank());

        TextView textViewPaymentResult = findViewById(R.id.textViewPaymentResult);
        textViewPaymentResult.setText(R.string.payment_success);

        HtmlTextView textViewPaymentMessage = findViewById(R.id.textViewPaymentMessage);
        textViewPaymentMessage.setHtml(getResources().getString(R.string.thank_you, getIntent().getStringExtra("email")));
        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops polling before leaving; this activity is not finished, and onPause would
                // stop it too.
                stopRepeatingTask();
                startActivity(new Intent(DokuPaymentResultActivity.this, TicketBookingActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes first, so this screen is not kept below TicketBookingActivity.
        finish();
        startActivity(new Intent(this, TicketBookingActivity.class));
    }
}
