/*
 * Describes one store as text fields plus a latitude and longitude, filled one by one through
 * setters. Store id and store code have setters but no getters, so only code in this package can
 * read them back, through the package-private fields.
 */
package com.talrimex.india.model;

/**
 * A store shown as a marker on the map.
 */
public class Store {
    String storeId;
    String storeName;
    String storeAddress;
    String storeZip;
    String storeEmail;
    String storeCode;
    String contactPersion;
    String contactNumber;
    /**
     * Both coordinates default to 0.0, so a store whose coordinate setters were never called sits
     * at latitude and longitude zero.
     */
    double latitude;
    double longitude;

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public String getStoreZip() {
        return storeZip;
    }

    public void setStoreZip(String storeZip) {
        this.storeZip = storeZip;
    }

    public String getStoreEmail() {
        return storeEmail;
    }

    public void setStoreEmail(String storeEmail) {
        this.storeEmail = storeEmail;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    public String getContactPersion() {
        return contactPersion;
    }

    public void setContactPersion(String contactPersion) {
        this.contactPersion = contactPersion;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
