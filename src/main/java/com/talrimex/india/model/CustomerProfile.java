/*
 * Holds the customer's name, emails and date of birth as plain strings. They are set through the
 * full constructor or the setters; the no-argument constructor leaves all three null until set.
 */
package com.talrimex.india.model;

/**
 * The customer's profile as kept in the CUSTOMER_PROFILE table.
 */
public class CustomerProfile {
    private String name;
    private String emails;
    private String dob;

    public CustomerProfile() {
    }

    public CustomerProfile(String name, String emails, String dob) {
        this.name = name;
        this.emails = emails;
        this.dob = dob;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmails() {
        return emails;
    }

    public void setEmails(String emails) {
        this.emails = emails;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }
}
