/*
 * Holds one passenger's identity, travel document, link from an infant to an adult, per-direction
 * baggage choice and price, and emergency contact in mutable fields. Each constructor fills a
 * different subset and leaves the rest at Java defaults (null strings, 0 ints, false), so code
 * reading a field must allow for it never having been set. The getters and setters read and write
 * the fields directly, with no parsing, checks or derived values.
 */
package com.prilatec.prilatec.object;

/**
 * A passenger: a saved passenger of the user (UserModel), a passenger being filled in on the
 * booking forms (position and type), or a passenger of a reservation from the server. The keys
 * departBaggage, departWeight, departPrice, returnBaggage, returnWeight and returnPrice are also
 * written by name into the passenger JSON by PassengerBaggageAdapter, so they keep these names.
 */
public class Passenger {

    private int passenger_id;
    private int reservation_id;
    private int position;
    private String type;
    private String title;
    private String name;
    private String birth_date;
    private String nationality;
    private String passport_number;
    private String passport_issuing_country;
    private String passport_expiry_date;
    private String id_card_number;
    private String id_card_type;
    private String id_card_expiry;
    private String gender;
    /**
     * The no-argument and two-argument constructors leave this at 0, below the 1-based range,
     * until setAdultAssocNumber gives it a value.
     */
    private int adult_assoc_number;
    private String departBaggage;
    private String departWeight;
    private int departPrice;
    private String returnBaggage;
    private String returnWeight;
    private int returnPrice;
    private boolean print_birth_date;
    private String contact_em_name;
    private String contact_em_phone;
    private String contact_em_email;

    /**
     * Every field starts at its Java default: strings null, ints 0, print_birth_date false.
     */
    public Passenger() {
    }

    /**
     * position is the 0-based index among the passengers of the same type; type is "adult",
     * "child" or "infant".
     */
    public Passenger(int position, String type) {
        // No setter changes position or type afterwards, so a form passenger keeps the slot and
        // age type it was created with.
        this.position = position;
        this.type = type;
    }

    /**
     * Dates are "yyyy-MM-dd"; nationality and passport_issuing_country are country codes, and an
     * empty passport_number means no passport.
     */
    public Passenger(int passenger_id, String title, String name, String birth_date, String nationality, String passport_number, String passport_issuing_country, String passport_expiry_date, int reservation_id, int adult_assoc_number, String departBaggage, String returnBaggage) {
        // This constructor leaves several fields at their defaults: position, type, gender, the id
        // card fields, both weights and prices, print_birth_date and the three emergency-contact
        // fields.
        this.passenger_id = passenger_id;
        this.title = title;
        this.name = name;
        this.birth_date = birth_date;
        this.nationality = nationality;
        this.passport_number = passport_number;
        this.passport_issuing_country = passport_issuing_country;
        this.passport_expiry_date = passport_expiry_date;
        this.reservation_id = reservation_id;
        this.adult_assoc_number = adult_assoc_number;
        this.departBaggage = departBaggage;
        this.returnBaggage = returnBaggage;
    }

    public int getPassengerID() {
        return passenger_id;
    }

    public int getReservationID() {
        return reservation_id;
    }

    public int getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Like every setter here, this stores the value unchecked, so null or empty input is kept as
     * given.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthDate() {
        return birth_date;
    }

    /**
     * Meant to hold "yyyy-MM-dd" like the constructor's dates, but the string is stored unparsed,
     * so a wrong format is not caught here.
     */
    public void setBirthDate(String birth_date) {
        this.birth_date = birth_date;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getPassportNumber() {
        return passport_number;
    }

    /**
     * The no-passport value is the empty string, not null. This setter stores either as given and
     * does not turn one into the other.
     */
    public void setPassportNumber(String passport_number) {
        this.passport_number = passport_number;
    }

    public String getPassportIssuingCountry() {
        return passport_issuing_country;
    }

    public void setPassportIssuingCountry(String passport_issuing_country) {
        this.passport_issuing_country = passport_issuing_country;
    }

    public String getPassportExpiryDate() {
        return passport_expiry_date;
    }

    public void setPassportExpiryDate(String passport_expiry_date) {
        this.passport_expiry_date = passport_expiry_date;
    }

    public String getIDCardNumber() {
        return id_card_number;
    }

    public void setIDCardNumber(String id_card_number) {
        this.id_card_number = id_card_number;
    }

    /**
     * "A" or "P".
     */
    public String getId_card_type() {
        return id_card_type;
    }

    /**
     * Nothing here limits the value to "A" or "P".
     */
    public void setId_card_type(String id_card_type) {
        this.id_card_type = id_card_type;
    }

    public String getId_card_expiry() {
        return id_card_expiry;
    }

    public void setId_card_expiry(String id_card_expiry) {
        this.id_card_expiry = id_card_expiry;
    }

    /**
     * "L" or "P".
     */
    public String getGender() {
        return gender;
    }

    /**
     * Nothing here limits the value to "L" or "P".
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * 1-based number of the adult an infant travels with.
     */
    public int getAdultAssocNumber() {
        return adult_assoc_number;
    }

    /**
     * Example: an infant travelling with the second adult gets 2. No check ties the number to how
     * many adults there are or to this passenger's type.
     */
    public void setAdultAssocNumber(int adult_assoc_number) {
        this.adult_assoc_number = adult_assoc_number;
    }

    public String getDepartBaggage() {
        return departBaggage;
    }

    /**
     * Baggage, weight and price for a direction each have their own setter, and none updates the
     * others. Changing the choice therefore leaves the old weight and price in place until they
     * are set too.
     */
    public void setDepartBaggage(String departBaggage) {
        this.departBaggage = departBaggage;
    }

    public void setDepartWeight(String departWeight) {
        this.departWeight = departWeight;
    }

    public int getDepartPrice() {
        return departPrice;
    }

    public void setDepartPrice(int departPrice) {
        this.departPrice = departPrice;
    }

    public String getReturnBaggage() {
        return returnBaggage;
    }

    public void setReturnBaggage(String returnBaggage) {
        this.returnBaggage = returnBaggage;
    }

    public void setReturnWeight(String returnWeight) {
        this.returnWeight = returnWeight;
    }

    public int getReturnPrice() {
        return returnPrice;
    }

    public boolean isPrintBirthDate() {
        return print_birth_date;
    }

    public void setPrintBirthDate(boolean print_birth_date) {
        this.print_birth_date = print_birth_date;
    }

    public String getContact_em_name() {
        return contact_em_name;
    }

    /**
     * The three emergency-contact fields are set only through their setters, since no constructor
     * takes them, and they stay null until then.
     */
    public void setContact_em_name(String contact_em_name) {
        this.contact_em_name = contact_em_name;
    }

    public String getContact_em_phone() {
        return contact_em_phone;
    }

    public void setContact_em_phone(String contact_em_phone) {
        this.contact_em_phone = contact_em_phone;
    }

    public String getContact_em_email() {
        return contact_em_email;
    }

    public void setContact_em_email(String contact_em_email) {
        this.contact_em_email = contact_em_email;
    }
}
