package com.prilatec.prilatec.object;

import java.util.ArrayList;

/**
 * A booking, built by Gson from the server's "reservation" JSON or read back from the database by
 * ReservationModel. The server JSON also carries addons_details, a string or an object that the
 * code reads through JSONObject, so it has no field here.
 */
public class Reservation {

    private int reservation_id;
    private String status1;
    private String status2;
    private boolean is_return;
    private String carrier_id1;
    private String carrier_id2;
    private String booking_code1;
    private String booking_code2;
    private String class1;
    private String class2;
    private String from_port;
    private String to_port;
    private String depart_from_port;
    private String depart_to_port;
    private String return_from_port;
    private String return_to_port;
    private String depart_date;
    private String return_date;
    private Flight[] depart_flight;
    private Flight[] return_flight;
    private int depart_hidden_transit;
    private int return_hidden_transit;
    private int adult_count;
    private int child_count;
    private int infant_count;
    private int total_depart_price;
    private int total_depart_discount;
    private int total_return_price;
    private int total_return_discount;
    private int total_fare;
    private String time_limit;
    private int bank_id;
    private String bank;
    private String is_confirmed;
    private int amount;
    private int bank_discount;
    private int bank_surcharge;
    private int unique_code;
    private int promo_amount;
    private String promo_code;
    private String paid_from;
    private String invoice;
    private String slug;
    private String contact_title;
    private String contact_name;
    private String contact_email;
    private String contact_phone;
    private String contact_em_name;
    private String contact_em_phone;
    private String contact_em_email;
    private ArrayList<Passenger> passengers;

    /**
     * The server's id of the reservation.
     */
    public int getReservationID() {
        return reservation_id;
    }

    /**
     * Status of the depart booking, never null; "issued" once ticketed.
     */
    public String getStatus1() {
        return status1;
    }

    /**
     * Status of the return booking; null on a one-way reservation.
     */
    public String getStatus2() {
        return status2;
    }

    public boolean isReturn() {
        return is_return;
    }

    /**
     * Carrier of the depart leg, e.g. "CIT"; carrier_id2 is the return leg's.
     */
    public String getCarrierID1() {
        return carrier_id1;
    }

    public String getCarrierID2() {
        return carrier_id2;
    }

    public String getBookingCode1() {
        return booking_code1;
    }

    public String getBookingCode2() {
        return booking_code2;
    }

    /**
     * Fare class of the depart leg: "pro", "eco" or "bus".
     */
    public String getClass1() {
        return class1;
    }

    public String getClass2() {
        return class2;
    }

    /**
     * Origin and destination of the whole trip (airport codes).
     */
    public String getFromPort() {
        return from_port;
    }

    public String getToPort() {
        return to_port;
    }

    public String getDepartFromPort() {
        return depart_from_port;
    }

    public String getDepartToPort() {
        return depart_to_port;
    }

    public String getReturnFromPort() {
        return return_from_port;
    }

    public String getReturnToPort() {
        return return_to_port;
    }

    /**
     * "yyyy-MM-dd".
     */
    public String getDepartDate() {
        return depart_date;
    }

    public String getReturnDate() {
        return return_date;
    }

    /**
     * The legs, as the app sent them in depart_flight and return_flight.
     */
    public Flight[] getDepartFlightArray() {
        return depart_flight;
    }

    public Flight[] getReturnFlightArray() {
        return return_flight;
    }

    public int getDepartHiddenTransit() {
        return depart_hidden_transit;
    }

    public int getReturnHiddenTransit() {
        return return_hidden_transit;
    }

    public int getAdultCount() {
        return adult_count;
    }

    public int getChildCount() {
        return child_count;
    }

    public int getInfantCount() {
        return infant_count;
    }

    public int getTotalDepartPrice() {
        return total_depart_price;
    }

    public int getTotalDepartDiscount() {
        return total_depart_discount;
    }

    public int getTotalReturnPrice() {
        return total_return_price;
    }

    public int getTotalReturnDiscount() {
        return total_return_discount;
    }

    public int getTotalFare() {
        return total_fare;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss", UTC+7.
     */
    public String getTimeLimit() {
        return time_limit;
    }

    /**
     * 0 until a bank is chosen.
     */
    public int getBankID() {
        return bank_id;
    }

    /**
     * The bank's name; null until a bank is chosen.
     */
    public String getBank() {
        return bank;
    }

    /**
     * "Y" once the payment is confirmed; set whenever bank is.
     */
    public String getIsConfirmed() {
        return is_confirmed;
    }

    public int getAmount() {
        return amount;
    }

    public int getBankDiscount() {
        return bank_discount;
    }

    public int getBankSurcharge() {
        return bank_surcharge;
    }

    public int getUniqueCode() {
        return unique_code;
    }

    public int getPromoAmount() {
        return promo_amount;
    }

    public String getPromoCode() {
        return promo_code;
    }

    /**
     * The virtual-account number or payment code paid to.
     */
    public String getPaidFrom() {
        return paid_from;
    }

    public String getInvoice() {
        return invoice;
    }

    public String getSlug() {
        return slug;
    }

    public String getContactTitle() {
        return contact_title;
    }

    public String getContactName() {
        return contact_name;
    }

    public String getContactEmail() {
        return contact_email;
    }

    public String getContactPhone() {
        return contact_phone;
    }

    public String getContact_em_name() {
        return contact_em_name;
    }

    public String getContact_em_phone() {
        return contact_em_phone;
    }

    public String getContact_em_email() {
        return contact_em_email;
    }

    public ArrayList<Passenger> getPassengers() {
        return passengers;
    }
}
