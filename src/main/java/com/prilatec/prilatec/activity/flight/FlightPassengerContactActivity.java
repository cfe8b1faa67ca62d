/*
 * Shows a summary of the chosen flight and a contact form with title, name, mobile number and
 * email, where names autocomplete from contacts stored through ContactModel. The "parameter"
 * bundle drives the summary and is passed on unchanged to FlightPassengerActivity. In normal mode,
 * Next validates all three fields locally and then posts name and email to the server. Only if the
 * server accepts both is the contact inserted or updated and the passenger screen started. In
 * editing mode only the phone is shown, and it is returned to the caller as a "phone" result.
 */
package com.prilatec.prilatec.activity.flight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.prilatec.prilatec.model.ContactModel;
import com.prilatec.prilatec.object.Contact;
import com.prilatec.prilatec.object.FareRoute;
import com.prilatec.prilatec.util.Utils;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightPassengerContactActivity extends BaseActivity {

    /**
     * Passed to Utils to split a stored phone string into country ISO code and local number when a
     * contact is picked.
     */
    private PhoneNumberUtil phoneNumberUtil;
    /**
     * Selected honorific. It starts as "Mr", is changed by the three capsule listeners and by
     * picking an autocomplete contact, and is saved with the contact.
     */
    private String title = "Mr";
    /**
     * Outcome of the current Next press. The synchronous checks set it, and the server callback
     * reads it later and can only clear it.
     */
    private boolean valid;
    /**
     * Number computed when Next is pressed and read again inside the asynchronous server callback
     * when the contact is saved.
     */
    String phoneNumber;
    Phonenumber.PhoneNumber phoneNumberData;
    CountryCodePicker countryCodePicker;
    /**
     * Set from the "isEditing" extra; it switches the layout and the Next handler to the
     * phone-only flow.
     */
    Boolean isEditing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_passenger_contact);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbarPassengerForm));
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.textViewToolbarTitle)).setText(R.string.your_information);

        phoneNumberUtil = PhoneNumberUtil.getInstance();

        // The bundle must be present: the code below reads depart_choice, type, adult, child and
        // infant from it without null checks.
        final Bundle parameter = getIntent().getBundleExtra("parameter");
        isEditing = getIntent().getBooleanExtra("isEditing", false);

        countryCodePicker = (CountryCodePicker) findViewById(R.id.ccp);

        // In editing mode only the phone row stays visible, so the flight summary, title, name and
        // email sections are hidden.
        if (isEditing) {
            findViewById(R.id.flightInfoLayout).setVisibility(View.GONE);
            findViewById(R.id.titleLayout).setVisibility(View.GONE);
            findViewById(R.id.nameLayout).setVisibility(View.GONE);
            findViewById(R.id.nameTextView).setVisibility(View.GONE);
            findViewById(R.id.emailTextView).setVisibility(View.GONE);
            findViewById(R.id.emailLayout).setVisibility(View.GONE);
        }

        Gson gson = new Gson();
        // The chosen outbound fare arrives as a JSON string and is turned back into a FareRoute.
        FareRoute departChoice = gson.fromJson(parameter.getString("depart_choice"), FareRoute.class);

        String departPort = departChoice.getDepartPort();
        String arrivePort = departChoice.getArrivePort();
        int totalPrice = departChoice.getTotalPrice(parameter.getInt("adult"), parameter.getInt("child"), parameter.getInt("infant"));

        // Any type other than "oneway" is handled as a round trip: a swap icon replaces the arrow,
        // and the return fare is added to the total.
        if (!parameter.getString("type").equals("oneway")) {
            ((ImageView) findViewById(R.id.directionArrowImageView)).setImageResource(R.drawable.ic_swap);

            FareRoute returnChoice = gson.fromJson(parameter.getString("return_choice"), FareRoute.class);

            // A port is appended only when the legs differ. For example, outbound AAA→BBB with
            // return BBB→CCC gives "AAA, CCC" on the depart side and "BBB" on the arrive side.
            if (!returnChoice.getArrivePort().equals(departPort)) {
                departPort += ", " + returnChoice.getArrivePort();
            }

            if (!returnChoice.getDepartPort().equals(arrivePort)) {
                arrivePort += ", " + returnChoice.getDepartPort();
            }

            // Both legs are priced with the same adult, child and infant counts.
            totalPrice += returnChoice.getTotalPrice(parameter.getInt("adult"), parameter.getInt("child"), parameter.getInt("infant"));
        }

        ((TextView) findViewById(R.id.departPortCodeTextView)).setText(departPort);
        ((TextView) findViewById(R.id.arrivePortCodeTextView)).setText(arrivePort);

        ((TextView) findViewById(R.id.passengerCountTextView)).setText((parameter.getInt("adult") + " " + getResources().getString(R.string.adult).toLowerCase())
                + (parameter.getInt("child") > 0 ? ", " + parameter.getInt("child") + " " + getResources().getString(R.string.child).toLowerCase() : "")
                + (parameter.getInt("infant") > 0 ? ", " + parameter.getInt("infant") + " " + getResources().getString(R.string.infant).toLowerCase() : ""));

        ((TextView) findViewById(R.id.textViewPrice1)).setText(Utils.numberFormat((int) Math.floor(totalPrice/1000)));

        // For totalPrice 1250000, the first view gets Utils.numberFormat(1250) from integer
        // division and the second view gets the last three digits, "000".
        if (totalPrice > 1000) {
            ((TextView) findViewById(R.id.textViewPrice2)).setText(Integer.toString(totalPrice).substring(Integer.toString(totalPrice).length() - 3));
        }

        // Tapping the flight summary just closes this screen, returning to the previous one.
        findViewById(R.id.flightInfoLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each capsule sets the title, resets all three capsules, then highlights itself.
        // Resetting first matters, because initDefaultTitleStyle would otherwise wipe the new
        // highlight.
        findViewById(R.id.mrLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title = "Mr";
                initDefaultTitleStyle();

                findViewById(R.id.mrLayout).setBackgroundResource(R.drawable.bg_capsule_active);
                ((TextView) findViewById(R.id.mrTextView)).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        findViewById(R.id.msLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title = "Ms";
                initDefaultTitleStyle();

                findViewById(R.id.msLayout).setBackgroundResource(R.drawable.bg_capsule_active);
                ((TextView) findViewById(R.id.msTextView)).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        findViewById(R.id.mrsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title = "Mrs";
                initDefaultTitleStyle();

                findViewById(R.id.mrsLayout).setBackgroundResource(R.drawable.bg_capsule_active);
                ((TextView) findViewById(R.id.mrsTextView)).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        // The suggestion list is built once in onCreate, so contacts saved afterwards only appear
        // after the activity is recreated.
        final List<String> allContact = new ArrayList<>();
        final ContactModel contactModel = new ContactModel(this);

        for (Contact contact : contactModel.getAllContacts()) {
            allContact.add(contact.getFullName());
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.my_autocomplete_item, allContact);

        final AutoCompleteTextView nameEditText = ((AutoCompleteTextView) findViewById(R.id.nameEditText));
        final EditText mobile = (EditText) findViewById(R.id.phoneEditText);
        final EditText email = (EditText) findViewById(R.id.emailEditText);
        // Registering the field lets getFullNumber later return the picker's country code joined
        // with this field's digits.
        countryCodePicker.registerCarrierNumberEditText(mobile);

        nameEditText.setAdapter(adapter);
        nameEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked name is normalised by collapsing whitespace runs to one space and
                // passing it through Utils.upperCaseAllFirst. This is the same form used when
                // saving, so the lookup key matches.
                Contact contact = contactModel.getContactByName(Utils.upperCaseAllFirst(nameEditText.getText().toString().replaceAll("\\s+", " ")));
                email.setText(contact.getEmail());

                // The stored phone is split so the picker gets the country and the field gets only
                // the local digits.
                String countryIsoCode = Utils.getCountryIsoCode(phoneNumberData, phoneNumberUtil, contact.getPhone());
                String phoneNumber = Utils.getPhoneNumber(phoneNumberData, phoneNumberUtil, contact.getPhone());

                countryCodePicker.setCountryForNameCode(countryIsoCode);
                mobile.setText(phoneNumber);

                initDefaultTitleStyle();
                title = contact.getTitle();

                // The view id is built from the stored title: "Mrs" gives "mrsLayout" and
                // "mrsTextView". A stored title therefore has to match one of the three capsule
                // ids.
                findViewById(getResources().getIdentifier(contact.getTitle().toLowerCase() + "Layout", "id", getPackageName())).setBackgroundResource(R.drawable.bg_capsule_active);
                ((TextView) findViewById(getResources().getIdentifier(contact.getTitle().toLowerCase() + "TextView", "id", getPackageName()))).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        // In editing mode the existing contact is read from the "contact" extra, and Next only
        // checks the phone.
        if (isEditing) {
            String contactJson = getIntent().getStringExtra("contact");
            Contact contact = gson.fromJson(contactJson, Contact.class);

            findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only a leading "62", Indonesia's country code, is replaced. For example,
                    // "6281234567" becomes "081234567".
                    phoneNumber = countryCodePicker.getFullNumber().replaceFirst("^62", "0");

                    // On success the phone is returned with RESULT_OK under "phone" and the screen
                    // closes.
                    if (mobile.getText().toString().isEmpty()) {
                        mobile.setError(getResources().getString(R.string.passenger_empty_validation));
                        valid = false;
                    }
                    else if (!mobile.getText().toString().matches("^{1}[1-9]{1}[0-9]{7,15}$")) {
                        mobile.setError(getResources().getString(R.string.passenger_mobile_validation));
                        valid = false;
                    }
                    else {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("phone", phoneNumber);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }
            });
        }
        else {
            findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The flag is reset to true on every press. All three checks then run without
                    // an early exit, so every faulty field shows its error at once.
                    valid = true;
                    phoneNumber = countryCodePicker.getFullNumber().replaceFirst("^62", "0");

                    // The whole name must be letters and spaces, at least one character.
                    if (nameEditText.getText().toString().isEmpty()) {
                        nameEditText.setError(getResources().getString(R.string.passenger_empty_validation));
                        valid = false;
                    }
                    else if (!nameEditText.getText().toString().matches("[a-z A-Z]+?")) {
                        nameEditText.setError(getResources().getString(R.string.passenger_name_validation));
                        valid = false;
                    }

                    // The field holds the number without country code: a first digit 1–9 followed
                    // by 7–15 digits. "81234567" passes, while "081234567" fails.
                    if (mobile.getText().toString().isEmpty()) {
                        mobile.setError(getResources().getString(R.string.passenger_empty_validation));
                        valid = false;
                    }
                    else if (!mobile.getText().toString().matches("^{1}[1-9]{1}[0-9]{7,15}$")) {
                        mobile.setError(getResources().getString(R.string.passenger_mobile_validation));
                        valid = false;
                    }

                    // The email check is case-insensitive. The local part is letters, digits, +, _
                    // or - in dot-separated runs, and the domain ends in a 2–6 letter suffix.
                    if (email.getText().toString().isEmpty()) {
                        email.setError(getResources().getString(R.string.passenger_empty_validation));
                        valid = false;
                    }
                    else if (!email.getText().toString().matches("^(?i)([a-z0-9\\+_\\-]+)(\\.[a-z0-9\\+_\\-]+)*@([a-z0-9\\-]+\\.)+[a-z]{2,6}$")) {
                        email.setError(getResources().getString(R.string.passenger_email_validation));
                        valid = false;
                    }

                    if (valid) {
                        // validate email and name with the server
                        findViewById(R.id.cardView).setVisibility(View.GONE);
                        findViewById(R.id.nextButton).setVisibility(View.GONE);
                        findViewById(R.id.progressBarContact).setVisibility(View.VISIBLE);

                        Map<String, String> params = new HashMap<>();
                        params.put("email", email.getText().toString());
                        params.put("name", nameEditText.getText().toString());

                        new CustomRequest();
                        // The response must carry integer "name" and "email" flags, where 0 means
                        // rejected. A missing key throws JSONException and is handled like a
                        // communication error.
                        JsonObjectRequest jsonObjectRequest = CustomRequest.post("android_1/check_email_name", params, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // name validation
                                    if (response.getInt("name") == 0) {
                                        nameEditText.setError(getResources().getString(R.string.name_not_allowed));
                                        valid = false;
                                    }

                                    // email validation
                                    if (response.getInt("email") == 0) {
                                        email.setError(getResources().getString(R.string.email_not_allowed));
                                        valid = false;
                                    }

                                    // Here valid still carries the local result, which was true
                                    // when the request was sent, so only a server rejection can
                                    // clear it.
                                    if (valid) {
                                        Contact contact = contactModel.getContactByName(Utils.upperCaseAllFirst(nameEditText.getText().toString().replaceAll("\\s+", " ")));

                                        // Saving is keyed by the normalised name, so re-entering
                                        // an existing name overwrites that record's title, phone
                                        // and email.
                                        if (contact == null)
                                            contactModel.insert(title, Utils.upperCaseAllFirst(nameEditText.getText().toString().replaceAll("\\s+", " ")), phoneNumber, email.getText().toString());
                                        else
                                            contactModel.update(contact.getContactID(), title, Utils.upperCaseAllFirst(nameEditText.getText().toString().replaceAll("\\s+", " ")), phoneNumber, email.getText().toString());

                                        // This screen is not finished, so returning from the
                                        // passenger screen triggers onResume, which shows the form
                                        // again.
                                        Contact selectedContact = new Contact(title, Utils.upperCaseAllFirst(nameEditText.getText().toString().replaceAll("\\s+", " ")), phoneNumber, email.getText().toString());

                                        Intent intent = new Intent(FlightPassengerContactActivity.this, FlightPassengerActivity.class);
                                        intent.putExtra("parameter", parameter);
                                        intent.putExtra("contact", gson.toJson(selectedContact));
                                        startActivity(intent);
                                    }
                                    else {
                                        findViewById(R.id.cardView).setVisibility(View.VISIBLE);
                                        findViewById(R.id.nextButton).setVisibility(View.VISIBLE);
                                        findViewById(R.id.progressBarContact).setVisibility(View.GONE);
                                    }
                                }
                                catch (JSONException e) {
                                    // A malformed response restores the form and shows the same
                                    // error dialog as a network failure.
                                    e.printStackTrace();

                                    findViewById(R.id.cardView).setVisibility(View.VISIBLE);
                                    findViewById(R.id.nextButton).setVisibility(View.VISIBLE);
                                    findViewById(R.id.progressBarContact).setVisibility(View.GONE);

                                    dialogErrorConnection();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network or server errors restore the form and show the
                                // communication-error dialog.
                                VolleyLog.d("Error: ", error.getMessage());

                                findViewById(R.id.cardView).setVisibility(View.VISIBLE);
                                findViewById(R.id.nextButton).setVisibility(View.VISIBLE);
                                findViewById(R.id.progressBarContact).setVisibility(View.GONE);

                                dialogErrorConnection();
                            }
                        });

                        // The request runs asynchronously on the app-wide queue; the listeners
                        // above fire later on response.
                        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
                    }
                }
            });
        }
    }

    /**
     * Used by both the JSON failure path and the Volley error path.
     */
    private void dialogErrorConnection() {
        dialog(R.string.error_occurred, R.string.error_data_communication);
    }

    /**
     * Builds a cancelable info dialog from string resource ids for title and message; its OK
     * button only dismisses it.
     */
    private void dialog(int title, int message) {
        final Dialog mDialog = new Dialog(this, R.style.CustomDialogTheme);
        mDialog.setContentView(R.layout.dialog_info);
        mDialog.setCancelable(true);

        TextView dialogTitle = (TextView) mDialog.findViewById(R.id.dialog_info_title);
        TextView dialogText = (TextView) mDialog.findViewById(R.id.dialog_info_text);

        dialogTitle.setText(title);
        dialogText.setText(message);

        mDialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * Clears the background (resource 0) and greys the text of all three title capsules, so the
     * caller can highlight exactly one.
     */
    private void initDefaultTitleStyle() {
        findViewById(R.id.mrLayout).setBackgroundResource(0);
        findViewById(R.id.msLayout).setBackgroundResource(0);
        findViewById(R.id.mrsLayout).setBackgroundResource(0);

        ((TextView) findViewById(R.id.mrTextView)).setTextColor(getResources().getColor(R.color.material_grey_600));
        ((TextView) findViewById(R.id.msTextView)).setTextColor(getResources().getColor(R.color.material_grey_600));
        ((TextView) findViewById(R.id.mrsTextView)).setTextColor(getResources().getColor(R.color.material_grey_600));
    }

    /**
     * Also runs on first start and after returning from the passenger screen, undoing the hidden
     * state set while the server request was pending.
     */
    @Override
    public void onResume() {
        super.onResume();

        findViewById(R.id.cardView).setVisibility(View.VISIBLE);
        findViewById(R.id.nextButton).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBarContact).setVisibility(View.GONE);
    }
}
