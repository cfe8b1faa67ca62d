/*
 * Shows how to pay a reservation by virtual account transfer. It reads the reservation and a bank
 * passed in the intent, then fills in the invoice, account number, amount and deadline, and builds
 * each channel's instructions from string resources keyed by the bank's account code. While the
 * screen is in the foreground, a Handler task asks FlightHelper to check the reservation about
 * once a minute. A countdown timer reloads the reservation every second to refresh the remaining
 * time and shows a success dialog once it is issued. onPause and onDestroy stop both, and onResume
 * restarts them except on the resume that directly follows onCreate.
 */
package com.prilatec.prilatec.activity.flight.payment.nicepay;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.MainActivity;
import com.prilatec.prilatec.activity.flight.FlightBookingResultActivity;
import com.prilatec.prilatec.activity.reservation.TicketBookingActivity;
import com.prilatec.prilatec.activity.reservation.TicketIssuedActivity;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.helper.FlightHelper;
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.object.Bank;
import com.prilatec.prilatec.object.Reservation;
import com.prilatec.prilatec.util.Utils;
import com.google.gson.Gson;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class VANicepayActivity extends BaseActivity {

    private ReservationModel reservationModel;
    private Reservation reservation;
    private MyCountDownTimer myCountDownTimer;
    /**
     * flag stays false until the first onResume, so that resume does not start a second checker or
     * timer on top of the ones onCreate started. flagRepeat makes the checker skip the reservation
     * check on its very first run.
     */
    private boolean flag = false, flagRepeat = false;

    //Statuschecker Block
    private Handler handler;
    /**
     * Reposts itself in finally, so the 60 second schedule continues even if checkReservation
     * throws. The first run only arms the schedule. For example, when started from onCreate, the
     * first check happens about 60 seconds later.
     */
    private Runnable statusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if (flagRepeat) {
                    FlightHelper.checkReservation(getApplicationContext(), reservation.getReservationID());
                }
                flagRepeat = true;
            } finally {
                handler.postDelayed(statusChecker, 60000);
            }
        }
    };

    /**
     * Runs the first pass directly on the calling thread, so handler must already exist. onCreate
     * creates it just before calling this.
     */
    void startRepeatingTask() {
        statusChecker.run();
    }

    /**
     * Removes the pending repost. Nothing runs again until startRepeatingTask is called.
     */
    void stopRepeatingTask() {
        handler.removeCallbacks(statusChecker);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On later resumes flagRepeat is already true, so restarting the checker runs a check
        // immediately rather than a minute later.
        if (flag) {
            startRepeatingTask();
            // A new timer counts only the time left until the time limit, as onCreate's does.
            MyCountDownTimer timer = new MyCountDownTimer((long) Utils.timeDiffMinutes(Utils.getDateTimeNowInUTCPlus7(), reservation.getTimeLimit(), 0.0) * 60 * 1000, 1000);
            // Carries the dialog state over so an issued dialog already shown before the pause is
            // not shown again by the new timer.
            timer.flagDialog = myCountDownTimer.flagDialog;
            myCountDownTimer = timer;
            myCountDownTimer.start();
        }
        flag = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        stopRepeatingTask();
        // A cancelled CountDownTimer is not restarted here. onResume builds a fresh one with the
        // remaining time instead.
        myCountDownTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopRepeatingTask();
        myCountDownTimer.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vanicepay);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarVANicepay);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView)findViewById(R.id.textViewToolbarTitle)).setText(R.string.payment);

        reservationModel = new ReservationModel(this);
        // The bank arrives as a JSON string and is read with Gson. A missing reservation_id falls
        // back to 0.
        Bank bank = new Gson().fromJson(getIntent().getStringExtra("bank"), Bank.class);
        reservation = reservationModel.getReservation(getIntent().getIntExtra("reservation_id", 0));

        //Statuschecker Block
        handler = new Handler();
        // Must come after the Handler is created, because the first run posts to it.
        startRepeatingTask();

        ((TextView) findViewById(R.id.reservationIdTextView)).setText(reservation.getInvoice());
        ((TextView) findViewById(R.id.bankNameTextView)).setText(bank.getName());
        ((TextView) findViewById(R.id.accountNumberTextView)).setText(reservation.getPaidFrom());
        ((TextView) findViewById(R.id.transferAmountTextView)).setText(Utils.numberFormatCurrency(reservation.getAmount()));
        ((TextView) findViewById(R.id.datetimePaybyTextView)).setText(Utils.longDateTime(reservation.getTimeLimit(), VANicepayActivity.this) + (getCurLang().equals("en") ? " GMT+7" : " WIB"));
        ((TextView) findViewById(R.id.timerTextView)).setText(Utils.strTimeDiff(Utils.getDateTimeNowInUTCPlus7(), reservation.getTimeLimit()));

        findViewById(R.id.layoutReservationID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VANicepayActivity.this, FlightBookingResultActivity.class);
                intent.putExtra("reservation_id", reservation.getReservationID());
                startActivity(intent);
            }
        });

        findViewById(R.id.layoutAccountNumber).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Virtual Account Number", reservation.getPaidFrom());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(VANicepayActivity.this, R.string.virtual_account_number_copied, Toast.LENGTH_LONG).show();
            }
        });
        findViewById(R.id.copyAmount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Jumlah Transfer",String.valueOf(reservation.getAmount()));
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(VANicepayActivity.this, "Jumlah Transfer Berhasil di Copy", Toast.LENGTH_LONG).show();

            }
        });

        // Only the account code "BNIN" gets the SMS banking section. Its button and divider are
        // shown, but the body starts collapsed. The resource name is built the same way as the
        // other channels, for example "va_bnin_sms_banking", and is formatted with the
        // currency-formatted amount first and the virtual account number second.
        if(bank.getAccount().equals("BNIN")){
            findViewById(R.id.smsBankingButton).setVisibility(View.VISIBLE);
            findViewById(R.id.smsBankingLayout).setVisibility(View.GONE);
            findViewById(R.id.smsBankingDivider).setVisibility(View.VISIBLE);
            String text =  getResources().getString(getResources().getIdentifier("va_"+ bank.getAccount().toLowerCase() + "_sms_banking", "string", getPackageName()), Utils.numberFormatCurrency(reservation.getAmount()), reservation.getPaidFrom());
            ((HtmlTextView) findViewById(R.id.textViewSmsBanking)).setHtml(text);
        }else {
            findViewById(R.id.smsBankingButton).setVisibility(View.GONE);
            findViewById(R.id.smsBankingLayout).setVisibility(View.GONE);
            findViewById(R.id.smsBankingDivider).setVisibility(View.GONE);
        }


        String textATM, textMobileBanking, textInternetBanking;
        // Each resource name comes from the lowercased account code plus a channel suffix, for
        // example "BNIN" gives va_bnin_atm. A string must exist for all three channels for every
        // account code that reaches this screen; otherwise getIdentifier returns 0 and getString
        // throws.
        textATM =  getResources().getString(getResources().getIdentifier("va_"+ bank.getAccount().toLowerCase() + "_atm", "string", getPackageName()), Utils.numberFormatCurrency(reservation.getAmount()), reservation.getPaidFrom());;
        textMobileBanking =  getResources().getString(getResources().getIdentifier("va_"+ bank.getAccount().toLowerCase() + "_mobile_banking", "string", getPackageName()), Utils.numberFormatCurrency(reservation.getAmount()), reservation.getPaidFrom());;
        textInternetBanking =  getResources().getString(getResources().getIdentifier("va_"+ bank.getAccount().toLowerCase() + "_internet_banking", "string", getPackageName()), Utils.numberFormatCurrency(reservation.getAmount()), reservation.getPaidFrom());;
        ((HtmlTextView) findViewById(R.id.textViewATM)).setHtml(textATM);
        ((HtmlTextView) findViewById(R.id.textViewMobileBanking)).setHtml(textMobileBanking);
        ((HtmlTextView) findViewById(R.id.textViewInternetBanking)).setHtml(textInternetBanking);

        // The four sections work as an accordion. hiddenLayout collapses all of them with down
        // arrows, then the tapped one is opened with an up arrow. Tapping an open section leaves
        // it open.
        findViewById(R.id.atmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                findViewById(R.id.atmLayout).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.atmArrowImageView)).setImageResource(R.drawable.ic_arrow_up);
            }
        });
        findViewById(R.id.mobileBankingButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                findViewById(R.id.mobileBankingLayout).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.mobileBankingArrowImageView)).setImageResource(R.drawable.ic_arrow_up);
            }
        });
        findViewById(R.id.internetBankingButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                findViewById(R.id.internetBankingLayout).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.internetBankingArrowImageView)).setImageResource(R.drawable.ic_arrow_up);
            }
        });
        findViewById(R.id.smsBankingButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                findViewById(R.id.smsBankingLayout).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.smsBankingArrowImageView)).setImageResource(R.drawable.ic_arrow_up);
            }
        });

        // Stops the timer before leaving so no expiry or issued dialog appears over the next
        // screen. The status checker stops through onPause.
        findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCountDownTimer.cancel();
                startActivity(new Intent(VANicepayActivity.this, TicketBookingActivity.class));
            }
        });

        // The cast applies to the minute count before scaling, so the timer runs for minutes ×
        // 60000 ms; for example, 15 minutes left gives 900000 ms. If the time limit has already
        // passed, CountDownTimer calls onFinish at once and the expiry dialog appears.
        myCountDownTimer = new MyCountDownTimer((long) Utils.timeDiffMinutes(Utils.getDateTimeNowInUTCPlus7(), reservation.getTimeLimit(), 0.0) * 60 * 1000, 1000);
        myCountDownTimer.start();
    }

    /**
     * Resets every instruction section to collapsed with its arrow pointing down.
     */
    private void hiddenLayout(){
        findViewById(R.id.atmLayout).setVisibility(View.GONE);
        findViewById(R.id.mobileBankingLayout).setVisibility(View.GONE);
        findViewById(R.id.internetBankingLayout).setVisibility(View.GONE);
        findViewById(R.id.smsBankingLayout).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.atmArrowImageView)).setImageResource(R.drawable.ic_arrow_down);
        ((ImageView)findViewById(R.id.mobileBankingArrowImageView)).setImageResource(R.drawable.ic_arrow_down);
        ((ImageView)findViewById(R.id.internetBankingArrowImageView)).setImageResource(R.drawable.ic_arrow_down);
        ((ImageView)findViewById(R.id.smsBankingArrowImageView)).setImageResource(R.drawable.ic_arrow_down);
    }

    /**
     * super.onBackPressed finishes this activity. The timer is then cancelled and the booking list
     * is opened in place of whatever screen was below.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        myCountDownTimer.cancel();
        startActivity(new Intent(VANicepayActivity.this, TicketBookingActivity.class));
    }

    /**
     * Inner class, so each tick reads and replaces the activity's reservation field and builds
     * dialogs on the activity.
     */
    private class MyCountDownTimer extends CountDownTimer {

        private boolean flagDialog = false;

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Reloads the reservation by id on every tick, so the timer text and the issued check
            // use the stored record instead of the copy read in onCreate.
            reservation = reservationModel.getReservation(reservation.getReservationID());
            ((TextView) findViewById(R.id.timerTextView)).setText(Utils.strTimeDiff(Utils.getDateTimeNowInUTCPlus7(), reservation.getTimeLimit()));
            // flagDialog, which onResume hands on to a new timer, makes the issued dialog show only
            // once. Status2 may be null, so it is checked before equals.
            if ((reservation.getStatus1().equals("issued") || (reservation.getStatus2() != null && reservation.getStatus2().equals("issued"))) && !flagDialog) {
                // Set before the dialog is built, so the next tick, one second later, cannot open
                // a second dialog.
                flagDialog = true;
                final Dialog dialog = new Dialog(VANicepayActivity.this, R.style.CustomDialogTheme);
                dialog.setContentView(R.layout.dialog_success);
                dialog.setCancelable(true);
                TextView title = (TextView) dialog.findViewById(R.id.dialog_info_title);
                TextView text = (TextView) dialog.findViewById(R.id.dialog_info_text);
                title.setText(R.string.issued_success);
                text.setText(R.string.issued_success_text);
                dialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The OK button opens the issued ticket screen.
                        startActivity(new Intent(VANicepayActivity.this, TicketIssuedActivity.class));
                    }
                });
                dialog.show();
            }
        }

        @Override
        public void onFinish() {
            // Shows the expiry dialog, whose OK button opens MainActivity.
            cancel();
            final Dialog dialog = new Dialog(VANicepayActivity.this, R.style.CustomDialogTheme);
            dialog.setContentView(R.layout.dialog_info);
            dialog.setCancelable(true);
            TextView title = (TextView) dialog.findViewById(R.id.dialog_info_title);
            TextView text = (TextView) dialog.findViewById(R.id.dialog_info_text);
            title.setText(R.string.payment_expired);
            text.setText(R.string.payment_expired_text);

            dialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentMainActivity = new Intent(VANicepayActivity.this, MainActivity.class);
                    startActivity(intentMainActivity);
                }
            });
            dialog.show();
        }
    }

}
