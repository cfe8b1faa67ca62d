/*
 * Loads the stored reservation by the id extra, lists the banks from the bank extra in a
 * RecyclerView and, as that list's ItemListener, turns a tap into the next payment screen. Both
 * server round trips go through CustomRequest on AppController's queue and show the payment
 * progress bar until a callback hides it. They treat status 1 as success; otherwise they show an
 * info dialog, and no payment screen starts. Doku payment-code channels need no request and carry
 * a basket built from the stored reservation.
 */
package com.prilatec.prilatec.activity.flight;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.flight.payment.doku.BCAKlikpayActivity;
import com.prilatec.prilatec.activity.flight.payment.doku.VirtualAccountActivity;
import com.prilatec.prilatec.activity.flight.payment.nicepay.VANicepayActivity;
import com.prilatec.prilatec.activity.reservation.TicketBookingActivity;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.adapter.BankRecyclerViewAdapter;
import com.prilatec.prilatec.helper.AppController;
import com.prilatec.prilatec.helper.CustomRequest;
import com.prilatec.prilatec.listener.ItemListener;
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.object.Bank;
import com.prilatec.prilatec.object.Reservation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment method choice for a booking (extras "reservation_id" and "bank", a JSON list of Bank).
 * A tap opens the payment screen of the bank's gateway and account, grouped as in
 * TicketBookingActivity: Doku web-page channels (1, 15, 2, 4, 18) go to BCAKlikpayActivity with
 * the form the server prepares, Doku payment-code channels (35, 14, 31, 5, 7, 29) go to
 * VirtualAccountActivity, and Nicepay gets its virtual account from the server and goes to
 * VANicepayActivity. Other Doku codes start nothing.
 */
