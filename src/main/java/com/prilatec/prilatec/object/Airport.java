package com.prilatec.prilatec.object;

/**
 * An airport, or a multi-airport city built from Configuration.MULTIPORT_NAME. The short
 * constructor leaves latitude, longitude, timezone and hit at 0.
 */
public class Airport {

    private String iata_code;
    private String name;
    private String city;
    private String country_code;
    private String country;
    private double latitude;
    private double longitude;
    private double timezone;
    private int hit;

    public Airport(String iata_code, String name, String city, String country_code, String country) {
        this.iata_code = iata_code;
        this.name = name;
        this.city = city;
        this.country_code = country_code;
        this.country = country;
    }

    /**
     * timezone is the airport's offset from UTC in hours, e.g. 7 for UTC+7.
     */
    public Airport(String iata_code, String name, String city, String country_code, String country, double latitude, double longitude, double timezone, int hit) {
        this(iata_code, name, city, country_code, country);
        this.latitude = latitude;
        this.longitude = longitude;
        this.timezone = timezone;
        this.hit = hit;
    }

    public String getIataCode() {
        return iata_code;
    }

    public String getName() {
        return name;
    }

    public String getAirportName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getCountryCode() {
        return country_code;
    }

    public String getCountry() {
        return country;
    }

    public double getTimezone() {
        return timezone;
    }

    /**
     * Long label for detail views: the airport name with its code, e.g. "Ngurah Rai (DPS)".
     */
    public String getAirport() {
        return name + " (" + iata_code + ")";
    }

    /**
     * Short label shown beside the airport code: the city.
     */
    public String getAirportLite() {
        return city;
    }
}
