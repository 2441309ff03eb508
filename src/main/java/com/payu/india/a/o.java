/*
 * Declares a single callback method that receives a PayuResponse object.
 */
package com.payu.india.a;

import com.payu.india.Model.PayuResponse;

public interface o {
    public void k(PayuResponse payuResponse);
}
