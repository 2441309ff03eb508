/*
 * Holds a user's details together with the payment options saved for that user. It can be built
 * directly, filled by Gson through the serialized names, or parsed by hand from a JSON string or
 * object using the same "userDetails" and "paymentOptionsList" keys. Parsing from a string throws
 * JSONException on malformed text.
 */
package com.belretia.sdk.profile;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.payment.PaymentOption;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {

    @SerializedName("userDetails")
    private CitrusUser user;

    @SerializedName("paymentOptionsList")
    private List<PaymentOption> paymentOptions;

    public UserProfile(CitrusUser user, List<PaymentOption> paymentOptions) {
        this.user = user;
        this.paymentOptions = paymentOptions;
    }

    public CitrusUser getUser() {
        return user;
    }

    public List<PaymentOption> getPaymentOptions() {
        return paymentOptions;
    }

    public static UserProfile fromJsonString(String jsonString) throws JSONException {
        return fromJsonObject(new JSONObject(jsonString));
    }

    public static UserProfile fromJsonObject(JSONObject profileJsonObject) {
        // A missing or non-array "paymentOptionsList" gives null here.
        JSONArray paymentOptionsArray = profileJsonObject.optJSONArray("paymentOptionsList");

        List<PaymentOption> paymentOptions = null;

        // The list stays null when the profile carries no payment options.
        if (paymentOptionsArray != null) {
            for (int i = 0; i < paymentOptionsArray.length(); i++) {
                PaymentOption paymentOption = PaymentOption.fromJSONObject(paymentOptionsArray.optJSONObject(i), true);
                // The list is created lazily inside the loop, so an empty array also leaves
                // paymentOptions null rather than empty.
                if (paymentOptions == null) {
                    paymentOptions = new ArrayList<PaymentOption>();
                }
                paymentOptions.add(paymentOption);
            }
        }

        // A missing "userDetails" object is passed on as null to CitrusUser's parser.
        CitrusUser user = CitrusUser.fromJSONObject(profileJsonObject.optJSONObject("userDetails"));
        UserProfile userProfile = new UserProfile(user, paymentOptions);

        return userProfile;
    }

}
