package com.prilatec.prilatec.object;

import java.util.Locale;

/**
 * A promo from the prefetch data, or a notification or slide shown as one. name is the label of
 * the promo's button; image is a path relative to the promo image host.
 */
public class Promo {

    private String name;
    private String image;
    private String en_title;
    private String in_title;
    private String en_summary;
    private String in_summary;
    private String en_description;
    private String in_description;

    public Promo(String name, String image, String en_title, String in_title, String en_summary, String in_summary, String en_description, String in_description) {
        this.name = name;
        this.image = image;
        this.en_title = en_title;
        this.in_title = in_title;
        this.en_summary = en_summary;
        this.in_summary = in_summary;
        this.en_description = en_description;
        this.in_description = in_description;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    /**
     * Each getter picks the en field only for language "en" and the in field for any other.
     */
    public String getTitle(Locale pLocale) {
        return (pLocale.getLanguage().equals("en")) ? en_title : in_title;
    }

    public String getSummary(Locale pLocale) {
        return (pLocale.getLanguage().equals("en")) ? en_summary : in_summary;
    }

    public String getDescription(Locale pLocale) {
        return (pLocale.getLanguage().equals("en")) ? en_description : in_description;
    }
}
