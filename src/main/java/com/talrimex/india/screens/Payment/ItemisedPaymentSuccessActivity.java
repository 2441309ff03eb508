/*
 * Runs after a bank payment for an itemised bill and collects an email and an OTP to request
 * generation of that bill. onCreate copies the payment details from the intent extras into fields,
 * builds the OTP parameters, copies them into a separate submit map and sends an OTP right away. A
 * resend button repeats that request. SendOtpPrepaidRechargeTask stores the OTP returned by the
 * server in secretOtp, and submit merges it with the user's input into submitParams before running
 * ItemisedBillGeneratedTransTask. That task opens PaymentSuccessActivity with the first invoice
 * URL found, or PaymentFailureActivity, and finishes this screen. Submitting before any OTP
 * response arrives sends a null secrete_otp.
 */
package com.talrimex.india.screens.Payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.JsonTaskBase;
import com.talrimex.india.utils.DebugLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemisedPaymentSuccessActivity extends AppCompatActivity {
    /**
     * Base parameters shared by the initial OTP request and every resend.
     */
    private HashMap<String, String> params;
    private EditText enter_mail_id, enter_otp;
    private String selectedMobileNumber, portalTransactionId;
    String transactionId, emailAddress;
    String paymentType, paymentGatewayId, paymentGatewayName, bankRefNo;
    String cardCategory, statusCode, statusMessage, orderStatus;
    /**
     * A copy of params, so keys added on submit never reach later OTP requests that reuse params.
     */
    private HashMap<String, String> submitParams;
    /**
     * Overwritten by each successful OTP response, so the latest OTP wins.
     */
    private String secretOtp;
    private String rechargeAmount;
    /**
     * Stays null unless the launching intent carries an invoiceUrl extra.
     */
    String invoiceUrl = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_itemised_payment_success);
        APIUtils.registerActivityEvent(ItemisedPaymentSuccessActivity.this, "Itemised Payment Successful");
        try {
            // If the intent has no extras, this throws and the outer catch skips the rest of the
            // setup, including every click listener.
            selectedMobileNumber = getIntent().getExtras().getString("selected_mobile_no");
            portalTransactionId = getIntent().getExtras().getString("portal_transaction_id");
            transactionId = getIntent().getExtras().getString("transaction_id");
            rechargeAmount = getIntent().getExtras().getString("recharge_amount");
            emailAddress = getIntent().getExtras().getString("email_id");
            paymentType = getIntent().getExtras().getString("payment_type");
            paymentGatewayId = getIntent().getExtras().getString("payment_gateway_id");
            paymentGatewayName = getIntent().getExtras().getString("payment_gateway_name");
            bankRefNo = getIntent().getExtras().getString("bank_ref_no");
            cardCategory = getIntent().getExtras().getString("card_category");
            statusCode = getIntent().getExtras().getString("status_code");
            statusMessage = getIntent().getExtras().getString("status_message");
            orderStatus = getIntent().getExtras().getString("order_status");
            if (getIntent().hasExtra("invoiceUrl")) {
                invoiceUrl = getIntent().getExtras().getString("invoiceUrl");
            }
            params = APIUtils.getCommonParam(getSharedPreferences("user", Context.MODE_PRIVATE));
            params.put("selected_mobile_no", selectedMobileNumber);
            params.put("portal_transaction_id", portalTransactionId);
            params.put("transaction_id", transactionId);
            params.put("benefit", "Itemised");
            // Copied only after the identifiers are added, so submitParams starts with the same
            // common values plus selected_mobile_no, portal_transaction_id, transaction_id and
            // benefit.
            submitParams = new HashMap<>(params);
            Toolbar toolbar = APIUtils.setPageTitle(this, "Generate Itemised Bill");
            setSupportActionBar(toolbar);
            // The toolbar's first child view is used as the back control.
            View v = toolbar.getChildAt(0);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            enter_mail_id = (EditText) findViewById(R.id.enter_mail_id);
            enter_otp = (EditText) findViewById(R.id.enter_otp);
            TextView sendOtp_layout = (TextView) findViewById(R.id.send_OtpLayout);
            // Resend reuses the same params map and URL as the automatic send below.
            sendOtp_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendOtpPrepaidRechargeTask sendOtpTask = new SendOtpPrepaidRechargeTask();
                    sendOtpTask.execute("https://www.carrier-portal.example/apiv7/rechargenumber/quicksendotpforprepaidrecharge", 2, params);
                }
            });
            TextView submit = (TextView) findViewById(R.id.submit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mailid = enter_mail_id.getText().toString();
                    String otp = enter_otp.getText().toString();
                    // Only empty or whitespace-only input is rejected; for example "  " fails
                    // while "a" passes, and the email format is not checked.
                    if (mailid == null || mailid.trim().length() == 0) {
                        Toast.makeText(ItemisedPaymentSuccessActivity.this, Application.getString("plzenter_valid_email", R.string.plzenter_valid_email), Toast.LENGTH_LONG).show();
                    } else if (otp == null || otp.trim().length() == 0) {
                        Toast.makeText(ItemisedPaymentSuccessActivity.this, Application.getString("plzentr_otpt", R.string.plzentr_otpt), Toast.LENGTH_LONG).show();
                    } else {
                        // The email goes in untrimmed while the OTP is trimmed; transaction_id and
                        // portal_transaction_id are put again with the same field values.
                        submitParams.put("secrete_otp", secretOtp);
                        submitParams.put("otp", otp.trim());
                        submitParams.put("transaction_id", transactionId);
                        submitParams.put("portal_transaction_id", portalTransactionId);
                        submitParams.put("email_id", mailid);
                        submitParams.put("payment_type", paymentType);
                        submitParams.put("payment_gateway_id", paymentGatewayId);
                        submitParams.put("payment_gateway_name", paymentGatewayName);
                        submitParams.put("bank_ref_no", bankRefNo);
                        submitParams.put("card_category", cardCategory);
                        submitParams.put("status_code", statusCode);
                        submitParams.put("status_message", statusMessage);
                        ItemisedBillGeneratedTransTask submittask = new ItemisedBillGeneratedTransTask();
                        submittask.execute("https://www.carrier-portal.example/apiv7/customeraccount/generateitemisedbillbybankpay", 2, submitParams);

                    }
                }
            });
            // Sends an OTP as soon as the screen opens, so the user gets one without tapping
            // resend.
            SendOtpPrepaidRechargeTask sendOtpTask = new SendOtpPrepaidRechargeTask();
            sendOtpTask.execute("https://www.carrier-portal.example/apiv7/rechargenumber/quicksendotpforprepaidrecharge", 2, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports pause and resume to AppsFlyer; both onStart and onResume report a resume.
        AppsFlyerLib.onActivityPause(ItemisedPaymentSuccessActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AppsFlyerLib.onActivityResume(ItemisedPaymentSuccessActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(ItemisedPaymentSuccessActivity.this);
    }


    /**
     * An inner class, so it writes the outer secretOtp field directly.
     */
    class SendOtpPrepaidRechargeTask extends JsonTaskBase {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            APIUtils.showDialog(ItemisedPaymentSuccessActivity.this, Application.getString("plz_wait", R.string.plz_wait), "", false);
        }

        @Override
        protected void onTaskComplete(JSONObject jo) {
            try {
                // Dismissed before parsing so the progress dialog closes even if parsing throws.
                APIUtils.dismissDialog();
                String iStatus = jo.optString("status");
                String iMessage = jo.optString("message");
                if ("true".equalsIgnoreCase(iStatus)) {
                    // getJSONObject throws when result is missing, and the catch then skips the
                    // toast; circle_id is read but not used further.
                    JSONObject eResult = jo.getJSONObject("result");
                    secretOtp = eResult.optString("otp");
                    String circle_id = eResult.optString("circle_id");
                    Toast.makeText(ItemisedPaymentSuccessActivity.this, iMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ItemisedPaymentSuccessActivity.this, iMessage, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ItemisedBillGeneratedTransTask extends JsonTaskBase {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            APIUtils.showDialog(ItemisedPaymentSuccessActivity.this, Application.getString("plz_wait", R.string.plz_wait), "", false);
        }

        @Override
        protected void onTaskComplete(JSONObject jo) {
            try {
                {
                    APIUtils.dismissDialog();
                    DebugLog.log("ItemisedBillGeneratedTransTask: " + jo);
                    String iStatus = jo.optString("status");
                    String iMessage = jo.optString("message");
                    // Success forwards the amount, order id and number to the success screen; any
                    // other status, including a missing one, goes to the failure screen.
                    if ("true".equalsIgnoreCase(iStatus)) {
                        Intent intent = new Intent(ItemisedPaymentSuccessActivity.this, PaymentSuccessActivity.class);
                        intent.putExtra("payment_type", "other");
                        intent.putExtra("recharge_amount", rechargeAmount);
                        intent.putExtra("order_id", portalTransactionId);
                        intent.putExtra("offerImage", "no");
                        intent.putExtra("status", "true");
                        intent.putExtra("selected_mobile_no", selectedMobileNumber);
                        intent.putExtra("paymentType", "Itemized");
                        intent.putExtra("productcategory", "Itemized");
                        // Pass on the first invoice URL found in the bill info
                        if (jo.has("result")) {
                            JSONObject result = jo.optJSONObject("result");
                            if (result != null && result.has("bill_info")) {
                                JSONArray array = result.optJSONArray("bill_info");
                                // Stops at the first item that has invoice_url; for example, with
                                // [{}, {invoice_url: A}, {invoice_url: B}], A is passed on, and if
                                // none has one, no invoice_url extra is set.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.optJSONObject(i);
                                    if (item != null && item.has("invoice_url")) {
                                        intent.putExtra("invoice_url", item.optString("invoice_url"));
                                        break;
                                    }
                                }
                            }
                        }
                        startActivity(intent);
                        // Finishing keeps the back button from returning to this form after the
                        // bill is generated.
                        finish();
                    } else {
                        Intent failintent = new Intent(ItemisedPaymentSuccessActivity.this, PaymentFailureActivity.class);
                        failintent.putExtra("status", "false");
                        // The number is sent under selected_mobile_number here, while the success
                        // path uses selected_mobile_no.
                        failintent.putExtra("portal_transaction_id", portalTransactionId);
                        failintent.putExtra("selected_mobile_number", selectedMobileNumber);
                        failintent.putExtra("recharge_amount", rechargeAmount);
                        // CLEAR_TOP removes activities above an existing PaymentFailureActivity in
                        // the back stack before it is shown.
                        failintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(failintent);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
