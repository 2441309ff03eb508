package com.talrimex.india.constant;

/**
 * Constants shared by the classes that implement this interface.
 */
public interface Constants {
    /** SMS senders whose messages carry the OTP */
    String[] senders = {"TALRMX", "TLRMEX"};
}
