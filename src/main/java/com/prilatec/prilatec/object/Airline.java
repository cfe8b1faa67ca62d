/*
 * Holds one airline's fixed attributes: designator, carrier, name, meal, airport tax, and the
 * baggage allowances and refundability split into domestic and international. The constructor sets
 * them once and getters read them, since the class has no setters. Meal, tax and refundability are
 * kept as strings and baggage as ints.
 */
package com.prilatec.prilatec.object;

/**
 * One row of the airline table. flight_number holds the airline's flight designator (for example
 * "GA"), the same code Flight.getFlightCode gives for its legs.
 */
public class Airline {

    private String flight_number;
    private String carrier_id;
    private String name;
    private String meal;
    private String airport_tax;
    private int domestic_baggage;
    private int international_baggage;
    private String domestic_refundable;
    private String international_refundable;

    /**
     * Stores each argument as given with no checks, so nulls pass straight through to the getters.
     */
    public Airline(String flight_number, String carrier_id, String name, String meal, String airport_tax, int domestic_baggage, int international_baggage, String domestic_refundable, String international_refundable) {
        this.flight_number = flight_number;
        this.carrier_id = carrier_id;
        this.name = name;
        this.meal = meal;
        this.airport_tax = airport_tax;
        this.domestic_baggage = domestic_baggage;
        this.international_baggage = international_baggage;
        this.domestic_refundable = domestic_refundable;
        this.international_refundable = international_refundable;
    }

    /**
     * Returns flight_number despite the method name. A lookup against a leg's Flight.getFlightCode
     * must compare this value as stored, including the "CTS_" prefix that getFlightCode adds for
     * carrier CTS.
     */
    public String getFlightCode() {
        return flight_number;
    }

    public String getName() {
        return name;
    }

    public String getMeal() {
        return meal;
    }

    public String getAirportTax() {
        return airport_tax;
    }

    public int getDomesticBaggage() {
        return domestic_baggage;
    }

    public int getInternationalBaggage() {
        return international_baggage;
    }

    public String getDomesticRefundable() {
        return domestic_refundable;
    }

    public String getInternationalRefundable() {
        return international_refundable;
    }
}
