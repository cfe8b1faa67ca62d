package com.prilatec.prilatec.object;

/**
 * A payment bank, built by Gson from the server's "bank" arrays. account is the doku channel
 * number (parsed as an int) or the nicepay bank code such as "BNIN", as gateway "doku" or
 * "nicepay" says. image is a path relative to Configuration.BANK_IMAGE_URL.
 */
public class Bank {

    private int bank_id;
    private String name;
    private String account;
    private String gateway;
    private String time_limit;
    private String image;

    public int getBankID() {
        return bank_id;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public String getGateway() {
        return gateway;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss", UTC+7.
     */
    public String getTimeLimit() {
        return time_limit;
    }

    public String getImage() {
        return image;
    }
}
