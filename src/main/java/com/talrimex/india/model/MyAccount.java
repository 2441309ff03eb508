/*
 * Holds one customer number's mobile, circle name and circle id, balance, type and data balance as
 * strings set field by field. HomeFragment lists these objects and takes the primary one's mobile
 * and circle id for its best offers.
 */
package com.talrimex.india.model;

/**
 * One of the customer's numbers: its circle, balance and type (primary or additional).
 */
public class MyAccount {
    private String mobile;
    private String circle;
    /**
     * When this is null or empty on the primary number, HomeFragment uses the circle_id saved in
     * preferences instead.
     */
    private String circleId;
    private String bal;
    private String type;
    private String dataBalance;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCircle() {
        return circle;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getBal() {
        return bal;
    }

    public void setBal(String bal) {
        this.bal = bal;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDataBalance() {
        return dataBalance;
    }

    public void setDataBalance(String dataBalance) {
        this.dataBalance = dataBalance;
    }
}
