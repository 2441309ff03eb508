/*
 * A ProgressDialog that adds nothing beyond building itself for a Context.
 */
package com.belretia.sdk.views;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The SDK's "please wait" dialog.
 */
public class CitrusProgressBar extends ProgressDialog {

    public CitrusProgressBar(Context context) {
        super(context);
    }
}
