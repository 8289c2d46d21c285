/*
 * Holds a contact's name and phone as strings, each with a setter that stores the value and a
 * getter that returns it.
 */
package com.bravofen.app.gson;

//Contact object
public class ContactObject {
    private String name;
    private String phone;

    public void setName(String strName) {
        name = strName;
    }

    public String getName() {
        return name;
    }

    public void setPhone(String strPhone) {
        phone = strPhone;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Inherits Object's class-and-hash output.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
