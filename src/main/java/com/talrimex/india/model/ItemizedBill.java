package com.talrimex.india.model;

/**
 * One itemised bill of a number (my account, itemised bills tab): its id and the period it covers.
 */
public class ItemizedBill {
    private String id;
    private String from;
    private String to;

    public ItemizedBill(String id, String from, String to) {
        this.id = id;
        this.from = from;
        this.to = to;
    }

    public String getId() {
        return id;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
