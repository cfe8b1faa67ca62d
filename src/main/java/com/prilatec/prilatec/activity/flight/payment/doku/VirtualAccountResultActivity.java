/*
 * Shows how to pay for a reservation by transfer to a bank account or at a counter, then watches
 * for the payment until the ticket is issued or the time limit passes. onCreate loads the
 * reservation from the local model using the "reservation_id" extra and the bank from the JSON
 * "bank" extra. It fills the views, picks an instruction layout from the bank's account code and
 * starts two loops. statusChecker asks FlightHelper to check the reservation once a minute, while
 * MyCountDownTimer rereads the stored reservation every second to update the countdown and to
 * catch the issued status. onPause stops both loops and onResume restarts them, with flag keeping
 * the first resume from starting a second pair.
 */
package com.prilatec.prilatec.activity.flight.payment.doku;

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

public class VirtualAccountResultActivity extends BaseActivity {
    /**
     * Shared by onCreate and the timer, which rereads the reservation through it on every tick.
     */
    private ReservationModel reservationModel;
    /**
     * Stays false until the first onResume, which follows onCreate; onCreate has already started
     * the poll and the timer, so only later resumes restart them.
     */
    private boolean flag = false;
    /**
     * False only until statusChecker's first run, so the poll started by onCreate waits a minute
     * before its first check. It is never reset, so a restart from onResume checks at once.
     */
    private boolean flagRepeat = false;
    /**
     * Replaced by a fresh copy on every tick; the click listeners read this field when clicked, so
     * they use the latest copy.
     */
    private Reservation reservation;
    private Handler handler;
    /**
     * onResume replaces this field, and the cancel calls in onPause, onDestroy, onBackPressed and
     * the confirm button always reach the timer that is currently running.
     */
    private MyCountDownTimer myCountDownTimer;

    /**
     * Reschedules itself each time it runs, so a single post keeps the poll going until
     * stopRepeatingTask removes the pending run.
     */
    private Runnable statusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if(flagRepeat) {
                    FlightHelper.checkReservation(getApplicationContext(), reservation.getReservationID());
                }

