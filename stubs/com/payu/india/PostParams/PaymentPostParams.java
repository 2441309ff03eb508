/*
 * Stand-in for PayU's PaymentPostParams (PayU's Android SDK, not served by any registry): builds
 * the body posted to the gateway from a payment's params, as name=value pairs joined by '&'
 * (values URL-encoded), with pg set to the payment type ("CC" card, "NB" net banking). A missing
 * or invalid field gives its error code and message instead. Pays nothing.
 */
package com.payu.india.PostParams;

import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PostData;
import com.payu.india.Payu.PayuUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class PaymentPostParams {

    public static final int MISSING_PARAM = 1;
    public static final int INVALID_PARAM = 2;
    public static final int INVALID_PAYMENT_TYPE = 3;

    private static final String[] MANDATORY = {"key", "txnid", "amount", "productinfo", "firstname", "email", "surl", "furl", "hash"};

    private final PaymentParams params;
    private final String paymentType;

    public PaymentPostParams(PaymentParams params, String paymentType) {
        this.params = params;
        this.paymentType = paymentType;
    }

    public PostData getPaymentPostParams() {
        Map<String, String> fields = params.getFields();
        for (String name : MANDATORY) {
            if (isBlank(fields.get(name))) {
                return error(MISSING_PARAM, "Mandatory param " + name + " is missing");
            }
        }
        try {
            if (Double.parseDouble(fields.get("amount")) <= 0) {
                return error(INVALID_PARAM, "Invalid amount");
            }
        } catch (NumberFormatException e) {
            return error(INVALID_PARAM, "Invalid amount");
        }
        if ("CC".equals(paymentType)) {
            if (isBlank(fields.get("store_card_token"))) {
                PayuUtils utils = new PayuUtils();
                if (!utils.validateCardNumber(fields.get("ccnum"))) {
                    return error(INVALID_PARAM, "Invalid card number");
                }
                int month, year;
                try {
                    month = Integer.parseInt(fields.get("ccexpmon"));
                    year = Integer.parseInt(fields.get("ccexpyr"));
                } catch (NumberFormatException e) {
                    return error(INVALID_PARAM, "Invalid expiry date");
                }
                if (!utils.validateExpiry(month, year)) {
                    return error(INVALID_PARAM, "Invalid expiry date");
                }
                if (!utils.validateCvv(fields.get("ccnum"), fields.get("ccvv"))) {
                    return error(INVALID_PARAM, "Invalid cvv");
                }
                if (isBlank(fields.get("ccname"))) {
                    return error(MISSING_PARAM, "Mandatory param ccname is missing");
                }
            }
        } else if ("NB".equals(paymentType)) {
            if (isBlank(fields.get("bankcode"))) {
                return error(MISSING_PARAM, "Mandatory param bankcode is missing");
            }
        } else {
            // Only CC and NB are accepted here; PayU's SDK also builds post data for other payment
            // types, such as EMI.
            return error(INVALID_PAYMENT_TYPE, "Invalid payment type " + paymentType);
        }
        fields.put("pg", paymentType);
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        PostData postData = new PostData();
        postData.setCode(0);
        postData.setResult(body.toString());
        return postData;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static PostData error(int code, String message) {
        PostData postData = new PostData();
        postData.setCode(code);
        postData.setResult(message);
        return postData;
    }
}
