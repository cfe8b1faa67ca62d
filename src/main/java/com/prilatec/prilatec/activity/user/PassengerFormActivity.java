/*
 * Shows a form for adding or editing one saved passenger, chosen by the "mode" intent extra, and
 * keeps the server and the local store in step. Each save or edit click runs validate(), which
 * reads the widgets into the shared passenger object. It then calls checkName(), which first asks
 * the server whether the name is allowed. Only after that does checkName() post an insert or
 * update, and on success it writes the same values to UserModel and opens PassengerActivity. In
 * edit mode the form is pre-filled from a Gson-serialized Passenger, and a delete dialog posts a
 * delete request before removing the local record.
 */
package com.prilatec.prilatec.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.prilatec.prilatec.helper.FlightHelper;
import com.prilatec.prilatec.helper.SessionManager;
import com.prilatec.prilatec.model.CountryModel;
import com.prilatec.prilatec.model.UserModel;
import com.prilatec.prilatec.object.Passenger;
import com.prilatec.prilatec.util.Utils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In add mode only the save button is wired; in edit mode that button is hidden and the edit and
 * delete buttons in layoutEdit are used instead.
 */
public class PassengerFormActivity extends BaseActivity{

    /**
     * Holds "Mr", "Ms" or "Mrs": set by the three capsule click handlers, preset in add mode and
     * taken from the edited passenger in edit mode; validate() copies it into passenger.
     */
    private String title;
    /**
     * passenger is rebuilt from the widgets by every validate() call and is what gets sent;
     * passengerEdit is only assigned in edit mode and supplies the server-side passenger id for
     * update and delete.
     */
    private Passenger passenger, passengerEdit;
    /**
     * Session user details; only the "email" entry is read, and it is sent with insert and update
     * requests.
     */
    private HashMap<String, String> user;
    private SessionManager session;
    /**
     * Mirrors the passport checkbox; validate() reads passport fields only while this is true, and
     * otherwise stores empty strings for all three passport values.
     */
    private boolean passportFill = false;

