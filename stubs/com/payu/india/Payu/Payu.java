/*
 * Stand-in for PayU's Payu entry point (PayU's Android SDK, not served by any registry): keeps the
 * application context the SDK's calls run in.
 */
package com.payu.india.Payu;

import android.content.Context;

public class Payu {

    private static Payu instance;
    private final Context context;

    private Payu(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Payu setInstance(Context context) {
        instance = new Payu(context);
        return instance;
    }
}
