/*
 * Dialog that sets its window background to a transparent ColorDrawable in the constructor, so
 * only the content view's own drawing shows.
 */
package com.talrimex.india.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public class TransparentDialog extends Dialog {

    public TransparentDialog(Context context, int theme) {
        super(context, theme);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

}
