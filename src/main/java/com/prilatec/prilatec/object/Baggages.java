/*
 * Holds one baggage entry tied to a reservation and a passenger, with count, price, type, segments
 * and names, through plain getters and setters. It can also carry a list of further Baggages
 * entries via setBaggages, so one object can group others. No method checks or derives any value;
 * each field holds exactly what was last set.
 */
package com.prilatec.prilatec.object;

import java.util.ArrayList;

public class Baggages {

    /**
     * Not set by the constructor, so it stays 0 until setBaggages_id is called.
     */
    private int baggages_id;
    private int reservation_id;
    private int passenger_id;
    private int total;
    private int price;
    private String type;
    private String segments;
    private String pax_name;
    private String name;
    /**
     * Nested entries of this same type. It stays null until setBaggages is called, and the list is
     * stored as passed, not copied.
     */
    private ArrayList<Baggages> baggages;

    /**
     * Sets every field except baggages_id and baggages.
     */
    public Baggages(int reservation_id,int passenger_id,int total,int price,String type,String segments,String pax_name,String name) {
        this.reservation_id = reservation_id;
        this.passenger_id = passenger_id;
        this.total = total;
        this.price = price;
        this.type = type;
        this.segments = segments;
        this.pax_name = pax_name;
        this.name = name;
    }

    public int getBaggages_id() {
        return baggages_id;
    }

    public void setBaggages_id(int baggages_id) {
        this.baggages_id = baggages_id;
    }

    public int getReservation_id() {
        return reservation_id;
    }

    public void setReservation_id(int reservation_id) {
        this.reservation_id = reservation_id;
    }

    public int getPassenger_id() {
        return passenger_id;
    }

    public void setPassenger_id(int passenger_id) {
        this.passenger_id = passenger_id;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSegments() {
        return segments;
    }

    public void setSegments(String segments) {
        this.segments = segments;
    }

    public String getPax_name() {
        return pax_name;
    }

    public void setPax_name(String pax_name) {
        this.pax_name = pax_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBaggages(ArrayList<Baggages> baggages) {
        this.baggages = baggages;
    }

    public ArrayList<Baggages> getBaggages() {
        return baggages;
    }
}
