/*
 * Pairs a country code with its country name, both fixed by the constructor and read through two
 * getters.
 */
package com.prilatec.prilatec.object;

public class Country {

    private String country_code;
    private String country;

    public Country(String country_code, String country) {
        this.country_code = country_code;
        this.country = country;
    }

    public String getCountryCode() {
        return country_code;
    }

    public String getCountry() {
        return country;
    }
}
