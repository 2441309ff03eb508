/*
 * Callback that receives an API response as an array of strings.
 */
package com.talrimex.india.utils;

public interface APIResponseNotifier {
	public void takeActionOnAPIResponse(String[] response);

}
