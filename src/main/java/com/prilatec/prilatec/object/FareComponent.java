package com.prilatec.prilatec.object;

/**
 * The price of one passenger of one age type on a FareRoute. total is the price to pay; discount
 * is negative when there is one, so total - discount is the price before discount.
 */
public class FareComponent {

    private int basic;
    private int tax;
    private int fuel;
    private int adm;
    private int iwjr;
    private int surcharge;
    private int discount;
    private int total;

    public FareComponent(int basic, int tax, int fuel, int adm, int iwjr, int surcharge, int discount, int total) {
        this.basic = basic;
        this.tax = tax;
        this.fuel = fuel;
        this.adm = adm;
        this.iwjr = iwjr;
        this.surcharge = surcharge;
        this.discount = discount;
        this.total = total;
    }

    public int getSurcharge() {
        return surcharge;
    }

    public int getDiscount() {
        return discount;
    }

    public int getTotal() {
        return total;
    }
}
