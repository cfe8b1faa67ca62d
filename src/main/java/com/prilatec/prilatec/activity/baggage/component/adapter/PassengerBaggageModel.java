/*
 * Plain data holder for one baggage option: weight and price as strings, the passenger it belongs
 * to, selection and first flags, and two optional lists of transit prices. BaggageAdapter parses
 * the price and the transit entries as integers and treats a null priceTransit1 as a direct
 * option.
 */
package com.prilatec.prilatec.activity.baggage.component.adapter;

import java.util.ArrayList;
import java.util.List;

public class PassengerBaggageModel {

    private String weight;
    private String price;
    private String passengerPosition;
    /**
     * Boxed Booleans, so these are null when the constructor is given null.
     */
    private Boolean isSelected;
    private Boolean isFirst;
    private List<String> priceTransit1;
    /**
     * The only constructor overwrites this default with its argument, so the field can still end
     * up null.
     */
    private List<String> priceTransit2 = new ArrayList<>();

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    /**
     * Stores the arguments as given; the lists are kept by reference, so later changes the caller
     * makes to them show up here.
     */
    public PassengerBaggageModel(String weight, String price, Boolean isSelected, String passengerPosition, Boolean isFirst, List<String> priceTransit1, List<String> priceTransit2){
        this.weight = weight;
        this.price = price;
        this.isSelected = isSelected;
        this.passengerPosition = passengerPosition;
        this.isFirst = isFirst;
        this.priceTransit1 = priceTransit1;
        this.priceTransit2 = priceTransit2;
    }

    public Boolean getFirst() {
        return isFirst;
    }

    public void setFirst(Boolean first) {
        isFirst = first;
    }

    public String getPassengerPosition() {
        return passengerPosition;
    }

    public void setPassengerPosition(String passengerPosition) {
        this.passengerPosition = passengerPosition;
    }

    public List<String> getPriceTransit1() {
        return priceTransit1;
    }

    public void setPriceTransit1(List<String> priceTransit1) {
        this.priceTransit1 = priceTransit1;
    }

    public List<String> getPriceTransit2() {
        return priceTransit2;
    }

    public void setPriceTransit2(List<String> priceTransit2) {
        this.priceTransit2 = priceTransit2;
    }
}
