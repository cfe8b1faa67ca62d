package com.prilatec.prilatec.activity.baggage.component;

/**
 * One baggage row: an adult or child passenger with the last depart leg as "flight (from - to) "
 * and its duration. indexPassenger is the passenger's key in the adult or child passenger map, so
 * it names the JSON entry that a baggage choice is written to.
 */
public class PassengerModel {
    private String nama;
    private String flight;
    private String time;
    private String type;
    private int indexPassenger;

    public PassengerModel(String nama, String flight, String time, String type, int indexPassenger) {
        this.nama = nama;
        this.flight = flight;
        this.time = time;
        this.type = type;
        this.indexPassenger = indexPassenger;
    }

    public String getNama() {
        return nama;
    }

    public String getFlight() {
        return flight;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public int getIndexPassenger() {
        return indexPassenger;
    }
}
