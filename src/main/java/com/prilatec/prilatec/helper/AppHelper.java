/*
 * Holds process-wide mutable state for the flight result screens: for the depart leg and the
 * return leg, it keeps the filter values on offer (airline, class, transit count, price bounds),
 * the user's selected subset and the sort choice. Every field is static, so all code shares one
 * copy. The lists stay null until some caller assigns them.
 */
package com.prilatec.prilatec.helper;

import java.util.ArrayList;

public class AppHelper {
    /* depart */
    public static String mode = "depart";
    public static ArrayList<String> departFilterAirline;
    public static ArrayList<String> departFilterClass;
    public static ArrayList<String> departFilterTransitNum;
    public static ArrayList<String> departSelectedAirline;
    public static ArrayList<String> departSelectedClass;
    public static ArrayList<String> departSelectedTransitNum;
    /**
     * Price bounds are plain ints. They read 0 until set, so before any assignment the minimum and
     * maximum are both 0.
     */
    public static int departPriceMax;
    public static int departPriceMin;
    public static int departSelectedPriceMax;
    public static int departSelectedPriceMin;
    public static String departChoice;
    public static int departSort;
    public static String selectedDepartPort="";
    /* return */
    public static ArrayList<String> returnFilterAirline;
    public static ArrayList<String> returnFilterClass;
    public static ArrayList<String> returnFilterTransitNum;
    public static ArrayList<String> returnSelectedAirline;
    public static ArrayList<String> returnSelectedClass;
    public static ArrayList<String> returnSelectedTransitNum;
    public static int returnPriceMax;
    public static int returnPriceMin;
    public static int returnSelectedPriceMax;
    public static int returnSelectedPriceMin;
    public static int returnSort;
}
