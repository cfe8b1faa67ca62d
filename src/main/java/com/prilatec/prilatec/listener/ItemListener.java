/*
 * Declares one callback that hands a clicked Bank item to its listener.
 */
package com.prilatec.prilatec.listener;

import com.prilatec.prilatec.object.Bank;

public interface ItemListener {
    void onItemClick(Bank item);
}
