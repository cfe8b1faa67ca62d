package com.prilatec.prilatec.object;

/**
 * A fare row of a reservation, built by Gson from the server's "fare" arrays.
 */
public class Fare {

    private int fare_id;
    private int reservation_id;

    public int getFareID() {
        return fare_id;
    }

    public int getReservationID() {
        return reservation_id;
    }
}
