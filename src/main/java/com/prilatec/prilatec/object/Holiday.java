/*
 * Holiday record that keeps its date parts as strings and its name in two languages, with the name
 * chosen by locale. All fields are set once in the constructor and have no setters.
 */
package com.prilatec.prilatec.object;

import java.util.Locale;

public class Holiday {

    private String enName;
    private String inName;
    private String type;
    private String year;
    private String month;
    private String day;

    public Holiday(String type, String year, String month, String day, String enName, String inName) {
        this.type = type;
        this.year = year;
        this.month = month;
        this.day = day;
        this.enName = enName;
        this.inName = inName;
    }

    /**
     * Any locale whose language is "en", such as en_GB, gets enName. Every other language gets
     * inName.
     */
    public String getName (Locale pLocale) {
        return (pLocale.getLanguage().equals("en")) ? enName : inName;
    }

    public String getType() {
        return type;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public String getEnName() {
        return enName;
    }

    public String getInName() {
        return inName;
    }

}
