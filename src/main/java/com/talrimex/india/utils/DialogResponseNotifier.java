/*
 * Callback that supplies a Context and acts when a dialog response arrives.
 */
package com.talrimex.india.utils;

import android.content.Context;

public interface DialogResponseNotifier {
	public Context getContext();
	public void takeActionOnResponse();
}
