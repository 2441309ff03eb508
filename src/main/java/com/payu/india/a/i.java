/*
 * Declares the onGetStoredCardApiResponse callback, which receives a PayuResponse object.
 */
package com.payu.india.a;

import com.payu.india.Model.PayuResponse;

public interface i {
	public void onGetStoredCardApiResponse(PayuResponse payuResponse);
}
