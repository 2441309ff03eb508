/*
 * Handles the JSON reply of a gateway lookup. When "status" is "true", it reads
 * result.prepaid_info.gateway_type and opens PaymentOptionsActivity with the amount, number and
 * email given to the constructor plus fixed flags. Otherwise it shows the server message as a
 * toast. A missing key makes getJSONObject or getString throw, and that is only printed, so the
 * user sees nothing.
 */
package com.talrimex.india.screens.MyAccount;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.talrimex.india.screens.Payment.PaymentOptionsActivity;
import com.talrimex.india.utils.JsonTaskBase;

import org.json.JSONObject;

class GetGaytway extends JsonTaskBase {
    String emailid;
    Activity activity;
    String selectedNumber;
    String amount;

    public GetGaytway(Activity activity, String selectedNumber2, String amount2, String emailid2) {
        this.activity = activity;
        selectedNumber = selectedNumber2;
        amount = amount2;
        emailid = emailid2;
    }

    @Override
    protected void onTaskComplete(JSONObject response) {
        try {
            String status = response.optString("status");
            String message = response.optString("message");
            // The status is compared as text without regard to case, so "TRUE" also counts as
            // success.
            if ("true".equalsIgnoreCase(status)) {
                JSONObject result = response.getJSONObject("result");
                String gateway_type = result.getJSONObject("prepaid_info").getString("gateway_type");
                Intent intent = new Intent(activity, PaymentOptionsActivity.class);
                intent.putExtra("screen_type", "MyAccItemised");
                intent.putExtra("allowed_prepaid", "yes");
                intent.putExtra("allowBank", "yes");
                intent.putExtra("recharge_amount", amount);
                intent.putExtra("selected_mobile_no", selectedNumber);
                intent.putExtra("email_id", emailid);
                intent.putExtra("gateway_type", gateway_type);
                activity.startActivity(intent);
                // Returning here keeps the failure toast from also showing after navigation.
                return;
            }
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
