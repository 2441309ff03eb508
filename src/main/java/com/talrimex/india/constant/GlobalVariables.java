package com.talrimex.india.constant;

/**
 * Flags shared between screens for the life of the process.
 */
public class GlobalVariables {
    /** 11 once the splash screen's mandatory-permission dialog was shown; 1 and 3 mark the screen a recharge came from */
    public static int telenorscreen = 0;
    /** 10 once the installation's SIM details reached the server */
    public static int app_install_first_time = 0;
    /** 10 once the SIM details were sent after login */
    public static int app_login_first_time_valid_no = 0;
    /** 1 while a payment started from a favourite transaction */
    public static int come_from_fav_transaction = 0;
    /** 1 once a saved card's CVV was entered */
    public static int cvv_status = 0;
}
