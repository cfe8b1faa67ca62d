/*
 * Gathers a flight search in fields that the listeners change, then redraws them through showDates
 * and showPassengers, and packs them into the bundle that search hands on. Dates are held as
 * "yyyy-MM-dd" strings. They are compared as text and parsed into Calendar objects only to seed a
 * picker, set its lowest date or add days. The departure and return listeners keep the return on
 * or after the departure. The passenger buttons keep at least one adult and no more infants than
 * adults. Airports arrive through onActivityResult, and search will not go on until both are set.
 */
package com.prilatec.prilatec.activity.flight;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.model.SettingModel;
import com.prilatec.prilatec.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Flight search form: one way or round trip, origin and destination from ChooseAirportActivity,
 * dates as "yyyy-MM-dd" and passenger counts. Search opens FlightResultActivity with the
 * "parameter" bundle that FlightResultFragment reads. The "depart" and "return" extras, sent by
 * FlightBookingActivity when a booking fails, prefill the dates; a non-empty "return" makes it a
 * round trip.
 */
public class FlightSearchActivity extends BaseActivity {
    /**
     * Request codes tell onActivityResult which of the two ChooseAirportActivity launches is
     * replying, so the two values must differ.
     */
    private static final int REQUEST_FROM_PORT = 1;
    private static final int REQUEST_TO_PORT = 2;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Null until an airport is picked, and search stops with a dialog while either port is null;
     * the two country codes decide is_international.
     */
    private String fromPort;
    private String fromCountryCode;
    private String toPort;
    private String toCountryCode;
    /**
     * Both dates stay in "yyyy-MM-dd" form, whose zero-padded fields make string order match
     * calendar order, so compareTo can compare them as text.
     */
    private String departDate;
    private String returnDate;
    /**
     * Starts false unless a non-empty "return" extra arrives; after that the radio listener keeps
     * it in step with the checked button.
     */
    private boolean isRoundtrip = false;
    /**
     * At least one adult travels, and each infant sits on an adult's lap, so infant never exceeds
     * adult.
     */
    private int adult = 1;
    private int child = 0;
    private int infant = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_search);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbarFlightSearch));
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.textViewToolbarTitle)).setText(R.string.flight_screen_title);

        // Today by default; the return defaults to the day after the departure.
        departDate = dateFormat.format(Calendar.getInstance().getTime());
        // Null and empty extras both keep today's date.
        if (getIntent().getStringExtra("depart") != null && !getIntent().getStringExtra("depart").isEmpty())
            departDate = getIntent().getStringExtra("depart");

        // The default return is computed from the departure in force after any prefill, so a
        // prefilled departure still gets the next day as its return.
        returnDate = addDays(departDate, 1);
        if (getIntent().getStringExtra("return") != null && !getIntent().getStringExtra("return").isEmpty()) {
            returnDate = getIntent().getStringExtra("return");
            // The round-trip button is checked before the change listener is attached, so that
            // listener does not fire and this line alone sets the flag for the prefill.
            isRoundtrip = true;
            ((RadioGroup) findViewById(R.id.tripTypeRadioGroup)).check(R.id.roundtripRadioButton);
        }

        ((RadioGroup) findViewById(R.id.tripTypeRadioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching to one way keeps returnDate, so switching back shows the earlier
                // choice; only the visibility of the return row changes.
                isRoundtrip = checkedId == R.id.roundtripRadioButton;
                showDates();
            }
        });

        findViewById(R.id.fromPortLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FlightSearchActivity.this, ChooseAirportActivity.class);
                intent.putExtra("airportType", "fromPort");
                startActivityForResult(intent, REQUEST_FROM_PORT);
            }
        });

        findViewById(R.id.toPortLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FlightSearchActivity.this, ChooseAirportActivity.class);
                intent.putExtra("airportType", "toPort");
                startActivityForResult(intent, REQUEST_TO_PORT);
            }
        });

        findViewById(R.id.departDateTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A departure from today on; a later departure also moves an earlier return.
                pickDate(departDate, dateFormat.format(Calendar.getInstance().getTime()), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker hands back a zero-based month, which toDateString turns into
                        // the string form.
                        departDate = toDateString(year, month, dayOfMonth);
                        // Text comparison works because of the fixed format: a return on the 12th
                        // and a new departure on the 15th of the same month moves the return to
                        // the 15th, the same day as the departure.
                        if (returnDate.compareTo(departDate) < 0)
                            returnDate = departDate;
                        showDates();
                    }
                });
            }
        });

        findViewById(R.id.returnDateTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return is on or after the departure.
                pickDate(returnDate, departDate, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // No check against departDate is needed here, as the picker's lowest
                        // pickable day is the departure.
                        returnDate = toDateString(year, month, dayOfMonth);
                        showDates();
                    }
                });
            }
        });

        findViewById(R.id.adultPlusButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adult++;
                showPassengers();
            }
        });

        findViewById(R.id.adultMinusButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One adult is the floor. Lowering adults also pulls infants down to keep infant
                // at most adult, so 2 adults with 2 infants become 1 and 1.
                if (adult > 1) {
                    adult--;
                    if (infant > adult)
                        infant = adult;
                }
                showPassengers();
            }
        });

        findViewById(R.id.childPlusButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                child++;
                showPassengers();
            }
        });

        findViewById(R.id.childMinusButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Children and infants stop at zero; a tap at zero only redraws the same counts.
                if (child > 0)
                    child--;
                showPassengers();
            }
        });

        findViewById(R.id.infantPlusButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Infants rise only while there are fewer infants than adults; at the cap a tap
                // just redraws the same counts.
                if (infant < adult)
                    infant++;
                showPassengers();
            }
        });

        findViewById(R.id.infantMinusButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infant > 0)
                    infant--;
                showPassengers();
            }
        });

        findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        // Draws the initial or prefilled dates and counts once, as the listeners only redraw after
        // a change.
        showDates();
        showPassengers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled airport screen leaves the previous choice in place. A RESULT_OK reply is
        // expected to carry the iataCode, countryCode, city and country extras.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == REQUEST_FROM_PORT) {
            fromPort = data.getStringExtra("iataCode");
            fromCountryCode = data.getStringExtra("countryCode");
            ((TextView) findViewById(R.id.fromPortTextView)).setText(fromPort);
            ((TextView) findViewById(R.id.fromCityTextView)).setText(data.getStringExtra("city") + ", " + data.getStringExtra("country"));
        } else if (requestCode == REQUEST_TO_PORT) {
            toPort = data.getStringExtra("iataCode");
            toCountryCode = data.getStringExtra("countryCode");
            ((TextView) findViewById(R.id.toPortTextView)).setText(toPort);
            ((TextView) findViewById(R.id.toCityTextView)).setText(data.getStringExtra("city") + ", " + data.getStringExtra("country"));
        }
    }

    private void search() {
        // The check runs before the timestamp is saved, so a refused search leaves the stored
        // timestamp as it was.
        if (fromPort == null || toPort == null) {
            dialog(R.string.error_occurred, R.string.flight_screen_choose_airports_text);
            return;
        }

        // FlightResultFragment compares this with the age of the stored search.
        new SettingModel(this).setValue("flight_search_timestamp", Long.toString(System.currentTimeMillis()));

        Bundle parameter = new Bundle();
        parameter.putString("from", fromPort);
        parameter.putString("to", toPort);
        parameter.putString("depart", departDate);
        // A one-way search sends an empty return; FlightResultActivity reads it only when type is
        // "roundtrip".
        parameter.putString("return", isRoundtrip ? returnDate : "");
        parameter.putString("type", isRoundtrip ? "roundtrip" : "oneway");
        // Domestic only when both airports are in Indonesia.
        parameter.putBoolean("is_international", !("ID".equals(fromCountryCode) && "ID".equals(toCountryCode)));
        parameter.putInt("adult", adult);
        parameter.putInt("child", child);
        parameter.putInt("infant", infant);

        // The bundle travels as the "parameter" extra, the key FlightResultActivity reads.
        Intent intent = new Intent(this, FlightResultActivity.class);
        intent.putExtra("parameter", parameter);
        startActivity(intent);
    }

    private void showDates() {
        ((TextView) findViewById(R.id.departDateTextView)).setText(Utils.mediumDate(departDate, this));
        ((TextView) findViewById(R.id.returnDateTextView)).setText(Utils.mediumDate(returnDate, this));
        // The return text is updated even while its row is hidden, so it is current as soon as
        // round trip is chosen.
        findViewById(R.id.returnDateLayout).setVisibility(isRoundtrip ? View.VISIBLE : View.GONE);
    }

    private void showPassengers() {
        ((TextView) findViewById(R.id.adultCountTextView)).setText(Integer.toString(adult));
        ((TextView) findViewById(R.id.childCountTextView)).setText(Integer.toString(child));
        ((TextView) findViewById(R.id.infantCountTextView)).setText(Integer.toString(infant));
    }

    /**
     * Opens a DatePickerDialog at date, with minDate as the lowest pickable day, and the listener
     * receives the choice. Both strings parse to midnight, so minDate's own day stays pickable.
     */
    private void pickDate(String date, String minDate, DatePickerDialog.OnDateSetListener listener) {
        Calendar calendar = toCalendar(date);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, listener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMinDate(toCalendar(minDate).getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Parses a "yyyy-MM-dd" string. On a ParseException the stack trace is printed and the
     * calendar keeps the current moment instead.
     */
    private Calendar toCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Calendar.set keeps the current time of day, which the day-only format then drops. The month
     * is zero-based, so month 4 with day 10 formats as "-05-10".
     */
    private String toDateString(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Calendar.add rolls over month and year ends, so the last day of a month plus one gives the
     * first day of the next month.
     */
    private String addDays(String date, int days) {
        Calendar calendar = toCalendar(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Builds an info dialog from the layout, with title and text given as string resource ids. It
     * can be cancelled with Back or closed with its OK label.
     */
    private void dialog(int title, int text) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setCancelable(true);

        final TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_info_title);
        final TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_info_text);
        final TextView ok = (TextView) dialog.findViewById(R.id.dialog_info_ok);

        dialogTitle.setText(title);
        dialogText.setText(text);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
