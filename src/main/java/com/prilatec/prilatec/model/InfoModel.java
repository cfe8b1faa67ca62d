package com.prilatec.prilatec.model;

/**
 * One announcement from the prefetch "info" list. The field names are the server's keys, and the
 * list travels to MainActivity as Gson JSON under the same names.
 */
public class InfoModel {

    private String info_id;
    private String parent_id;
    private String user_id;
    private String admin_name;
    private String title;
    private String description;
    private String timestamp;
    private String popup;
    private String onetime;
    private String start_date;
    private String end_date;
    private String show_admin;

    public InfoModel(String info_id, String parent_id, String user_id, String admin_name, String title, String description,
                     String timestamp, String popup, String onetime, String start_date, String end_date, String show_admin) {
        this.info_id = info_id;
        this.parent_id = parent_id;
        this.user_id = user_id;
        this.admin_name = admin_name;
        this.title = title;
        this.description = description;
        this.timestamp = timestamp;
        this.popup = popup;
        this.onetime = onetime;
        this.start_date = start_date;
        this.end_date = end_date;
        this.show_admin = show_admin;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
