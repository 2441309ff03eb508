/*
 * Declares one callback method, marked deprecated, that receives a PayuResponse.
 */
package com.payu.india.a;

import com.payu.india.Model.PayuResponse;

public interface g {
	@Deprecated
	public void f(PayuResponse payuResponse);
}
