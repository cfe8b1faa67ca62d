/*
 * Declares two callbacks, onChangePassenger and onNextPassenger, each handed a Passenger.
 */
package com.prilatec.prilatec.listener;

import com.prilatec.prilatec.object.Passenger;

public interface PassengerForm
{
    void onChangePassenger(Passenger passenger);
    void onNextPassenger(Passenger passenger);
}
