package com.prilatec.prilatec.object;

import java.util.Locale;

/**
 * A row of the notification table. type is "page", "slideshow", "update" or another kind that
 * NotificationActivity opens as a promo. read is true once its id is in notification_id_read.
 */
public class Notification {

    private int notification_id;
    private int sort;
    private String image;
    private String en_title;
    private String in_title;
    private String en_description;
    private String in_description;
    private String en_content;
    private String in_content;
    private String type;
    private boolean read;

    public Notification(int notification_id, int sort, String image, String en_title, String in_title, String en_description, String in_description, String en_content, String in_content, String type, boolean read) {
        this.notification_id = notification_id;
        this.sort = sort;
        this.image = image;
        this.en_title = en_title;
        this.in_title = in_title;
        this.en_description = en_description;
        this.in_description = in_description;
        this.en_content = en_content;
        this.in_content = in_content;
        this.type = type;
        this.read = read;
    }

    /**
     * Only the language "en" selects the en field; every other language gets the in field.
     */
    public String getTitle(Locale pLocale) {
        return (pLocale.getLanguage().equals("en")) ? en_title : in_title;
    }

    public String getDescription(Locale pLocale) {
        return (pLocale.getLanguage().equals("en")) ? en_description : in_description;
    }

    public int getNotificationID() {
        return notification_id;
    }

    public String getImage() {
        return image;
    }

    public String getEnTitle() {
        return en_title;
    }

    public String getInTitle() {
        return in_title;
    }

    public String getEnDescription() {
        return en_description;
    }

    public String getInDescription() {
        return in_description;
    }

    public String getEnContent() {
        return en_content;
    }

    public String getInContent() {
        return in_content;
    }

    public String getType() {
        return type;
    }

    public boolean isRead() {
        return read;
    }
}
