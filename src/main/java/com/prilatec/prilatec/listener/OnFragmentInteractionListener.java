/*
 * Declares one callback that takes no arguments and returns nothing.
 */
package com.prilatec.prilatec.listener;

public interface OnFragmentInteractionListener
{
    void onFragmentInteraction();
}
