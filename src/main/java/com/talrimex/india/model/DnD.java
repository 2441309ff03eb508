/*
 * Holds a description, an option value and a status. With only getters, the three-argument
 * constructor is the public way to set them, and the no-argument constructor leaves all three
 * null.
 */
package com.talrimex.india.model;

public class DnD
{
    String description;
    String optionValue;
    String status;

    public DnD() {
        //default
    }


    public DnD(String description, String optionValue, String status) {
        this.description = description;
        this.optionValue = optionValue;
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public String getStatus() {
        return status;
    }
}
