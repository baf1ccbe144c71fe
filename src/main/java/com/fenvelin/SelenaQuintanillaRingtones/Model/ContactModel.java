package com.fenvelin.SelenaQuintanillaRingtones.Model;

/**
 * One phone contact as listed on the contact screen: its display name and phone number.
 */
public class ContactModel {

    /**
     * Both come straight from the contacts cursor and may be null when a row lacks them.
     */
    String name, number;

    public ContactModel(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
