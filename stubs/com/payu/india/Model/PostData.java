/*
 * Stand-in for PayU's PostData (PayU's Android SDK, not served by any registry): code 0 with the
 * post body as result, or an error code with the message as result.
 */
package com.payu.india.Model;

public class PostData {

    private int code;
    private String result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
