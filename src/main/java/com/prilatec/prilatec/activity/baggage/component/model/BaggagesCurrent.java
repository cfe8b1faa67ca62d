/*
 * Holds one baggage entry for a passenger of a reservation: the ids, type, total, route ports,
 * flight number, fare, weight and the passenger's title and names. It also holds an optional list
 * of further entries of the same type.
 */
package com.prilatec.prilatec.activity.baggage.component.model;

import java.util.ArrayList;

/**
 * One baggage row as BaggagesCurrentModels reads it, with the passenger's other rows attached by
 * setBaggages. The constructor takes the values in the order that class passes them.
 */
public class BaggagesCurrent {

    private int baggages_id;
    private int reservation_id;
    private int passenger_id;
    private String type;
    private int total;
    private String depart_port;
    private String arrive_port;
    private String flight_num;
    private int fare;
    private int weight;
    private String title;
    private String first_name;
    private String last_name;
    /**
     * Null until setBaggages is called; the constructor leaves it unset.
     */
    private ArrayList<BaggagesCurrent> baggages;

    public BaggagesCurrent(int baggages_id, int reservation_id, int passenger_id, String type, int total, String depart_port,
                           String arrive_port, String flight_num, int fare, int weight, String title, String first_name,
                           String last_name) {
        this.baggages_id = baggages_id;
        this.reservation_id = reservation_id;
        this.passenger_id = passenger_id;
        this.type = type;
        this.total = total;
        this.depart_port = depart_port;
        this.arrive_port = arrive_port;
        this.flight_num = flight_num;
        this.fare = fare;
        this.weight = weight;
        this.title = title;
        this.first_name = first_name;
        this.last_name = last_name;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes to that list show through
     * this object.
     */
    public void setBaggages(ArrayList<BaggagesCurrent> baggages) {
        this.baggages = baggages;
    }
}
