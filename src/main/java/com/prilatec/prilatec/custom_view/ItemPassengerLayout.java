/*
 * A row view that inflates item_passenger into itself and shows a passenger name with either a
 * birth date or baggage details. Its four binding methods choose whether the birth date and the
 * baggage block are visible based on a remark string. A remark of "issued_ticket" mostly favours
 * baggage over the birth date. Each method sets only the views it names, so values from an earlier
 * call stay in place on views it does not touch.
 */
package com.prilatec.prilatec.custom_view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatec.prilatec.R;

public class ItemPassengerLayout extends LinearLayout {

    private TextView nameTextView, birthDateTextView, textViewBaggage, textViewDepart, textViewflightCode;
    private LinearLayout itemBaggageLayout, passengerLayout;

    public ItemPassengerLayout(Context context) {
        super(context);
        View.inflate(context, R.layout.item_passenger, this);
        nameTextView = findViewById(R.id.nameTextView);
        birthDateTextView = findViewById(R.id.birthDateTextView);
        textViewBaggage = findViewById(R.id.textViewBaggage);
        textViewflightCode = findViewById(R.id.textViewflightCode);
        itemBaggageLayout = findViewById(R.id.itemBaggageLayout);
        textViewDepart = findViewById(R.id.textViewDepart);
        passengerLayout = findViewById(R.id.passengerLayout);

    }

    /**
     * Binds a passenger row. remark must be non-null, and so must passengerType when remark is
     * "issued_ticket", because equals is called on them.
     */
    public void setTextIssued(String depart, String name, String birthDate, String remark, Integer baggage, String passengerType) {
        nameTextView.setText(name);

        if (remark.equals("issued_ticket")) {
           // For a non-infant issued ticket, the departure name and baggage weight are shown; for
           // example, baggage 20 gives "20 kg".
           if (!passengerType.equals("infant")){
               textViewDepart.setText(depart);
                birthDateTextView.setVisibility(GONE);
                itemBaggageLayout.setVisibility(VISIBLE);
                textViewBaggage.setText(baggage + " kg");
            } else {
                // An infant on an issued ticket shows neither the birth date nor the baggage
                // block.
                birthDateTextView.setVisibility(GONE);
                itemBaggageLayout.setVisibility(GONE);
                birthDateTextView.setText(birthDate);
            }
        } else {
            // Any other remark shows the birth date and hides the baggage block.
            birthDateTextView.setVisibility(VISIBLE);
            itemBaggageLayout.setVisibility(GONE);
            birthDateTextView.setText(birthDate);
        }
    }
    /**
     * Uses the same visibility rule as setTextIssued, but the departure and baggage texts are not
     * set here; remark must be non-null.
     */
    public void setText( String name, String birthDate, String remark) {

        nameTextView.setText(name);

        if (remark.equals("issued_ticket")) {
            birthDateTextView.setVisibility(GONE);
            itemBaggageLayout.setVisibility(VISIBLE);
        } else {
            birthDateTextView.setVisibility(VISIBLE);
            itemBaggageLayout.setVisibility(GONE);
            birthDateTextView.setText(birthDate);
        }
    }

    public void setBaggage(String departName, String baggage, String flightCode) {
        // Hides the passenger block and shows the baggage details, with the birth date view
        // visible.
        passengerLayout.setVisibility(GONE);
        textViewDepart.setText(departName);
        textViewBaggage.setText(baggage + " kg");
        textViewflightCode.setText(flightCode);
        birthDateTextView.setVisibility(VISIBLE);
        itemBaggageLayout.setVisibility(VISIBLE);
    }
    public void setTextBaggage(String title, String departName, String baggage, String flightCode, String birth, String remark) {
        // The title goes into the name view; remark separates issued tickets, infants and all
        // other passengers.
        nameTextView.setText(title);
        if (remark.equals("issued_ticket")) {
            birthDateTextView.setVisibility(GONE);
            itemBaggageLayout.setVisibility(VISIBLE);
        } else {
            // An infant row shows departure, flight code and birth date, but hides the baggage
            // block.
            if (remark.equals("infant")){
                textViewDepart.setText(departName);
                textViewflightCode.setText(flightCode);
                birthDateTextView.setVisibility(VISIBLE);
                itemBaggageLayout.setVisibility(GONE);
                birthDateTextView.setText(birth);
            } else {
                // An empty flight code hides its view before the other fields are filled.
                if(flightCode.isEmpty()){
                    textViewflightCode.setVisibility(GONE);
                }
                textViewDepart.setText(departName);
                textViewBaggage.setText(baggage + " kg" );
                textViewflightCode.setText(flightCode);
                birthDateTextView.setVisibility(VISIBLE);
                itemBaggageLayout.setVisibility(VISIBLE);
                birthDateTextView.setText(birth);
            }
        }
    }

}