public class FlightPaymentActivity extends BaseActivity implements ItemListener {
    /**
     * Sent to the server and passed on to every payment screen. It is 0 when the intent has no
     * "reservation_id" extra.
     */
    private int reservationID;
    /**
     * Read once in onCreate and used only by getBasket, so the basket reflects the stored fares at
     * the time this screen opened.
     */
    private Reservation reservation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_payment);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbarFlightPayment));
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.textViewToolbarTitle)).setText(R.string.payment);

        reservationID = getIntent().getIntExtra("reservation_id", 0);
        reservation = new ReservationModel(this).getReservation(reservationID);

        ArrayList<Bank> banks = new Gson().fromJson(getIntent().getStringExtra("bank"), new TypeToken<ArrayList<Bank>>() {}.getType());

        RecyclerView bankRecyclerView = (RecyclerView) findViewById(R.id.bankRecyclerView);
        bankRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This activity is passed as the listener, so taps on a bank row arrive in onItemClick.
        bankRecyclerView.setAdapter(new BankRecyclerViewAdapter(this, banks, this));
    }

    @Override
    public void onItemClick(Bank item) {
        Gson gson = new Gson();

        if (item.getGateway().equals("doku")) {
            // The account holds the Doku channel code as text. For example, "15" takes the
            // web-page branch and "29" the payment-code branch.
            switch (Integer.parseInt(item.getAccount())) {
                case 1:
                case 15:
                case 2:
                case 4:
                case 18:
                    requestKlikpay(item);
                    break;

                case 35:
                case 14:
                case 31:
                case 5:
                case 7:
                case 29:
                    Intent intent = new Intent(FlightPaymentActivity.this, VirtualAccountActivity.class);
                    intent.putExtra("reservation_id", reservationID);
                    intent.putExtra("bank", gson.toJson(item));
                    // Only the payment-code channels get a basket here. The web-page channels send
                    // the reservation id, and the server builds their form.
                    intent.putExtra("basket", getBasket());
                    startActivity(intent);
                    break;
            }
        } else if (item.getGateway().equals("nicepay")) {
            // A gateway that is neither "doku" nor "nicepay" makes the tap do nothing.
            requestNicepayVA(item);
        }
    }

    /**
     * Doku's basket, "name,price,quantity,subtotal;": one line for the booking, named by its
     * invoice, priced at the total My Bookings shows for it (the total fare, baggage included,
     * and the promo amount).
     */
    private String getBasket() {
        // Example: a total fare of 450000 and a promo amount of 50000 give total 500000. The line
        // is then invoice + ",500000.00,1,500000.00;". The ".00" is appended as text because the
        // amounts are whole ints.
        int total = reservation.getTotalFare() + reservation.getPromoAmount();

        return reservation.getInvoice() + "," + total + ".00,1," + total + ".00;";
    }

    /**
     * The server prepares the signed form that BCAKlikpayActivity posts to the payment page.
     */
    private void requestKlikpay(final Bank bank) {
        Map<String, String> postData = new HashMap<>();
        postData.put("reservation_id", Integer.toString(reservationID));
        postData.put("bank_id", Integer.toString(bank.getBankID()));
        // Doku's channel code goes in payment_channel; the Nicepay request sends the same account
        // field as bank_code instead.
        postData.put("payment_channel", bank.getAccount());

        // Both callbacks hide the bar again before anything else, so it never stays up after a
        // reply or an error.
        findViewById(R.id.progressBarPayment).setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjReq = CustomRequest.post("android_1/doku_bca_klikpay", postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                findViewById(R.id.progressBarPayment).setVisibility(View.GONE);

                try {
                    if (response.getInt("status") == 1) {
                        Intent intent = new Intent(FlightPaymentActivity.this, BCAKlikpayActivity.class);
                        intent.putExtra("reservation_id", reservationID);
                        intent.putExtra("bank", new Gson().toJson(bank));

                        // Each field is copied to an extra of the same name as a string. If any
                        // field is missing, getString throws, the catch shows the
                        // data-communication dialog, and no screen starts.
                        String[] fields = {"klikPayCode", "transactionNo", "totalAmount", "currency", "payType", "callback", "transactionDate", "descp", "signature", "url"};
                        for (String field : fields)
                            intent.putExtra(field, response.getString(field));

                        startActivity(intent);
                    } else {
                        dialog(R.string.error_occurred, R.string.error_transaction_handshaking);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog(R.string.error_occurred, R.string.error_data_communication);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", error.getMessage());
                findViewById(R.id.progressBarPayment).setVisibility(View.GONE);
                dialog(R.string.error_occurred, R.string.error_data_communication);
            }
        });

        // Volley delivers both callbacks on the main thread, so they can touch the views directly.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * The server opens the Nicepay virtual account; it is stored on the reservation, as
     * VirtualAccountActivity stores Doku's, for VANicepayActivity to show.
     */
    private void requestNicepayVA(final Bank bank) {
        Map<String, String> postData = new HashMap<>();
        postData.put("reservation_id", Integer.toString(reservationID));
        postData.put("bank_id", Integer.toString(bank.getBankID()));
        postData.put("bank_code", bank.getAccount());

        findViewById(R.id.progressBarPayment).setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjReq = CustomRequest.post("android_1/nicepay_va", postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                findViewById(R.id.progressBarPayment).setVisibility(View.GONE);

                try {
                    if (response.getInt("status") == 1) {
                        ReservationModel reservationModel = new ReservationModel(FlightPaymentActivity.this);
                        // The time limit and the bank details are both written before
                        // VANicepayActivity starts. That screen gets only the reservation id and
                        // the bank, and reads the rest from ReservationModel.
                        reservationModel.updateReservationTimeLimit(reservationID, response.getString("time_limit"));
                        reservationModel.setReservationBank(
                                reservationID,
                                bank.getBankID(),
                                bank.getName(),
                                response.getInt("amount"),
                                response.getInt("discount"),
                                response.getInt("surcharge"),
                                response.getInt("unique_code"),
                                response.getString("va_number")
                        );

                        Intent intent = new Intent(FlightPaymentActivity.this, VANicepayActivity.class);
                        intent.putExtra("reservation_id", reservationID);
                        intent.putExtra("bank", new Gson().toJson(bank));
                        startActivity(intent);
                    } else {
                        dialog(R.string.error_occurred, R.string.error_transaction_handshaking);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog(R.string.error_occurred, R.string.error_data_communication);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", error.getMessage());
                findViewById(R.id.progressBarPayment).setVisibility(View.GONE);
                dialog(R.string.error_occurred, R.string.error_data_communication);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * The booking stays payable from My Bookings.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. Instead, the booking list is started and this screen
        // is finished, so back never returns to the previous screen.
        startActivity(new Intent(this, TicketBookingActivity.class));
        finish();
    }

    /**
     * Shared by both requests for their failure messages. It is cancelable, so back or a tap
     * outside also closes it, and its OK button dismisses it.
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
