/*
 * Starts a virtual-account payment. On submit it POSTs the reservation ID, bank ID, basket extra
 * and the bank's account as payment channel to android_1/doku_va. On status 1 it stores the
 * returned time limit and bank details, including the VA number, through ReservationModel and
 * opens VirtualAccountResultActivity. Otherwise it shows an error dialog built by the shared
 * dialog helper. Reservation and bank are loaded once in onCreate and read on each submit.
 */
package com.prilatec.prilatec.activity.flight.payment.doku;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.helper.AppController;
import com.prilatec.prilatec.helper.CustomRequest;
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.object.Bank;
import com.prilatec.prilatec.object.Reservation;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualAccountActivity extends BaseActivity {
    /**
     * Loaded in onCreate from the reservation_id extra (0 if absent) and read on every submit.
     */
    private Reservation reservation;
    /**
     * Parsed from the Gson JSON in the bank extra; supplies the ID, name and account that are sent
     * and stored.
     */
    private Bank bank;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doku_va_alfa);

        Toolbar toolbar = findViewById(R.id.toolbarDokuVAAlfa);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textViewToolbarTitle = findViewById(R.id.textViewToolbarTitle);
        textViewToolbarTitle.setText(R.string.payment);

        reservation = new ReservationModel(this).getReservation(getIntent().getIntExtra("reservation_id", 0));
        bank = new Gson().fromJson(getIntent().getStringExtra("bank"), Bank.class);

        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new map on each click, so repeated taps send separate requests with the same
                // values.
                Map<String, String> postData = new HashMap<>();
                postData.put("reservation_id", Integer.toString(reservation.getReservationID()));
                postData.put("bank_id", Integer.toString(bank.getBankID()));
                postData.put("basket", getIntent().getStringExtra("basket"));
                // The bank's account field is what goes out as the payment channel.
                postData.put("payment_channel", bank.getAccount());

                CustomRequest customRequest = new CustomRequest();

                JsonObjectRequest jsonObjReq = customRequest.post(
                        "android_1/doku_va",
                        postData,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    int status = response.getInt("status");

                                    if (status == 1) {
                                        ReservationModel reservationModel = new ReservationModel(VirtualAccountActivity.this);
                                        // The time limit is written first. If a later getInt or
                                        // getString finds no such key, the JSONException leads to
                                        // the connection dialog with the time limit stored but the
                                        // bank details not set.
                                        reservationModel.updateReservationTimeLimit(reservation.getReservationID(), response.getString("time_limit"));
                                        // The VA number from the response goes in the last slot,
                                        // where the KlikPay flow stores the label "BCA Klikpay".
                                        reservationModel.setReservationBank(
                                                reservation.getReservationID(),
                                                bank.getBankID(),
                                                bank.getName(),
                                                response.getInt("amount"),
                                                response.getInt("discount"),
                                                response.getInt("surcharge"),
                                                response.getInt("unique_code"),
                                                response.getString("va_number")
                                        );

                                        Gson gson = new Gson();

                                        Intent i;
                                        i = new Intent(VirtualAccountActivity.this, VirtualAccountResultActivity.class);
                                        i.putExtra("reservation_id", reservation.getReservationID());
                                        // The bank is passed on as Gson JSON, the same form this
                                        // activity read from its own extra.
                                        i.putExtra("bank", gson.toJson(bank));
                                        startActivity(i);
                                    } else {
                                        // Any status other than 1 is treated as a failed
                                        // handshake.
                                        dialogErrorTransaction();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A malformed or incomplete response is reported as a
                                    // communication error, just like a network failure.
                                    dialogErrorConnection();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyLog.d("Error: ", error.getMessage());
                                dialogErrorConnection();
                            }
                        });
                // Queued asynchronously; nothing disables the button, so each response opens its
                // own screen or dialog.
                AppController.getInstance().addToRequestQueue(jsonObjReq);
            }
        });

    }

    private void dialogErrorConnection() {
        dialog(R.string.error_occurred, R.string.error_data_communication);
    }

    /**
     * Shows the handshake error, then makes the bank action views visible and hides the progress
     * bar, looking them up in the activity layout.
     */
    private void dialogErrorTransaction() {
        dialog(R.string.error_occurred, R.string.error_transaction_handshaking);
        findViewById(R.id.dialog_info_text).setVisibility(View.VISIBLE);
        findViewById(R.id.dividerBankButton).setVisibility(View.VISIBLE);
        findViewById(R.id.linearLayoutBankAction).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBarBank).setVisibility(View.GONE);
    }

    /**
     * Builds a cancelable info dialog from two string resource IDs; OK only dismisses it, leaving
     * the user on this screen to submit again.
     */
    private void dialog(int title, int text) {
        final Dialog mDialog = new Dialog(this, R.style.CustomDialogTheme);
        mDialog.setContentView(R.layout.dialog_info);
        mDialog.setCancelable(true);
        TextView dialog_info_title = mDialog.findViewById(R.id.dialog_info_title);
        TextView dialog_info_text = mDialog.findViewById(R.id.dialog_info_text);
        dialog_info_title.setText(title);
        dialog_info_text.setText(text);
        mDialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }
}
