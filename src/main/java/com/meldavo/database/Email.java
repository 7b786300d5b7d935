package com.meldavo.database;

/**
 * An e-mail address of a contact, with its kind (e.g. "email").
 */
public class Email {

    private final String type;
    private final String address;

    public Email(String type, String address) {
        this.type = type;
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }
}
