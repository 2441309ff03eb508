/*
 * Callback interface that supplies a Context and a no-argument method for acting on a response.
 */
package com.talrimex.india.utils;

import android.content.Context;

public interface ResponseHandler 
{
	public Context getContext();

	public void takeActionOnResponse();
}
