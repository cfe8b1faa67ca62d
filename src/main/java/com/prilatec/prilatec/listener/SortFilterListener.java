/*
 * Declares one callback with no arguments and no return value.
 */
package com.prilatec.prilatec.listener;

public interface SortFilterListener
{
    void setOnRadioClickListener();
}
