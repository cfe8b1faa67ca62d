/*
 * Holds a booking contact's id, title, full name, phone and email. The fields are set only by the
 * two constructors and read through getters, since the class has no setters.
 */
package com.prilatec.prilatec.object;

/**
 * A booking contact. The four-argument constructor is for a contact not yet stored, and leaves
 * contact_id at 0.
 */
public class Contact {

    private int contact_id;
    private String title;
    private String full_name;
    private String phone;
    private String email;

    /**
     * Stores all five values unchecked, so a contact_id of 0 passed here cannot be told apart from
     * the four-argument constructor's default.
     */
    public Contact(int contact_id, String title, String full_name, String phone, String email) {
        this.contact_id = contact_id;
        this.title = title;
        this.full_name = full_name;
        this.phone = phone;
        this.email = email;
    }

    public Contact(String title, String full_name, String phone, String email) {
        this.title = title;
        this.full_name = full_name;
        this.phone = phone;
        this.email = email;
    }

    public int getContactID() {
        return contact_id;
    }

    public String getTitle() {
        return title;
    }

    public String getFullName() {
        return full_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
