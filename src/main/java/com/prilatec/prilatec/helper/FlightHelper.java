/*
 * Supplies flight-booking helpers. It looks up per-carrier, per-passenger-type int rows in the
 * domestic and international tables in Configuration, builds the string arrays that feed
 * booking-form spinners, and flattens a passenger map into a 14-column string grid. It also syncs
 * locally stored reservations with the backend. The table lookups all go through two private index
 * mappers, so a carrier code and a passenger type pick one row. The two sync methods build
 * requests with CustomRequest.post, hand them to AppController's queue and return at once; their
 * listeners later write parsed results into ReservationModel, and for logged-in users also into
 * SessionManager and UserModel.
 */
package com.prilatec.prilatec.helper;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.config.Configuration;
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.model.UserModel;
import com.prilatec.prilatec.object.Country;
import com.prilatec.prilatec.object.Fare;
import com.prilatec.prilatec.object.Passenger;
import com.prilatec.prilatec.object.Reservation;
import com.prilatec.prilatec.util.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightHelper {
    // get domestic one way passenger data
    public static int[] getDomesticOnewayPassengerData(String carrier, String passengerType){
        // Indexes the local table by carrier first, then by passenger type. The mappers never
        // reject a string: unknown carrier codes map to 8 and unrecognised types map to 2. A null
        // carrier or type throws NullPointerException from equals.
        return Configuration.PASSENGER_DATA_LOCAL[getCarrierIndex(carrier)][getPassengerTypeIndex(passengerType)];
    }

    // get international one way passenger data
    public static int[] getInternationalOnewayPassengerData(String carrier, String passengerType){
        // Same lookup as the domestic one but against the international table, so both tables
        // share one carrier and type numbering.
        return Configuration.PASSENGER_DATA_INTERNATIONAL[getCarrierIndex(carrier)][getPassengerTypeIndex(passengerType)];
    }

    // get domestic round trip passenger data
    public static int[] getDomesticRoundtripPassengerData(String carrierFrom,String carrierTo, String passengerType){
        // Both legs use the same passenger type but may have different carriers, so each leg's row
        // is fetched separately.
        int[] departPassengerData = Configuration.PASSENGER_DATA_LOCAL[getCarrierIndex(carrierFrom)][getPassengerTypeIndex(passengerType)];
        int[] returnPassengerData = Configuration.PASSENGER_DATA_LOCAL[getCarrierIndex(carrierTo)][getPassengerTypeIndex(passengerType)];

        // The result takes the depart row's length, so the return row must be at least as long or
        // the loop throws ArrayIndexOutOfBoundsException.
        int[] updatedPassengerData = new int[departPassengerData.length];
        for(int i=0;i<departPassengerData.length;i++) {
            // Addition binds tighter than the comparison, so a slot becomes 1 when the two legs'
            // values sum above zero and 0 otherwise. For example, depart {1,0,0} and return
            // {0,0,1} give {1,0,1}, and {2,3} with {0,0} gives {1,1}.
            updatedPassengerData[i] = departPassengerData[i] + returnPassengerData[i] > 0 ? 1 : 0;
        }
        return updatedPassengerData;
    }

    // get international round trip passenger data
    public static int[] getInternationalRoundtripPassengerData(String carrierFrom,String carrierTo, String passengerType){
        // Same merge as the domestic round trip, but over the international table.
        int[] departPassengerData = Configuration.PASSENGER_DATA_INTERNATIONAL[getCarrierIndex(carrierFrom)][getPassengerTypeIndex(passengerType)];
        int[] returnPassengerData = Configuration.PASSENGER_DATA_INTERNATIONAL[getCarrierIndex(carrierTo)][getPassengerTypeIndex(passengerType)];

        int[] updatedPassengerData = new int[departPassengerData.length];
        for(int i=0;i<departPassengerData.length;i++) {
            updatedPassengerData[i] = departPassengerData[i] + returnPassengerData[i] > 0 ? 1 : 0;
        }
        return updatedPassengerData;
    }

    // get passenger index carrier
    private static int getCarrierIndex(String carrier){
        // Matching is exact and case-sensitive. "GAR" and "ALT" share row 2 and "CIT" and "CTC"
        // share row 4, while "lio" falls through to 8 like any other unmatched code.
        if(carrier.equals("LIO"))
            return 0;
        else if(carrier.equals("SRI"))
            return 1;
        else if(carrier.equals("GAR") || carrier.equals("ALT"))
            return 2;
        else if(carrier.equals("AIR"))
            return 3;
        else if(carrier.equals("CIT") || carrier.equals("CTC"))
            return 4;
        else if(carrier.equals("KAL"))
            return 5;
        else if(carrier.equals("TRI"))
            return 6;
        else if(carrier.equals("EXP"))
            return 7;
        else
            return 8;
    }

    // get passenger index category
    private static int getPassengerTypeIndex(String passengerType){
        // Only lowercase "adult" and "child" match. Any other value, such as "infant" or "Adult",
        // selects index 2.
        if (passengerType.equals("adult"))
            return 0;
        else if (passengerType.equals("child"))
            return 1;
        else
            return 2;
    }

    // country names with Indonesia placed first
    public static String[] getNationality(ArrayList<Country> arrayList){
        // Slot 0 is reserved for the country whose code is "ID". Entries met before it are shifted
        // one slot right; entries after it keep their own index, filling the gap the ID entry
        // left. For example, codes [FR, ID, US] give [ID name, FR name, US name].
        String[] nationality = new String[arrayList.size()];
        // Stays -1 until the "ID" entry is met, which switches later entries from shifted to
        // unshifted placement. If no "ID" entry exists, the last shifted write lands past the
        // array's end and throws ArrayIndexOutOfBoundsException.
        int IndexOfIDN = -1;
        for(int i=0;i<arrayList.size();i++){
            if(arrayList.get(i).getCountryCode().equals("ID")) {
                nationality[0] = arrayList.get(i).getCountry();
                IndexOfIDN = i;
            }else if(IndexOfIDN==-1)
                nationality[i+1] = arrayList.get(i).getCountry();
            else
                nationality[i] = arrayList.get(i).getCountry();
        }
        return nationality;
    }

    // for spinner identity
    public static String[] getAdultYearOfBirth(){
        // With current year Y, lists 65 years newest first: index 0 is Y-12 and index 64 is Y-76.
        // The year is read on each call, so the list moves forward when the calendar year changes.
        String[] yearOfBirth = new String[65];
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for(int i=0;i<65;i++){
            yearOfBirth[i] = (currentYear-12-i)+"";
        }
        return yearOfBirth;
    }

    // for spinner identity
    public static String[] getChildYearOfBirth(){
        // Ten years newest first, from Y-2 at index 0 down to Y-11.
        String[] yearOfBirth = new String[10];
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for(int i=0;i<10;i++){
            yearOfBirth[i] = (currentYear-2-i)+"";
        }
        return yearOfBirth;
    }

    // for spinner identity
    public static String[] getInfantYearOfBirth(){
        // Three years: Y, Y-1 and Y-2, with the current year at index 0.
        String[] yearOfBirth = new String[3];
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for(int i=0;i<3;i++){
            yearOfBirth[i] = (currentYear-i)+"";
        }
        return yearOfBirth;
    }

    // for spinner booking passenger form
    public static String[] getMonth(Context context){
        // Twelve localized month names read from string resources, with January at index 0. A
        // spinner position plus one therefore gives the month number.
        String[] month = { context.getString(R.string.date_january), context.getString(R.string.date_february), context.getString(R.string.date_march), context.getString(R.string.date_april),
                context.getString(R.string.date_may1), context.getString(R.string.date_june), context.getString(R.string.date_july),
                context.getString(R.string.date_august), context.getString(R.string.date_september), context.getString(R.string.date_october),
                context.getString(R.string.date_november), context.getString(R.string.date_december)};
        return month;
    }

    // for spinner booking passenger form
    public static String[] getDay(){
        // Always 31 entries, regardless of month. Values under 10 get a leading zero, so 7 becomes
        // "07" and the list runs "01" to "31".
        String[] day = new String[31];
        for(int i=1;i<=31;i++){
            day[i-1] = i<10 ? "0"+i : i+"";
        }
        return day;
    }

    public static String[] getPassportExpiryYear(){
        // Twenty years in ascending order, from the current year Y at index 0 to Y+19 at index 19.
        String[] yearOfBirth = new String[20];
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for(int i=0;i<20;i++){
            yearOfBirth[i] = (currentYear+i)+"";
        }
        return yearOfBirth;
    }

    public static String[][] passengerToArray(Map<Integer, Passenger> passengerHashMap){
        // Each map key is used directly as the row index, so keys must be exactly 0 to size-1. Any
        // key outside that range throws ArrayIndexOutOfBoundsException.
        String[][] passengerArray = new String[passengerHashMap.size()][14];
        for (Map.Entry<Integer, Passenger> iteratePassengerHashMap : passengerHashMap.entrySet()) {
            // Columns 0 to 13 hold, in order: title, name, birth date, ID card number, associated
            // adult number, gender, nationality, passport number, issuing country, passport
            // expiry, ID card type, ID card expiry, depart baggage and return baggage.
            passengerArray[iteratePassengerHashMap.getKey()][0] = iteratePassengerHashMap.getValue().getTitle();
            passengerArray[iteratePassengerHashMap.getKey()][1] = iteratePassengerHashMap.getValue().getName();
            passengerArray[iteratePassengerHashMap.getKey()][2] = iteratePassengerHashMap.getValue().getBirthDate();
            passengerArray[iteratePassengerHashMap.getKey()][3] = iteratePassengerHashMap.getValue().getIDCardNumber();
            // The associated adult number is the only int field here and is stored as its decimal
            // string.
            passengerArray[iteratePassengerHashMap.getKey()][4] = Integer.toString(iteratePassengerHashMap.getValue().getAdultAssocNumber());
            passengerArray[iteratePassengerHashMap.getKey()][5] = iteratePassengerHashMap.getValue().getGender();
            passengerArray[iteratePassengerHashMap.getKey()][6] = iteratePassengerHashMap.getValue().getNationality();
            passengerArray[iteratePassengerHashMap.getKey()][7] = iteratePassengerHashMap.getValue().getPassportNumber();
            passengerArray[iteratePassengerHashMap.getKey()][8] = iteratePassengerHashMap.getValue().getPassportIssuingCountry();
            passengerArray[iteratePassengerHashMap.getKey()][9] = iteratePassengerHashMap.getValue().getPassportExpiryDate();
            passengerArray[iteratePassengerHashMap.getKey()][10] = iteratePassengerHashMap.getValue().getId_card_type();
            passengerArray[iteratePassengerHashMap.getKey()][11] = iteratePassengerHashMap.getValue().getId_card_expiry();
            passengerArray[iteratePassengerHashMap.getKey()][12] = iteratePassengerHashMap.getValue().getDepartBaggage();
            passengerArray[iteratePassengerHashMap.getKey()][13] = iteratePassengerHashMap.getValue().getReturnBaggage();
        }
        return passengerArray;
    }

    /**
     * Fetches one reservation by ID and overwrites the stored copy. The method returns before the
     * response arrives; the update happens later in the listener.
     */
    public static void checkReservation(final Context context, final int reservationID) {
        final ReservationModel reservationModel = new ReservationModel(context);
        Map<String,String> postData = new HashMap<>();
        postData.put("reservation_id", Integer.toString(reservationID));
        JsonObjectRequest postJsonObjReq = CustomRequest.post("android_1/reservation", postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Gson gson = new Gson();
                    // The "reservation" value is read as JSON text and mapped onto Reservation by
                    // Gson. A missing key throws JSONException, which is printed and dropped, so
                    // the local record is left as it was.
                    Reservation reservation = gson.fromJson(response.getString("reservation"),Reservation.class);
                    reservationModel.updateReservationObject(reservation);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are only logged through VolleyLog. The method returns
                // void, so the caller never learns the refresh failed.
                VolleyLog.d("Error: ", error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(postJsonObjReq);
    }

    /**
     * Refreshes stored bookings from the server by one of two paths. A logged-in user's
     * reservations, passengers, fares and saved passengers are fetched by email and synced. A
     * guest's locally known reservation IDs are sent back to refresh just those records.
     */
    public static void handleBookingCheck(final Context context){
        final ReservationModel reservationModel = new ReservationModel(context);
        final SessionManager sessionManager = new SessionManager(context);
        if(sessionManager.isLoggedIn()){
            final HashMap<String, String> user = sessionManager.getUserDetails();
            Map<String,String> postData = new HashMap<>();
            // The email comes from the saved session, where getUserDetails yields null if none was
            // stored.
            postData.put("email", user.get("email"));
            JsonObjectRequest postJsonObjReq = CustomRequest.post("android_1/get_user_reservation", postData, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        // Nothing is written unless status is 1; any other status is silently
                        // ignored.
                        if(response.getInt("status")==1){
                            // Whitespace runs in the name collapse to one space before
                            // Utils.upperCaseAllFirst is applied, so "ann   lee" first becomes
                            // "ann lee". The email kept is the one that was sent, not one taken
                            // from the response.
                            sessionManager.updateSession(response.getString("title"), Utils.upperCaseAllFirst(response.getString("name").replaceAll("\\s+", " ")), response.getString("mobile"), user.get("email"));
                            Gson gson = new Gson();
                            JSONArray reservationJSONArray = response.getJSONArray("reservation");
                            for(int i=0;i < reservationJSONArray.length() ; i++){
                                // Each element is turned back into text and parsed by Gson.
                                // Reservations that already exist are updated and new ones
                                // inserted, keyed by reservation ID.
                                Reservation reservation = gson.fromJson(reservationJSONArray.get(i).toString(),Reservation.class);
                                if(reservationModel.getReservationExists(reservation.getReservationID())){
                                    reservationModel.updateReservationObject(reservation);
                                }else{
                                    reservationModel.insertReservationObject(reservation);
                                }
                                // A bank ID of 0 counts as unset, so setReservationBankID is
                                // called only for nonzero IDs.
                                if(reservation.getBankID()!=0)
                                    reservationModel.setReservationBankID(reservation.getReservationID(),reservation.getBankID());
                            }
                            // The arrays are handled in order inside one try: reservation,
                            // passenger, fare, then user_passenger. A JSONException in a later
                            // array skips the rest but leaves the earlier arrays already written.
                            JSONArray passengerJSONArray = response.getJSONArray("passenger");
                            for(int i=0;i < passengerJSONArray.length() ; i++){
                                Passenger passenger = gson.fromJson(passengerJSONArray.get(i).toString(),Passenger.class);
                                // Passengers and fares follow the same upsert rule, keyed by
                                // passenger ID and fare ID respectively.
                                if(reservationModel.getPassengerExists(passenger.getPassengerID())){
                                    reservationModel.updatePassengerObject(passenger);
                                }else{
                                    reservationModel.insertPassengerObject(passenger);
                                }
                            }
                            JSONArray fareJSONArray = response.getJSONArray("fare");
                            for(int i=0;i < fareJSONArray.length() ; i++){
                                Fare fare = gson.fromJson(fareJSONArray.get(i).toString(),Fare.class);
                                if(reservationModel.getFareExists(fare.getFareID())){
                                    reservationModel.updateFareObject(fare);
                                }else{
                                    reservationModel.insertFareObject(fare);
                                }
                            }
                            UserModel userModel = new UserModel(context);
                            JSONArray userPassengerJSONArray = response.getJSONArray("user_passenger");
                            for(int i=0;i < userPassengerJSONArray.length() ; i++){
                                // Saved passengers bypass Gson: eight fields are read by name and
                                // passed to UserModel.updatePassenger. getInt and getString throw
                                // JSONException if a field is missing.
                                JSONObject userPassengerObject = (JSONObject)userPassengerJSONArray.get(i);
                                userModel.updatePassenger(
                                        userPassengerObject.getInt("passenger_id"),
                                        userPassengerObject.getString("title_id"),
                                        userPassengerObject.getString("name"),
                                        userPassengerObject.getString("date_of_birth"),
                                        userPassengerObject.getString("nationality_id"),
                                        userPassengerObject.getString("passport_number"),
                                        userPassengerObject.getString("passport_issuing_country"),
                                        userPassengerObject.getString("passport_expiry_date")
                                );
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("Error: ", error.getMessage());
                }
            });
            AppController.getInstance().addToRequestQueue(postJsonObjReq);
        }else{
            // Guest path. It runs only when local bookings exist, so an empty list sends no
            // request.
            ArrayList<Reservation> reservations = reservationModel.getReservationBooking();
            if(reservations.size()>0){
                String reservationCommaSeparated = "";
                for(int i=0;i<reservations.size();i++){
                    // Each ID is prefixed with a comma and the first comma is dropped afterwards:
                    // IDs 5 and 9 build ",5,9" and then "5,9". The size check above guarantees
                    // there is a leading comma for substring(1) to drop.
                    reservationCommaSeparated += ","+reservations.get(i).getReservationID();
                }
                reservationCommaSeparated = reservationCommaSeparated.substring(1);
                Map<String,String> postData = new HashMap<>();
                postData.put("reservation_id", reservationCommaSeparated);
                JsonObjectRequest postJsonObjReq = CustomRequest.post("android_1/get_reservation", postData, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Gson gson = new Gson();
                            JSONArray reservationJSONArray = response.getJSONArray("reservation");
                            for(int i=0;i < reservationJSONArray.length() ; i++){
                                Reservation reservation = gson.fromJson(reservationJSONArray.get(i).toString(),Reservation.class);
                                // Unlike the logged-in path, this calls only update, with no
                                // existence check and no insert.
                                reservationModel.updateReservationObject(reservation);
                                if(reservation.getBankID()!=0)
                                    reservationModel.setReservationBankID(reservation.getReservationID(),reservation.getBankID());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("Error: ", error.getMessage());
                    }
                });
                // Queued on AppController's shared request queue. Both branches return without
                // waiting for a response.
                AppController.getInstance().addToRequestQueue(postJsonObjReq);
            }
        }
    }
}