                flagRepeat = true;
            } finally {
                // Being in finally, the next run is scheduled even when the check throws.
                handler.postDelayed(statusChecker, 60000L);
            }
        }
    };

    void startRepeatingTask()
    {
        // Calls run directly, so the first pass happens at once on the calling thread, not through
        // the handler.
        statusChecker.run();
    }

    void stopRepeatingTask()
    {
        // Only the pending delayed run exists between passes, so removing it ends the loop.
        handler.removeCallbacks(statusChecker);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // On the first resume after onCreate, flag is still false and nothing is restarted.
        if(flag) {
            startRepeatingTask();
            // A new timer counts only the time left until the time limit, as onCreate's does; it
            // keeps the old one's flagDialog, so the issued dialog still shows only once.
            MyCountDownTimer timer = new MyCountDownTimer((long) Utils.timeDiffMinutes(Utils.getDateTimeNowInUTCPlus7(), reservation.getTimeLimit(), 0.0)*60*1000, 1000);
            timer.flagDialog = myCountDownTimer.flagDialog;
            myCountDownTimer = timer;
            myCountDownTimer.start();
        }

        flag = true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        stopRepeatingTask();
        // The timer keeps no state across cancel, so onResume builds a new one from the time still
        // left.
        myCountDownTimer.cancel();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // After onPause has run, these calls find nothing left to stop.
        stopRepeatingTask();
        myCountDownTimer.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_account_result);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarVADoku);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textViewToolbarTitle = (TextView) findViewById(R.id.textViewToolbarTitle);
        textViewToolbarTitle.setText(R.string.payment);

        reservationModel = new ReservationModel(VirtualAccountResultActivity.this);
        // The "bank" extra is JSON that Gson turns into a Bank object.
        Bank bank = (new Gson()).fromJson(getIntent().getStringExtra("bank"), Bank.class);
        // When the "reservation_id" extra is missing, the id passed is 0.
        reservation = reservationModel.getReservation(getIntent().getIntExtra("reservation_id", 0));

        // The handler has to exist before startRepeatingTask, because statusChecker's finally
        // block posts through it.
        handler = new Handler();
        startRepeatingTask();

        TextView reservationIdTextView = (TextView) findViewById(R.id.reservationIdTextView);
        reservationIdTextView.setText(reservation.getInvoice());

        TextView bankNameTextView = (TextView) findViewById(R.id.bankNameTextView);
        bankNameTextView.setText(bank.getName());

        TextView accountNumberTextView = (TextView) findViewById(R.id.accountNumberTextView);
        accountNumberTextView.setText(reservation.getPaidFrom());

        TextView transferAmountTextView = (TextView) findViewById(R.id.transferAmountTextView);
        transferAmountTextView.setText(Utils.numberFormatCurrency(reservation.getAmount()));

        TextView datetimePaybyTextView = (TextView) findViewById(R.id.datetimePaybyTextView);
        // The time limit is labelled " GMT+7" when the current language is "en" and " WIB"
        // otherwise.
        datetimePaybyTextView.setText(Utils.longDateTime(reservation.getTimeLimit(), this) + (getCurLang().equals("en") ? " GMT+7" : " WIB"));

        TextView timerTextView = (TextView) findViewById(R.id.timerTextView);
        // Sets the first countdown text right away; onTick only refreshes it a second later.
        timerTextView.setText(Utils.strTimeDiff(Utils.getDateTimeNowInUTCPlus7(), reservation.getTimeLimit()));

        findViewById(R.id.layoutReservationID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VirtualAccountResultActivity.this, FlightBookingResultActivity.class);
                intent.putExtra("reservation_id", reservation.getReservationID());
                startActivity(intent);
            }
        });

        findViewById(R.id.layoutAccountNumber).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the same reservation value that is shown as the account number.
                ClipData clip = ClipData.newPlainText("Virtual Account Number", reservation.getPaidFrom());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(VirtualAccountResultActivity.this, R.string.virtual_account_number_copied, Toast.LENGTH_LONG).show();
            }
        });

        findViewById(R.id.copyAmount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the unformatted amount from String.valueOf, unlike the currency-formatted
                // text on screen.
                ClipData clip = ClipData.newPlainText("Jumlah Transfer", String.valueOf(reservation.getAmount()));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(VirtualAccountResultActivity.this, "Jumlah Transfer Berhasil di Copy", Toast.LENGTH_LONG).show();
            }
        });

        // The default layout shows the counter line and hides the BCA line; only the BCA case
        // swaps them back.
        findViewById(R.id.lineBcaLayout).setVisibility(View.GONE);
        findViewById(R.id.lineMarketLayout).setVisibility(View.VISIBLE);
        // The bank's account field must parse as an int. Codes 29, 14, 35 and 31 get their own
        // layouts, and any other code shows the generic ATM instructions.
        switch (Integer.parseInt(bank.getAccount())) {
            // BCA virtual account
            case 29:
                findViewById(R.id.imageCopy).setVisibility(View.VISIBLE);
                findViewById(R.id.destinationAccountTextView).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutAccountNumber).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Virtual Account Number", reservation.getPaidFrom());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(VirtualAccountResultActivity.this, R.string.virtual_account_number_copied, Toast.LENGTH_LONG).show();
                    }
                });

                findViewById(R.id.copyAmount).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Jumlah Transfer", String.valueOf(reservation.getAmount()));
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(VirtualAccountResultActivity.this, "Jumlah Transfer Berhasil di Copy", Toast.LENGTH_LONG).show();
                    }
                });

                findViewById(R.id.lineBcaLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.lineMarketLayout).setVisibility(View.GONE);
                // Each BCA instruction string is looked up by name and formatted with the
                // formatted amount first, then the account number.
                String atmBca = getResources().getString(getResources()
                    .getIdentifier("va_bca_atm", "string", getPackageName()), Utils.numberFormatCurrency(reservation.getAmount()), reservation.getPaidFrom());
                String mobileBanking = getResources().getString(getResources()
                    .getIdentifier("va_bca_mobile_banking", "string", getPackageName()), Utils.numberFormatCurrency(reservation.getAmount()), reservation.getPaidFrom());
                String internetBanking = getResources().getString(getResources()
                    .getIdentifier("va_bca_internet_banking", "string", getPackageName()), Utils.numberFormatCurrency(reservation.getAmount()), reservation.getPaidFrom());
                ((HtmlTextView) findViewById(R.id.textViewATMBca)).setHtml(atmBca);
                ((HtmlTextView) findViewById(R.id.textViewMobileBanking)).setHtml(mobileBanking);
                ((HtmlTextView) findViewById(R.id.textViewInternetBanking)).setHtml(internetBanking);

                // Each of the three buttons first collapses every section through hiddenLayout, so
                // at most one section is open at a time. Pressing the open section's button again
                // leaves it open.
                findViewById(R.id.atmBcaButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hiddenLayout();
                        findViewById(R.id.atmBcaLayout).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.atmBcaArrowImageView)).setImageResource(R.drawable.ic_arrow_up);
                    }
                });

                findViewById(R.id.mobileBankingButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hiddenLayout();
                        findViewById(R.id.mobileBankingLayout).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.mobileBankingArrowImageView)).setImageResource(R.drawable.ic_arrow_up);
                    }
                });

                findViewById(R.id.internetBankingButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hiddenLayout();
                        findViewById(R.id.internetBankingLayout).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.internetBankingArrowImageView)).setImageResource(R.drawable.ic_arrow_up);
                    }
                });
                break;
            // payment at a minimarket counter
            case 14:
            case 35:
            case 31:
                // The counter instructions take only the payment number.
                findViewById(R.id.minimarketLayout).setVisibility(View.VISIBLE);
                ((HtmlTextView) findViewById(R.id.textViewMinimarket)).setHtml(getResources().getString(R.string.va_minimarket, reservation.getPaidFrom()));
                break;
            default:
                // Here the arguments go account number first, then amount, the reverse of the BCA
                // strings.
                findViewById(R.id.atmLayout).setVisibility(View.VISIBLE);
                ((HtmlTextView) findViewById(R.id.textViewATM)).setHtml(getResources().getString(R.string.va_atm, reservation.getPaidFrom(), Utils.numberFormatCurrency(reservation.getAmount())));
        }

        findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the timer is cancelled here; the poll keeps running until onPause.
                myCountDownTimer.cancel();
                startActivity(new Intent(VirtualAccountResultActivity.this, TicketBookingActivity.class));
            }
        });

        // The cast to long comes before the multiplication, so a 30-minute difference gives
        // 30*60*1000 = 1,800,000 ms, with a tick every 1000 ms. If the limit has already passed
        // and the value is zero or less, CountDownTimer.start calls onFinish at once, so the
        // expired dialog appears straight away.
        myCountDownTimer = new MyCountDownTimer((long) Utils.timeDiffMinutes(Utils.getDateTimeNowInUTCPlus7(), reservation.getTimeLimit(), 0.0)*60*1000, 1000);
        myCountDownTimer.start();
    }

    /**
     * Resets all three BCA sections to collapsed, with their arrows pointing down.
     */
    private void hiddenLayout() {
        findViewById(R.id.atmBcaLayout).setVisibility(View.GONE);
        findViewById(R.id.mobileBankingLayout).setVisibility(View.GONE);
        findViewById(R.id.internetBankingLayout).setVisibility(View.GONE);

        ((ImageView) findViewById(R.id.atmBcaArrowImageView)).setImageResource(R.drawable.ic_arrow_down);
        ((ImageView) findViewById(R.id.mobileBankingArrowImageView)).setImageResource(R.drawable.ic_arrow_down);
        ((ImageView) findViewById(R.id.internetBankingArrowImageView)).setImageResource(R.drawable.ic_arrow_down);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the timer is then cancelled so it cannot fire dialogs
        // after the booking list opens.
        super.onBackPressed();
        myCountDownTimer.cancel();
        startActivity(new Intent(this, TicketBookingActivity.class));
    }

    /**
     * Counts down to the reservation's time limit, refreshing the timer text every second. Each
     * tick checks the stored status and shows a success dialog once. When the count runs out it
     * shows the expiry dialog.
     */
    private class MyCountDownTimer extends CountDownTimer {
        /**
         * Ensures the issued dialog is shown at most once, even though onTick runs every second.
         * onResume hands it on to the timer that replaces this one.
         */
        private boolean flagDialog = false;

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The poll stores the server's status in the database; this picks it up.
            reservation = reservationModel.getReservation(reservation.getReservationID());
            TextView timerTextView = (TextView) findViewById(R.id.timerTextView);
            timerTextView.setText(Utils.strTimeDiff(Utils.getDateTimeNowInUTCPlus7(), reservation.getTimeLimit()));


            // Status2 may be null and is checked for that; either status being "issued" is enough.
            if((reservation.getStatus1().equals("issued") || (reservation.getStatus2() != null && reservation.getStatus2().equals("issued")))
                && !this.flagDialog) {

                // Set before the dialog is built, so the next tick, a second later, finds it
                // already true.
                this.flagDialog = true;

                final Dialog dialog = new Dialog(VirtualAccountResultActivity.this, R.style.CustomDialogTheme);
                dialog.setContentView(R.layout.dialog_success);
                dialog.setCancelable(true);
                TextView title = (TextView) dialog.findViewById(R.id.dialog_info_title);
                TextView textDialog = (TextView) dialog.findViewById(R.id.dialog_info_text);
                title.setText(R.string.issued_success);
                textDialog.setText(R.string.issued_success_text);

                dialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog's OK opens the issued-ticket screen. This activity stays in
                        // place, and the dialog is not dismissed here.
                        startActivity(new Intent(VirtualAccountResultActivity.this, TicketIssuedActivity.class));
                    }
                });

                dialog.show();
            }
        }

        @Override
        public void onFinish() {
            // Unlike the issued dialog, this one carries no guard. It shows once for each timer
            // that reaches zero, including one started by onResume after the limit has passed.
            final Dialog dialog = new Dialog(VirtualAccountResultActivity.this, R.style.CustomDialogTheme);
            dialog.setContentView(R.layout.dialog_info);
            dialog.setCancelable(true);
            TextView title = (TextView) dialog.findViewById(R.id.dialog_info_title);
            TextView textDialog = (TextView) dialog.findViewById(R.id.dialog_info_text);
            title.setText(R.string.payment_expired);
            textDialog.setText(R.string.payment_expired_text);

            dialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(VirtualAccountResultActivity.this, MainActivity.class));
                }
            });

            dialog.show();
        }
    }
}
