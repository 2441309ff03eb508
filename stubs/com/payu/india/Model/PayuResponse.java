/*
 * Stand-in for PayU's PayuResponse (PayU's Android SDK, not served by any registry). The code
 * only names it, as the argument of the callback interfaces in com.payu.india.a, so it holds
 * nothing.
 */
package com.payu.india.Model;

public class PayuResponse {
}
