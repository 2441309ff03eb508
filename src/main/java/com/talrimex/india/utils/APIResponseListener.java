/*
 * Callback interface that receives an API result as an array of strings.
 */
package com.talrimex.india.utils;

public interface APIResponseListener {
	public void takeActionOnAPIResponse(String[] result);
}
