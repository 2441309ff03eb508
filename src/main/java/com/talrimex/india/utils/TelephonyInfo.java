/*
 * Keeps one shared TelephonyInfo whose fields getInstance refreshes from TelephonyManager on every
 * call, so callers should call getInstance with a Context before reading the getters. The first
 * slot is filled from getDeviceId and getSimState(). The second slot, from getImei(1) and
 * getSimState(1), is queried only on API 26 and above. A failed query prints its stack trace and
 * leaves that slot's earlier values in place.
 */
package com.talrimex.india.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM cards of the device: their IMSI and whether each is ready.
 */
public final class TelephonyInfo {

    private static TelephonyInfo telephonyInfo;
    private String imsiSIM1;
    private String imsiSIM2;
    private boolean isSIM1Ready;
    private boolean isSIM2Ready;

    private TelephonyInfo() {
    }

    /**
     * The same instance is reused and overwritten on each call, so values from a previous call
     * remain wherever a query throws.
     */
    public static TelephonyInfo getInstance(Context context) {
        if (telephonyInfo == null) {
            telephonyInfo = new TelephonyInfo();
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            telephonyInfo.imsiSIM1 = manager.getDeviceId();
            telephonyInfo.isSIM1Ready = manager.getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Below API 26 imsiSIM2 stays null, so isDualSIM returns false.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            try {
                telephonyInfo.imsiSIM2 = manager.getImei(1);
                telephonyInfo.isSIM2Ready = manager.getSimState(1) == TelephonyManager.SIM_STATE_READY;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return telephonyInfo;
    }

    public String getImsiSIM1() {
        return imsiSIM1;
    }

    public String getImsiSIM2() {
        return imsiSIM2;
    }

    public boolean isSIM1Ready() {
        return isSIM1Ready;
    }

    public boolean isSIM2Ready() {
        return isSIM2Ready;
    }

    public boolean isDualSIM() {
        return imsiSIM2 != null;
    }
}
