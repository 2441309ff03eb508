/*
 * Themed dialog whose window background is set to color 0, which is fully transparent, so only the
 * content's own background shows.
 */
package com.talrimex.india.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
	    super(context, theme);
	    getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

}
