/*
 * Content page that holds title, summary and body in two languages, with each getter choosing the
 * text by locale. All fields are set once in the constructor.
 */
package com.prilatec.prilatec.object;

import java.util.Locale;

public class Page {

    private String enTitle;
    private String inTitle;
    private String enSummary;
    private String inSummary;
    private String enContent;
    private String inContent;

    public Page(String enTitle, String inTitle, String enSummary, String inSummary, String enContent, String inContent) {
        this.enTitle = enTitle;
        this.inTitle = inTitle;
        this.enSummary = enSummary;
        this.inSummary = inSummary;
        this.enContent = enContent;
        this.inContent = inContent;
    }

    /**
     * All three getters use the same rule: language "en" selects the en field, and any other
     * language selects the in field.
     */
    public String getTitle (Locale pLocale) {
        return (pLocale.getLanguage().equals("en")) ? enTitle : inTitle;
    }

    public String getSummary (Locale pLocale) {
        return (pLocale.getLanguage().equals("en")) ? enSummary : inSummary;
    }

    public String getContent (Locale pLocale) {
        return (pLocale.getLanguage().equals("en")) ? enContent : inContent;
    }

}
