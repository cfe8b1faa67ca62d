/*
 * Runs a BCA KlikPay payment inside a WebView. onCreate posts a form built from intent extras to
 * the "url" extra, then watches page loads for a callback URL. When one appears it forwards the
 * URL's path values to the backend, and on status 1 it records the payment in ReservationModel and
 * opens DokuPaymentResultActivity. Meanwhile a Runnable on a Handler calls
 * FlightHelper.checkReservation every 60 seconds, and a MyCountDownTimer counts down to the bank's
 * time limit, showing an issued dialog once or an expiry dialog at zero. onPause and onDestroy
 * stop both; onResume restarts them on every resume except the first.
 */
package com.prilatec.prilatec.activity.flight.payment.doku;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.reservation.TicketBookingActivity;
import com.prilatec.prilatec.activity.reservation.TicketIssuedActivity;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.helper.AppController;
import com.prilatec.prilatec.helper.CustomRequest;
import com.prilatec.prilatec.helper.FlightHelper;
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.object.Bank;
import com.prilatec.prilatec.object.Reservation;
import com.prilatec.prilatec.util.Utils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class BCAKlikpayActivity extends BaseActivity {
    /**
     * Stays false until the first onResume, so that resume skips restarting the poller and timer
     * onCreate just started; every later resume restarts them.
     */
    private boolean flag = false;
    /**
     * Makes the first run of statusChecker skip the check, so the first checkReservation comes one
     * interval (60 s) after onCreate; it then stays true, so each resume checks at once.
     */
    private boolean flagRepeat = false;
    private MyCountDownTimer myCountDownTimer;
    private Handler handler;
    /**
     * The next run is posted in finally, so the 60000 ms chain continues even if checkReservation
     * throws; removeCallbacks in stopRepeatingTask is what ends it.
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

    private ReservationModel reservationModel;
    private Reservation reservation;
    private Bank bank;

    private WebView wv;

    private TextView textViewRemainingTime;

    /**
     * Runs the checker synchronously on the calling thread; that run posts the next one to the
     * handler.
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
            // A new timer counts only the time left until the time limit, as onCreate's does.
            MyCountDownTimer timer = new MyCountDownTimer(Utils.timeDiffMinutes(Utils.getDateTimeNowInUTCPlus7(), bank.getTimeLimit(), 0) * 60 * 1000, 1000);
            // Carries the shown-dialog flag into the new timer, so a reservation already reported
            // as issued does not open a second success dialog after a pause.
            timer.flagDialog = myCountDownTimer.flagDialog;
            myCountDownTimer = timer;
            myCountDownTimer.start();
        }

        flag = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both must stop here, or the handler chain keeps issuing checks and the timer keeps
        // updating views while the activity is in the background.
        stopRepeatingTask();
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
        setContentView(R.layout.activity_bcaklikpay);

        Toolbar toolbar = findViewById(R.id.toolbarBCAKlikpay);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Gson gson = new Gson();
        // The bank arrives as a Gson JSON string; its name titles the toolbar and its time limit
        // drives the countdown.
        bank = gson.fromJson(getIntent().getStringExtra("bank"), Bank.class);

        TextView textViewToolbarTitle = findViewById(R.id.textViewToolbarTitle);
        textViewToolbarTitle.setText(bank.getName());

        reservationModel = new ReservationModel(this);
        // Loaded before startRepeatingTask because the checker and the timer both read its ID.
        reservation = reservationModel.getReservation(getIntent().getIntExtra("reservation_id", 0));

        // Must exist before startRepeatingTask, since the first run posts the next check to it.
        handler = new Handler();

        startRepeatingTask();

        textViewRemainingTime = (TextView)findViewById(R.id.textViewRemainingTime);
        textViewRemainingTime.setText(getResources().getString(R.string.remaining_time, Utils.strTimeDiff(Utils.getDateTimeNowInUTCPlus7(), bank.getTimeLimit())));
        // The duration is the minutes until the limit in UTC+7, turned into milliseconds, with one
        // tick per second; e.g. 15 minutes left gives 15 * 60 * 1000 = 900000 ms, about 900 ticks.
        myCountDownTimer = new MyCountDownTimer(Utils.timeDiffMinutes(Utils.getDateTimeNowInUTCPlus7(), bank.getTimeLimit(), 0) * 60 * 1000, 1000);
        myCountDownTimer.start();

        wv = (WebView)findViewById(R.id.wv);

        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);

        // Remote debugging of the page is turned on only for debuggable builds on API 19 and up,
        // where this static call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        wv.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        WebSettings webSettings = wv.getSettings();
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE sends every load to the network; JavaScript and DOM storage are enabled
        // for the bank's pages.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                findViewById(R.id.progressBarBCAKlikpay).setVisibility(View.GONE);
                wv.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String[] split = url.split("/");

                if (url.contains("doku_bca_klikpay_callback")) {
                    CustomRequest customRequest = new CustomRequest();
                    // The five values go to the backend path in the same order; the request is
                    // queued asynchronously while the WebView carries on.
                    JsonObjectRequest jsonObjReq = customRequest.get(
                            "android_1/doku_bca_klikpay_callback/"+split[5]+"/"+split[6]+"/"+split[7]+"/"+split[8]+"/"+split[9]+"/",
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        int status = response.getInt("status");

                                        // Only status 1 changes anything; any other status leaves
                                        // the user on the page with no message.
                                        if (status == 1) {
                                            DateTime date = new DateTime();
                                            DateTimeFormatter sqliteFormat =  DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                                            // Payment time is the device's local time as text in
                                            // the form yyyy-MM-dd HH:mm:ss.
                                            String todayDate = sqliteFormat.print(date);

                                            ReservationModel reservationModel = new ReservationModel(BCAKlikpayActivity.this);
                                            // split[5] serves as the reservation ID here and in
                                            // getReservation below; each value is parsed with
                                            // Integer.parseInt. The bank record is written before
                                            // confirmPayment, and the reservation is read back
                                            // only after both.
                                            reservationModel.setReservationBank(
                                                    Integer.parseInt(split[5]),
                                                    Integer.parseInt(split[6]),
                                                    "BCA Klikpay",
                                                    Integer.parseInt(split[7]),
                                                    Integer.parseInt(split[8]),
                                                    Integer.parseInt(split[9]),
                                                    0,
                                                    "BCA Klikpay"
                                            );
                                            reservationModel.confirmPayment(
                                                    Integer.parseInt(split[5]),
                                                    Integer.parseInt(split[6]),
                                                    Integer.parseInt(split[7]),
                                                    "BCA Klikpay",
                                                    todayDate,
                                                    "Y"
                                            );

                                            Reservation reservation = reservationModel.getReservation(Integer.parseInt(split[5]));

                                            // The result screen gets the ID and contact email from
                                            // the reservation read back above, not from this
                                            // activity's own field.
                                            Intent intent = new Intent(BCAKlikpayActivity.this, DokuPaymentResultActivity.class);
                                            intent.putExtra("reservation_id", reservation.getReservationID());
                                            intent.putExtra("email", reservation.getContactEmail());
                                            startActivity(intent);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A failed callback request only shows an info dialog; nothing
                                    // is written to ReservationModel.
                                    final Dialog dialog = new Dialog(BCAKlikpayActivity.this, R.style.CustomDialogTheme);
                                    dialog.setContentView(R.layout.dialog_info);
                                    dialog.setCancelable(true);
                                    ((TextView) dialog.findViewById(R.id.dialog_info_title)).setText(R.string.error_occurred);
                                    ((TextView) dialog.findViewById(R.id.dialog_info_text)).setText(R.string.error_data_communication);
                                    dialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }
                            });

                    AppController.getInstance().addToRequestQueue(jsonObjReq);
                }

                // Returns the default, false, so the WebView still loads the callback URL itself
                // as well as sending the backend request.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        handleLoadUrl();
    }

    /**
     * Builds an x-www-form-urlencoded body from nine intent extras, each UTF-8 percent-encoded,
     * and POSTs it to the "url" extra; every extra must be present, since its raw value goes
     * straight into encode.
     */
    private void handleLoadUrl() {
        try {
            String postData = "klikPayCode=" + URLEncoder.encode(getIntent().getStringExtra("klikPayCode"), "UTF-8");
            postData+= "&transactionNo="+URLEncoder.encode(getIntent().getStringExtra("transactionNo"), "UTF-8");
            postData+= "&totalAmount="+URLEncoder.encode(getIntent().getStringExtra("totalAmount"), "UTF-8");
            postData+= "&currency="+URLEncoder.encode(getIntent().getStringExtra("currency"), "UTF-8");
            postData+= "&payType="+URLEncoder.encode(getIntent().getStringExtra("payType"), "UTF-8");
            postData+= "&callback="+URLEncoder.encode(getIntent().getStringExtra("callback"), "UTF-8");
            postData+= "&transactionDate="+URLEncoder.encode(getIntent().getStringExtra("transactionDate"), "UTF-8");
            postData+= "&descp="+URLEncoder.encode(getIntent().getStringExtra("descp"), "UTF-8");
            postData+= "&signature="+URLEncoder.encode(getIntent().getStringExtra("signature"), "UTF-8");

            // Once encoded, the body is plain ASCII, so getBytes with the default charset yields
            // the intended bytes.
            wv.postUrl(getIntent().getStringExtra("url"), postData.getBytes());

            wv.getUrl();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        myCountDownTimer.cancel();
        startActivity(new Intent(this, TicketBookingActivity.class));
    }

    /**
     * One instance exists per foreground period; onResume replaces it with a fresh one that copies
     * flagDialog.
     */
    private class MyCountDownTimer extends CountDownTimer {
        /**
         * Set once the issued dialog has been shown, so later ticks only refresh the
         * remaining-time text.
         */
        private boolean flagDialog = false;

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Re-reads the reservation from the local model every second. The text is recomputed
            // from the clock and the bank limit, not from l, so it stays right after a restarted
            // timer.
            reservation = reservationModel.getReservation(reservation.getReservationID());
            textViewRemainingTime.setText(getResources().getString(R.string.remaining_time, Utils.strTimeDiff(Utils.getDateTimeNowInUTCPlus7(), bank.getTimeLimit())));

            // Issued on either status counts; status2 may be null and is checked before equals,
            // while status1 is used directly.
            if (reservation.getStatus1().equals("issued") || (reservation.getStatus2() != null && reservation.getStatus2().equals("issued"))) {
                if (!flagDialog) {
                    flagDialog = true;

                    final Dialog dialog = new Dialog(BCAKlikpayActivity.this, R.style.CustomDialogTheme);
                    dialog.setContentView(R.layout.dialog_success);
                    dialog.setCancelable(true);
                    TextView dialog_info_title = dialog.findViewById(R.id.dialog_info_title);
                    TextView dialog_info_text = dialog.findViewById(R.id.dialog_info_text);
                    dialog_info_title.setText(R.string.issued_success);
                    dialog_info_text.setText(R.string.issued_success_text);
                    dialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(BCAKlikpayActivity.this, TicketIssuedActivity.class));
                        }
                    });
                    dialog.show();
                }
            }
        }

        @Override
        public void onFinish() {
            final Dialog dialog = new Dialog(BCAKlikpayActivity.this, R.style.CustomDialogTheme);
            dialog.setContentView(R.layout.dialog_info);
            dialog.setCancelable(true);
            TextView dialog_info_title = dialog.findViewById(R.id.dialog_info_title);
            TextView dialog_info_text = dialog.findViewById(R.id.dialog_info_text);
            dialog_info_title.setText(R.string.payment_expired);
            dialog_info_text.setText(R.string.payment_expired_text);
            dialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(BCAKlikpayActivity.this, TicketBookingActivity.class));
                }
            });
            dialog.show();
        }
    }
}
