/*
 * Turns off the shifting mode of a BottomNavigationView by writing the private mShiftingMode field
 * of its menu view through reflection. It then re-applies each item's current checked state.
 */
package com.prilatec.prilatec.custom_view;

import android.annotation.SuppressLint;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;

public class BottomNavigationViewHelper {

    public static void disableShiftMode(BottomNavigationView bottomNavigationView) {
        // Assumes the first child of the navigation view is its menu view; any other type throws
        // ClassCastException, which is not caught below.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);

        // If the field is absent or cannot be written, the exception is swallowed and the view is
        // left as it was.
        try {
            @SuppressLint("RestrictedApi") Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);

            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);

                // Setting each item to its own checked state makes the items update after the mode
                // change.
                item.setChecked(item.getItemData().isChecked());
            }

        } catch (NoSuchFieldException ignored) {

        } catch (IllegalAccessException ignored) {

        }
    }
}
