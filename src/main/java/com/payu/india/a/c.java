/*
 * Declares a single callback method that receives a PayuResponse object.
 */
package com.payu.india.a;

import com.payu.india.Model.PayuResponse;

public interface c {
	public void b(PayuResponse payuResponse);
}
