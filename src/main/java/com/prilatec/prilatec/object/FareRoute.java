package com.prilatec.prilatec.object;

import com.prilatec.prilatec.helper.AppHelper;

import java.util.ArrayList;
import java.util.Map;

/**
 * One fare class of one itinerary from a search result. The first leg gives the depart fields and
 * the last leg gives the arrive fields. fare maps "adult", "child" and "infant" to their prices;
 * "adult" is always there, the others may be missing.
 */
public class FareRoute implements Comparable<FareRoute> {

    private String fare_class;
    private String fare_id;
    private Map<String, FareComponent> fare;
    private ArrayList<Flight> flight;
    private int numstop;
    private boolean selected;
    private boolean filter_class;
    private boolean filter_airline;
    private boolean filter_transit_num;
    private boolean filter_price;
    private boolean filter_carrier;
    private boolean filter_depart_port;
    private boolean filter_arrive_port;

    public FareRoute(String fare_class, String fare_id, Map<String, FareComponent> fare, ArrayList<Flight> flight, int numstop) {
        this.fare_class = fare_class;
        this.fare_id = fare_id;
        this.fare = fare;
        this.flight = flight;
        this.numstop = numstop;
    }

    public String getFareClass() {
        return fare_class;
    }

    public String getFareID() {
        return fare_id;
    }

    public Map<String, FareComponent> getFare() {
        return fare;
    }

    public ArrayList<Flight> getFlight() {
        return flight;
    }

    public String getAirlineCode() {
        return flight.get(0).getAirlineCode();
    }

    public String getFlightCode() {
        return flight.get(0).getFlightCode();
    }

    public String getDepartPort() {
        return flight.get(0).getDepartPort();
    }

    public String getDepartTime() {
        return flight.get(0).getDepartTime();
    }

    public String getDepartDatetime() {
        return flight.get(0).getDepartDatetime();
    }

    public String getDepartDate() {
        return flight.get(0).getDepartDate();
    }

    public String getArrivePort() {
        return flight.get(flight.size() - 1).getArrivePort();
    }

    public String getArriveTime() {
        return flight.get(flight.size() - 1).getArriveTime();
    }

    public String getArriveDatetime() {
        return flight.get(flight.size() - 1).getArriveDatetime();
    }

    /**
     * Stops the server counts (numstop) beyond the transits between the listed legs.
     */
    public int getHiddenTransitCount() {
        return numstop - (flight.size() - 1);
    }

    /**
     * Sum over the passengers of each age type's total, e.g. 2 adults and 1 infant give
     * 2 x adult total + infant total. A missing age type counts 0.
     */
    public int getTotalPrice(int adult, int child, int infant) {
        return adult * total("adult") + child * total("child") + infant * total("infant");
    }

    /**
     * Sum of the discounts in the same way; negative when there is a discount.
     */
    public int getTotalDiscount(int adult, int child, int infant) {
        return adult * discount("adult") + child * discount("child") + infant * discount("infant");
    }

    public int getTotalPriceBeforeDiscount(int adult, int child, int infant) {
        return getTotalPrice(adult, child, infant) - getTotalDiscount(adult, child, infant);
    }

    private int total(String type) {
        return fare.containsKey(type) ? fare.get(type).getTotal() : 0;
    }

    private int discount(String type) {
        return fare.containsKey(type) ? fare.get(type).getDiscount() : 0;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isFilterClass() {
        return filter_class;
    }

    public void setFilterClass(boolean filter_class) {
        this.filter_class = filter_class;
    }

    public boolean isFilterAirline() {
        return filter_airline;
    }

    public void setFilterAirline(boolean filter_airline) {
        this.filter_airline = filter_airline;
    }

    public boolean isFilterTransitNum() {
        return filter_transit_num;
    }

    public void setFilterTransitNum(boolean filter_transit_num) {
        this.filter_transit_num = filter_transit_num;
    }

    public boolean isFilterPrice() {
        return filter_price;
    }

    public void setFilterPrice(boolean filter_price) {
        this.filter_price = filter_price;
    }

    public boolean isFilterCarrier() {
        return filter_carrier;
    }

    public boolean isFilterDepartPort() {
        return filter_depart_port;
    }

    public boolean isFilterArrivePort() {
        return filter_arrive_port;
    }

    /**
     * Orders by the sort chosen in TabSortFragment for the current AppHelper.mode: 0 lowest adult
     * price, 1 earliest departure, 2 latest departure, 3 shortest duration from first departure to
     * last arrival, 4 earliest arrival. Equal routes keep their order.
     */
    @Override
    public int compareTo(FareRoute other) {
        switch (AppHelper.mode.equals("return") ? AppHelper.returnSort : AppHelper.departSort) {
            case 1:
                return getDepartDatetime().compareTo(other.getDepartDatetime());
            case 2:
                return other.getDepartDatetime().compareTo(getDepartDatetime());
            case 3:
                return Long.compare(getDuration(), other.getDuration());
            case 4:
                return getArriveDatetime().compareTo(other.getArriveDatetime());
            default:
                return Integer.compare(total("adult"), other.total("adult"));
        }
    }

    private long getDuration() {
        return flight.get(flight.size() - 1).getArriveInstant() - flight.get(0).getDepartInstant();
    }
}