    /**
     * Builds the toolbar, the title capsules and the spinners, then branches on the "mode" extra.
     * The listeners must be attached before the edit-mode pre-fill, because pre-filling relies on
     * them firing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_form);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbarPassengerForm);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView)findViewById(R.id.textViewToolbarTitle)).setText(R.string.fill_passenger_identity);

        session = new SessionManager(this);
        // Read once here; the email used in later requests is therefore the one present when the
        // screen opened.
        user = session.getUserDetails();

        // Created empty and filled by validate(); checkName() must only run after validate(), or
        // the name it posts is not yet set.
        passenger = new Passenger();

        //activate title
        findViewById(R.id.mrLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each capsule handler sets the field, then clears all three capsule styles before
                // highlighting its own, so exactly one capsule looks active.
                title = "Mr";
                initDefaultTitleStyle();

                findViewById(R.id.mrLayout).setBackgroundResource(R.drawable.bg_capsule_active);
                ((TextView)findViewById(R.id.mrTextView)).setTextColor(getResources().getColor(R.color.colorPrimary));

            }
        });

        findViewById(R.id.msLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                title = "Ms";
                initDefaultTitleStyle();

                findViewById(R.id.msLayout).setBackgroundResource(R.drawable.bg_capsule_active);
                ((TextView)findViewById(R.id.msTextView)).setTextColor(getResources().getColor(R.color.colorPrimary));

            }
        });

        findViewById(R.id.mrsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                title = "Mrs";
                initDefaultTitleStyle();

                findViewById(R.id.mrsLayout).setBackgroundResource(R.drawable.bg_capsule_active);
                ((TextView)findViewById(R.id.mrsTextView)).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        //spinner initial
        ArrayAdapter day_spinner_adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, FlightHelper.getDay());
        day_spinner_adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);

        ArrayAdapter month_spinner_adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, FlightHelper.getMonth(this));
        month_spinner_adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);

        ArrayAdapter year_spinner_adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, FlightHelper.getAdultYearOfBirth());
        year_spinner_adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);

        CountryModel countryModel = new CountryModel(this);
        ArrayAdapter<String> country_spinner_adapter = new ArrayAdapter<String>(this,R.layout.my_spinner_item, FlightHelper.getNationality(countryModel.getAllCountries()));
        country_spinner_adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);

        ArrayAdapter year2_spinner_adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, FlightHelper.getPassportExpiryYear());
        year2_spinner_adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);

        Spinner spinner1 = (Spinner) findViewById(R.id.spinnerBirthDay);
        spinner1.setAdapter(day_spinner_adapter);

        Spinner spinner2 = (Spinner) findViewById(R.id.spinnerBirthMonth);
        spinner2.setAdapter(month_spinner_adapter);

        Spinner spinner3 = (Spinner) findViewById(R.id.spinnerBirthYear);
        spinner3.setAdapter(year_spinner_adapter);

        Spinner spinner4 = (Spinner) findViewById(R.id.spinnerNationality);
        spinner4.setAdapter(country_spinner_adapter);

        // The day and month adapters are shared between the birth and passport-expiry spinners,
        // and the country adapter is shared between nationality and issuing country. Both spinners
        // in each pair therefore offer identical items.
        Spinner spinner5 = (Spinner) findViewById(R.id.spinnerPassportExpiryDay);
        spinner5.setAdapter(day_spinner_adapter);

        Spinner spinner6 = (Spinner) findViewById(R.id.spinnerPassportExpiryMonth);
        spinner6.setAdapter(month_spinner_adapter);

        Spinner spinner7 = (Spinner) findViewById(R.id.spinnerPassportExpiryYear);
        spinner7.setAdapter(year2_spinner_adapter);

        Spinner spinner8 = (Spinner) findViewById(R.id.spinnerPassportIssuingCountry);
        spinner8.setAdapter(country_spinner_adapter);

        //checkbox initial
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxFillPassport);
        // Checking the box shows the passport block and sets passportFill; unchecking hides it.
        // Values already typed stay in the widgets but are ignored by validate() while unchecked.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if(isChecked){
                    (findViewById(R.id.layoutPassportData)).setVisibility(View.VISIBLE);
                    passportFill = true;
                }else{
                    (findViewById(R.id.layoutPassportData)).setVisibility(View.GONE);
                    passportFill = false;
                }
            }
        });

        // Any mode other than "add" is treated as edit and expects a "passenger" JSON extra.
        if(getIntent().getStringExtra("mode").equals("add")){

            // Default title for a new passenger. No capsule style is applied here, so the
            // highlighted capsule depends on the layout until the user taps one.
            title = "Mr";
            (findViewById(R.id.saveButton)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if(validate()){
                        checkName(true);
                    }
                }
            });

        }else{
            // The passenger arrives as a Gson JSON string and is parsed back into a Passenger,
            // whose fields drive the pre-fill below.
            passengerEdit = new Gson().fromJson(getIntent().getStringExtra("passenger"), Passenger.class);
            title = passengerEdit.getTitle();

            //initial display
            initDefaultTitleStyle();
            // Builds the view id from the title, for example "Mrs" becomes "mrsLayout" and
            // "mrsTextView". The stored title must therefore lowercase to one of the three capsule
            // id prefixes.
            findViewById(getResources().getIdentifier(title.toLowerCase()+"Layout", "id", getPackageName())).setBackgroundResource(R.drawable.bg_capsule_active);
            ((TextView)findViewById(getResources().getIdentifier(title.toLowerCase()+"TextView", "id", getPackageName()))).setTextColor(getResources().getColor(R.color.colorPrimary));

            ((EditText)findViewById(R.id.nameEditText)).setText(passengerEdit.getName());
            // Dates are read as yyyy-MM-dd by fixed offsets: characters 0-3 give the year, 5-6 the
            // month, 8-9 the day. The day and year are matched by text in their adapters, so the
            // stored day must equal a day item exactly.
            spinner1.setSelection(day_spinner_adapter.getPosition(passengerEdit.getBirthDate().substring(8,10)));
            // The month is chosen by position rather than by text: "07" parses to 7, and
            // subtracting 1 selects index 6, matching how validate() adds 1 to the position.
            spinner2.setSelection(Integer.parseInt(passengerEdit.getBirthDate().substring(5,7))-1);
            spinner3.setSelection(year_spinner_adapter.getPosition(passengerEdit.getBirthDate().substring(0,4)));

            CountryModel countryModel2 = new CountryModel(this);
            // Nationality is stored as a country code, so it is turned back into a country name
            // via CountryModel and that name is looked up in the spinner adapter.
            spinner4.setSelection(country_spinner_adapter.getPosition(countryModel2.getCountryByCode(passengerEdit.getNationality()).getCountry()));

            // An empty passport number is what validate() stores when the passport box is
            // unchecked, so it marks a passenger saved without passport data.
            if(!passengerEdit.getPassportNumber().equals("")){

                // Checking the box here fires the listener registered above, which shows the
                // passport block and sets passportFill to true before the fields are filled.
                checkBox.setChecked(true);
                ((EditText)findViewById(R.id.passportNumberEditText)).setText(passengerEdit.getPassportNumber());
                spinner5.setSelection(day_spinner_adapter.getPosition(passengerEdit.getPassportExpiryDate().substring(8,10)));
                spinner6.setSelection(Integer.parseInt(passengerEdit.getPassportExpiryDate().substring(5,7))-1);
                spinner7.setSelection(year2_spinner_adapter.getPosition(passengerEdit.getPassportExpiryDate().substring(0,4)));
                spinner8.setSelection(country_spinner_adapter.getPosition(countryModel2.getCountryByCode(passengerEdit.getPassportIssuingCountry()).getCountry()));
            }

            (findViewById(R.id.saveButton)).setVisibility(View.GONE);
            (findViewById(R.id.layoutEdit)).setVisibility(View.VISIBLE);
            (findViewById(R.id.editButton)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if(validate()){
                        checkName(false);
                    }
                }
            });

            (findViewById(R.id.deleteButton)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Confirmation dialog for deletion; it is cancelable, so dismissing it sends
                    // nothing.
                    final Dialog mDialog = new Dialog(PassengerFormActivity.this, R.style.CustomDialogTheme);
                    mDialog.setContentView(R.layout.dialog_yes_no_question);
                    mDialog.setCancelable(true);

                    // This local TextView named title shadows the title field inside this handler
                    // only.
                    TextView title = (TextView) mDialog.findViewById(R.id.dialog_info_title);
                    TextView text = (TextView) mDialog.findViewById(R.id.dialog_info_text);

                    title.setText(getString(R.string.remove)+" "+ ((EditText)findViewById(R.id.nameEditText)).getText().toString() + " ?");
                    text.setText(getString(R.string.remove_question));

                    mDialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, String> params = new HashMap<String, String>();
                            // The server identifies the passenger only by the id from
                            // passengerEdit.
                            params.put("passenger_id", Integer.toString(passengerEdit.getPassengerID()));

                            JsonObjectRequest request_json = CustomRequest.post("android_1/delete_passenger", params, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response_json) {
                                    // The local record is removed only after the server answers
                                    // successfully; the response body is not inspected.
                                    UserModel userModel = new UserModel(PassengerFormActivity.this);
                                    userModel.deletePassenger(passengerEdit.getPassengerID());

                                    Intent intent = new Intent(PassengerFormActivity.this, PassengerActivity.class);
                                    startActivity(intent);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    VolleyLog.d("Error: ", error.getMessage());
                                    // On a network or server error, the local record is kept and
                                    // an error dialog is shown instead.
                                    dialogErrorConnection();
                                }
                            });
                            AppController.getInstance().addToRequestQueue(request_json);
                        }
                    });
                    mDialog.findViewById(R.id.dialog_info_no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });

                    mDialog.show();
                }
            });
        }

    }

    private void dialogErrorConnection() {
        // Shared error dialog used by every failed request and by unreadable JSON responses.
        dialog(R.string.error_occurred, R.string.error_data_communication);
    }

    /**
     * Takes string resource ids, not text, for the title and body of a one-button info dialog that
     * closes on OK.
     */
    private void dialog(int title, int text) {
        final Dialog mDialog = new Dialog(PassengerFormActivity.this, R.style.CustomDialogTheme);
        mDialog.setContentView(R.layout.dialog_info);
        mDialog.setCancelable(true);

        TextView titleText = (TextView) mDialog.findViewById(R.id.dialog_info_title);
        TextView textDialog = (TextView) mDialog.findViewById(R.id.dialog_info_text);
        titleText.setText(title);
        textDialog.setText(text);

        mDialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * saving selects insert (true, from the save button) or update (false, from the edit button).
     * It also decides which controls are hidden while waiting and restored on failure: saveButton
     * or layoutEdit.
     */
    private void checkName(final boolean saving) {

        (findViewById(R.id.cardView)).setVisibility(View.GONE);
        // Hiding the form and its buttons while a request is in flight prevents a second click
        // from sending a duplicate request.
        if(saving){
            (findViewById(R.id.saveButton)).setVisibility(View.GONE);
        }else{
            (findViewById(R.id.layoutEdit)).setVisibility(View.GONE);
        }

        (findViewById(R.id.progressBarPassenger)).setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<String, String>();
        // Uses the name already normalized by validate(), not the raw EditText text.
        params.put("name", passenger.getName());

        JsonObjectRequest request_json = CustomRequest.post("android_1/check_name_passenger", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response_json) {
                try {
                    boolean proceed = true;

                    // A "name" value of 0 rejects the name and puts an error on the field. Any
                    // other integer lets the insert or update proceed, and a missing key goes to
                    // the JSONException branch.
                    int name = response_json.getInt("name");
                    if(name == 0){
                        proceed = false;
                        ((EditText)findViewById(R.id.nameEditText)).setError(getResources().getString(R.string.name_not_allowed));
                    }

                    if(proceed){

                        if(saving){

                            //save new passenger
                            final Map<String, String> params = new HashMap<String, String>();
                            // The insert carries the user's email plus every passenger field, with
                            // passport values set to empty strings when no passport was filled.
                            params.put("email", user.get("email"));
                            params.put("title_id", passenger.getTitle());
                            params.put("name", passenger.getName());
                            params.put("date_of_birth", passenger.getBirthDate());
                            params.put("nationality", passenger.getNationality());
                            params.put("passport_number", passenger.getPassportNumber());
                            params.put("passport_issuing_country", passenger.getPassportIssuingCountry());
                            params.put("passport_expiry_date", passenger.getPassportExpiryDate());

                            JsonObjectRequest request_json = CustomRequest.post("android_1/insert_passenger", params, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response_json) {
                                    try {
                                        int passenger_id = response_json.getInt("passenger_id");

                                        // The local insert uses the id returned by the server, so
                                        // local and remote records share ids. Navigation happens
                                        // only when the id is positive.
                                        if(passenger_id > 0){

                                            UserModel userModel = new UserModel(PassengerFormActivity.this);
                                            userModel.insertPassenger(passenger_id, passenger.getTitle(), passenger.getName(), passenger.getBirthDate(), passenger.getNationality(),
                                                                        passenger.getPassportNumber(), passenger.getPassportIssuingCountry(), passenger.getPassportExpiryDate());

                                            Intent intent = new Intent(PassengerFormActivity.this, PassengerActivity.class);
                                            startActivity(intent);
                                        }

                                    } catch (JSONException e) {
                                        // A response without an integer "passenger_id" restores
                                        // the save form and shows the error dialog.
                                        e.printStackTrace();
                                        (findViewById(R.id.cardView)).setVisibility(View.VISIBLE);
                                        (findViewById(R.id.saveButton)).setVisibility(View.VISIBLE);
                                        (findViewById(R.id.progressBarPassenger)).setVisibility(View.GONE);
                                        dialogErrorConnection();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    VolleyLog.d("Error: ", error.getMessage());
                                    (findViewById(R.id.cardView)).setVisibility(View.VISIBLE);
                                    (findViewById(R.id.saveButton)).setVisibility(View.VISIBLE);
                                    (findViewById(R.id.progressBarPassenger)).setVisibility(View.GONE);
                                    dialogErrorConnection();
                                }
                            });

                            AppController.getInstance().addToRequestQueue(request_json);
                        }else{

                            //update passenger changed
                            final Map<String, String> params = new HashMap<String, String>();
                            // Same fields as the insert plus the id of the passenger being edited.
                            params.put("passenger_id", Integer.toString(passengerEdit.getPassengerID()));
                            params.put("email", user.get("email"));
                            params.put("title_id", passenger.getTitle());
                            params.put("name", passenger.getName());
                            params.put("date_of_birth", passenger.getBirthDate());
                            params.put("nationality", passenger.getNationality());
                            params.put("passport_number", passenger.getPassportNumber());
                            params.put("passport_issuing_country", passenger.getPassportIssuingCountry());
                            params.put("passport_expiry_date", passenger.getPassportExpiryDate());

                            JsonObjectRequest request_json = CustomRequest.post("android_1/update_passenger", params, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response_json) {

                                    // The update response is not read; any successful response
                                    // updates the local record with the new values and returns to
                                    // the passenger list.
                                    UserModel userModel = new UserModel(PassengerFormActivity.this);
                                    userModel.updatePassenger(passengerEdit.getPassengerID(), passenger.getTitle(),
                                            passenger.getName(), passenger.getBirthDate(), passenger.getNationality(),
                                            passenger.getPassportNumber(), passenger.getPassportIssuingCountry(), passenger.getPassportExpiryDate());

                                    Intent intent = new Intent(PassengerFormActivity.this, PassengerActivity.class);
                                    startActivity(intent);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    VolleyLog.d("Error: ", error.getMessage());
                                    (findViewById(R.id.cardView)).setVisibility(View.VISIBLE);
                                    (findViewById(R.id.layoutEdit)).setVisibility(View.VISIBLE);
                                    (findViewById(R.id.progressBarPassenger)).setVisibility(View.GONE);
                                    dialogErrorConnection();
                                }
                            });
                            AppController.getInstance().addToRequestQueue(request_json);
                        }

                    }else{
                        (findViewById(R.id.cardView)).setVisibility(View.VISIBLE);

                        // The name was refused: restore the form and whichever button set was
                        // hidden, so the user can correct the name marked with the error.
                        if(saving){
                            (findViewById(R.id.saveButton)).setVisibility(View.VISIBLE);
                        }else{
                            (findViewById(R.id.layoutEdit)).setVisibility(View.VISIBLE);
                        }
                        (findViewById(R.id.progressBarPassenger)).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // The name-check reply could not be parsed, so the same restore happens as for
                    // a refused name, followed by the error dialog.
                    e.printStackTrace();

                    (findViewById(R.id.cardView)).setVisibility(View.VISIBLE);
                    if(saving){
                        (findViewById(R.id.saveButton)).setVisibility(View.VISIBLE);
                    }else{
                        (findViewById(R.id.layoutEdit)).setVisibility(View.VISIBLE);
                    }
                    (findViewById(R.id.progressBarPassenger)).setVisibility(View.GONE);

                    dialogErrorConnection();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure on the name check restores the same controls as the
                // other failure paths before showing the error dialog.
                VolleyLog.d("Error: ", error.getMessage());
                (findViewById(R.id.cardView)).setVisibility(View.VISIBLE);
                if(saving){
                    (findViewById(R.id.saveButton)).setVisibility(View.VISIBLE);
                }else{
                    (findViewById(R.id.layoutEdit)).setVisibility(View.VISIBLE);
                }
                (findViewById(R.id.progressBarPassenger)).setVisibility(View.GONE);

                dialogErrorConnection();
            }
        });
        AppController.getInstance().addToRequestQueue(request_json);

    }

    /**
     * Reads every field into passenger and returns false if any check fails. All checks run even
     * after one fails, so each invalid field gets its own error, and passenger is filled in every
     * case.
     */
    private boolean validate() {

        boolean proceed = true;
        // Copies the currently selected title; there is no separate check on it.
        passenger.setTitle(title);

        EditText name_field = (EditText) findViewById(R.id.nameEditText);
        if(name_field.getText().toString().isEmpty()){
            name_field.setError(getResources().getString(R.string.passenger_empty_validation));
            proceed = false;
        }else{
            // The name passes only if it is made of ASCII letters and spaces, so digits, hyphens,
            // apostrophes or accented letters set the validation error.
            if(name_field.getText().toString().matches("[a-z A-Z]+?")){
            }else{
                name_field.setError(getResources().getString(R.string.passenger_name_validation));
                proceed = false;
            }
        }
        // Runs of whitespace collapse to one space before Utils.upperCaseAllFirst is applied. For
        // example, "ann   lee" becomes "ann lee" before that call.
        passenger.setName(Utils.upperCaseAllFirst(name_field.getText().toString().replaceAll("\\s+"," ")));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Spinner birth_year_spinner = (Spinner) findViewById(R.id.spinnerBirthYear);
        Spinner birth_month_spinner = (Spinner) findViewById(R.id.spinnerBirthMonth);
        Spinner birth_day_spinner = (Spinner) findViewById(R.id.spinnerBirthDay);
        TextView birth_date_text = (TextView) findViewById(R.id.birthDateTextView);

        // Builds yyyy-MM-dd from the spinners: the year and day items are used as text, and the
        // month position is shifted by one and zero-padded. Position 2 gives "03", while position
        // 10 gives "11" with no padding.
        String birth_date = birth_year_spinner.getSelectedItem().toString()+"-"+ ((birth_month_spinner.getSelectedItemPosition()+1 < 10) ? ("0"+(birth_month_spinner.getSelectedItemPosition()+1)) : (birth_month_spinner.getSelectedItemPosition()+1)) +"-"+ birth_day_spinner.getSelectedItem().toString();
        Date date = new Date();
        try {
            Date birthDate = sdf.parse(birth_date);

            DateTime bday = new DateTime(birthDate);
            // Counts whole days from the birth date to now with Joda-Time.
            int days = Days.daysBetween(bday, new DateTime(date)).getDays();

            // Age is approximated as days / 365.25 and must be at least 12. For example, 4383 days
            // gives 12.0 and passes, while 4382 days gives about 11.997 and fails.
            if (((days/365.25) >= 12)){
            } else {
                // The failure is shown by replacing the birth date label with a red bold warning;
                // the label is not reset when a later attempt passes.
                birth_date_text.setText(getResources().getString(R.string.passenger_adult_date));
                birth_date_text.setTextColor(Color.RED);
                birth_date_text.setTypeface(null, Typeface.BOLD);
                proceed = false;
            }
        } catch (ParseException e) {
            // If the assembled string cannot be parsed, the age check is skipped and proceed keeps
            // its current value.
            e.printStackTrace();
        }

        passenger.setBirthDate(birth_date);

        CountryModel countryModel = new CountryModel(this);
        Spinner nationality = (Spinner) findViewById(R.id.spinnerNationality);
        // The spinner shows country names; CountryModel maps the selected name back to the country
        // code that is stored and sent.
        passenger.setNationality(countryModel.getCountryByName(nationality.getSelectedItem().toString()).getCountryCode());

        // Passport number, issuing country and expiry date are read only when the checkbox is on.
        if(passportFill){

            EditText passport_number = (EditText) findViewById(R.id.passportNumberEditText);
            if(passport_number.getText().toString().isEmpty()){
                passport_number.setError(getResources().getString(R.string.passenger_empty_validation));
                proceed = false;
            }
            // The passport number is uppercased before storing; emptiness is checked on the raw
            // text.
            passenger.setPassportNumber(passport_number.getText().toString().toUpperCase());

            CountryModel countryModel2 = new CountryModel(this);
            Spinner passport_country = (Spinner) findViewById(R.id.spinnerPassportIssuingCountry);
            passenger.setPassportIssuingCountry(countryModel2.getCountryByName(passport_country.getSelectedItem().toString()).getCountryCode());

            Spinner passport_expire_year_spinner = (Spinner) findViewById(R.id.spinnerPassportExpiryYear);
            Spinner passport_expire_month_spinner = (Spinner) findViewById(R.id.spinnerPassportExpiryMonth);
            Spinner passport_expire_day_spinner = (Spinner) findViewById(R.id.spinnerPassportExpiryDay);

            // Same yyyy-MM-dd assembly as the birth date, taken from the expiry spinners. The
            // expiry date is not parsed or compared with today.
            String passport_expire_date = passport_expire_year_spinner.getSelectedItem().toString()+"-"+ ((passport_expire_month_spinner.getSelectedItemPosition()+1 < 10) ? ("0"+(passport_expire_month_spinner.getSelectedItemPosition()+1)) : (passport_expire_month_spinner.getSelectedItemPosition()+1)) +"-"+passport_expire_day_spinner.getSelectedItem().toString();
            passenger.setPassportExpiryDate(passport_expire_date);

        }else{
            // Without passport data, all three fields become empty strings, the value edit mode
            // later reads as "no passport".
            passenger.setPassportNumber("");
            passenger.setPassportIssuingCountry("");
            passenger.setPassportExpiryDate("");
        }

        // On false the caller does not start checkName(), but passenger still holds the values
        // just read.
        return proceed;
    }

    /**
     * Resets all three title capsules to no background and grey text; the click handlers and edit
     * mode call this first, then highlight the chosen capsule.
     */
    private void initDefaultTitleStyle() {
        findViewById(R.id.mrLayout).setBackgroundResource(0);
        findViewById(R.id.msLayout).setBackgroundResource(0);
        findViewById(R.id.mrsLayout).setBackgroundResource(0);

        ((TextView)findViewById(R.id.mrTextView)).setTextColor(getResources().getColor(R.color.material_grey_600));
        ((TextView)findViewById(R.id.msTextView)).setTextColor(getResources().getColor(R.color.material_grey_600));
        ((TextView)findViewById(R.id.mrsTextView)).setTextColor(getResources().getColor(R.color.material_grey_600));
    }

}
