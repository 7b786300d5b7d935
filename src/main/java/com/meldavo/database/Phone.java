package com.meldavo.database;

/**
 * A phone number of a contact, with its kind: "phone", "mobile" or "fax".
 */
public class Phone {

    private final String type;
    private final String number;

    public Phone(String type, String number) {
        this.type = type;
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public String getNumber() {
        return number;
    }
}
