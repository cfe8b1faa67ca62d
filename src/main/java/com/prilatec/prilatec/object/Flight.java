package com.prilatec.prilatec.object;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * One leg of a route. Datetimes are local to their airport, "yyyy-MM-dd HH:mm:ss", and the
 * timezones are the airports' offsets from UTC in hours. The field names are also the keys of the
 * depart_flight and return_flight JSON sent to the server.
 */
public class Flight {

    private static final DateTimeFormatter DATETIME = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZoneUTC();

    private String airline_code;
    private String flight_num;
    private String depart_datetime;
    private double depart_timezone;
    private String depart_city;
    private String depart_port;
    private String arrive_datetime;
    private double arrive_timezone;
    private String arrive_city;
    private String arrive_port;
    private int stop_count;
    private String baggage;

    public Flight(String airline_code, String flight_num, String depart_datetime, double depart_timezone, String depart_city, String depart_port, String arrive_datetime, double arrive_timezone, String arrive_city, String arrive_port, int stop_count, String baggage) {
        this.airline_code = airline_code;
        this.flight_num = flight_num;
        this.depart_datetime = depart_datetime;
        this.depart_timezone = depart_timezone;
        this.depart_city = depart_city;
        this.depart_port = depart_port;
        this.arrive_datetime = arrive_datetime;
        this.arrive_timezone = arrive_timezone;
        this.arrive_city = arrive_city;
        this.arrive_port = arrive_port;
        this.stop_count = stop_count;
        this.baggage = baggage;
    }

    public Flight(String airline_code, String flight_num, String depart_datetime, double depart_timezone, String depart_city, String depart_port, String arrive_datetime, double arrive_timezone, String arrive_city, String arrive_port, String baggage) {
        this(airline_code, flight_num, depart_datetime, depart_timezone, depart_city, depart_port, arrive_datetime, arrive_timezone, arrive_city, arrive_port, 0, baggage);
    }

    public String getAirlineCode() {
        return airline_code;
    }

    /**
     * The airline designator: the first two characters of the flight number, so "GA-404" gives
     * "GA". It is the airline table's flight_number, which AirlineModel.setAirline stores with a
     * "CTS_" prefix for carrier CTS, so CTS legs get the same prefix.
     */
    public String getFlightCode() {
        return (airline_code.equalsIgnoreCase("cts") ? "CTS_" : "") + flight_num.substring(0, 2);
    }

    public String getFlightNumber() {
        return flight_num;
    }

    public String getDepartPort() {
        return depart_port;
    }

    public String getArrivePort() {
        return arrive_port;
    }

    public String getDepartDatetime() {
        return depart_datetime;
    }

    public String getArriveDatetime() {
        return arrive_datetime;
    }

    /**
     * "HH:mm" of the local departure.
     */
    public String getDepartTime() {
        return depart_datetime.substring(11, 16);
    }

    public String getArriveTime() {
        return arrive_datetime.substring(11, 16);
    }

    /**
     * "yyyy-MM-dd" of the local departure.
     */
    public String getDepartDate() {
        return depart_datetime.substring(0, 10);
    }

    public String getArriveDate() {
        return arrive_datetime.substring(0, 10);
    }

    public String getBaggage() {
        return baggage;
    }

    /**
     * Time in the air across timezones, e.g. 07:00 at UTC+7 to 10:15 at UTC+8 gives "2h 15m".
     */
    public String getDurationTime() {
        long minutes = (getArriveInstant() - getDepartInstant()) / 60000;
        return (minutes / 60) + "h " + (minutes % 60) + "m";
    }

    /**
     * The departure as milliseconds since the epoch (UTC).
     */
    long getDepartInstant() {
        return DATETIME.parseMillis(depart_datetime) - (long) (depart_timezone * 3600000);
    }

    long getArriveInstant() {
        return DATETIME.parseMillis(arrive_datetime) - (long) (arrive_timezone * 3600000);
    }
}
