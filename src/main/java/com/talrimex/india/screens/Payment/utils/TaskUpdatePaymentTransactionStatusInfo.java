/*
 * Runs after the server answers a transaction-status update and sends the payment on to its next
 * step. Which constructor was used decides which fields are set, and so which branch
 * onTaskComplete takes. A "PayTM" screen is handed to PaymentOptionsActivity. A Citrus saved card
 * goes back to SavedCardsActivity. Other Citrus payments start a netbanking charge through
 * CitrusClient. Anything else opens PaymentsActivity for PayU. A non-"true" status only shows the
 * server message.
 */
package com.talrimex.india.screens.Payment.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.payment.NetbankingOption;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.CitrusError;
import com.payu.india.Model.PayuConfig;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.screens.Payment.PaymentFailureActivity;
import com.talrimex.india.screens.Payment.PaymentOptionsActivity;
import com.talrimex.india.screens.Payment.PaymentsActivity;
import com.talrimex.india.screens.Payment.SavedCardsActivity;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;
import com.talrimex.india.utils.JsonTaskBase;

import java.util.HashMap;

import org.json.JSONObject;

public class TaskUpdatePaymentTransactionStatusInfo extends JsonTaskBase {
    private Activity activity;
    private Bundle bundle;
    private PayuConfig payuConfig;
    /**
     * The fields default to "" so the equalsIgnoreCase checks in onTaskComplete can run on fields
     * that a given constructor never assigns.
     */
    String screeType = "", getwayType = "", bankName = "", bankId = "", merchantTxnId = "", merchantAccessKey = ""
            , returnUrl = "", amountValue = "", requestSignature = "", offerAmount = "", couponCode = ""
            , selectedMobileNumber = "", portal_transaction_id = "", paymentType = "";
    private String TAG = TaskUpdatePaymentTransactionStatusInfo.class.getSimpleName();
    /**
     * scereen is checked first and decides the PayTM branch. reponce is only forwarded to
     * PayTMUpdate.
     */
    String scereen = "", reponce;
    /**
     * paymentOption and cvv are read only in the saved-card branch, where they are passed back to
     * SavedCardsActivity.
     */
    PaymentOption paymentOption;
    String cvv = "", balance;
    /**
     * The netbanking success callback makes this layout visible. Only the last constructor assigns
     * it.
     */
    LinearLayout confirmationLayout;

    /**
     * PayU route: bundle supplies the extras copied into the PaymentsActivity intent, and
     * payuConfig is passed along. getwayType stays "", so the non-Citrus branch is taken unless
     * scereen is "PayTM".
     */
    public TaskUpdatePaymentTransactionStatusInfo(Activity activity, Bundle bundle, PayuConfig payuConfig,
                                                  String scereen) {
        this.activity = activity;
        this.bundle = bundle;
        this.payuConfig = payuConfig;
        this.scereen = scereen;
    }

    /**
     * Saved-card route: onTaskComplete reaches savedCardUpadteCallBack only when getwayType is
     * "Citrus" and paymentType is "savedcard", and activity must be a SavedCardsActivity for the
     * cast.
     */
    public TaskUpdatePaymentTransactionStatusInfo(Activity activity, Bundle bundle,
                                                  String paymentType, String getwayType,
                                                  PaymentOption paymentOption, String cvv) {
        this.activity = activity;
        this.bundle = bundle;
        this.paymentType = paymentType;
        this.getwayType = getwayType;
        this.paymentOption = paymentOption;
        this.cvv = cvv;
    }

    /**
     * PayTM route: scereen must equal "PayTM" (any case) and activity must be a
     * PaymentOptionsActivity, because onTaskComplete casts it.
     */
    public TaskUpdatePaymentTransactionStatusInfo(Activity activity, String scereen, String reponce, String balance, String screeType) {
        this.activity = activity;
        this.reponce = reponce;
        this.balance = balance;
        this.scereen = scereen;
        this.screeType = screeType;

    }
    /**
     * Same as the PayTM constructor, with getwayType added. getwayType is only consulted when
     * scereen is not "PayTM".
     */
    public TaskUpdatePaymentTransactionStatusInfo(Activity activity, String scereen, String reponce, String balance, String screeType,String getwayType) {
        this.activity = activity;
        this.reponce = reponce;
        this.balance = balance;
        this.scereen = scereen;
        this.screeType = screeType;
        this.getwayType=getwayType;

    }

    /**
     * Citrus netbanking route: holds every value callFinal_CC_AND_DC_CitrusPayment needs.
     * paymentType stays "", so a "Citrus" gateway takes the netbanking call rather than the
     * saved-card callback.
     */
    public TaskUpdatePaymentTransactionStatusInfo(Activity activity,
                                                  String getwayType, String bankName, String bankId, String merchantTxnId,
                                                  String requestSignature, String merchantAccessKey,
                                                  String returnUrl, String amountValue,
                                                  String couponCode, String offerAmount,
                                                  String selectedMobileNumber, String portal_transaction_id
            , LinearLayout confirmationLayout) {

        this.activity = activity;
        this.getwayType = getwayType;
        this.bankName = bankName;
        this.bankId = bankId;
        this.merchantTxnId = merchantTxnId;
        this.merchantAccessKey = merchantAccessKey;
        this.returnUrl = returnUrl;
        this.amountValue = amountValue;
        this.requestSignature = requestSignature;
        this.offerAmount = offerAmount;
        this.couponCode = couponCode;
        this.selectedMobileNumber = selectedMobileNumber;
        this.portal_transaction_id = portal_transaction_id;
        // Resetting scereen to "" keeps this route out of the PayTM branch.
        scereen = "";
        this.confirmationLayout = confirmationLayout;

    }

    @Override
    protected void onPreExecute() {
        APIUtils.showDialog(activity, Application.getString("plz_wait", R.string.plz_wait), Application.getString("loading", R.string.loading), false);
    }

    @Override
    protected void onTaskComplete(JSONObject objData) {
        APIUtils.dismissDialog();
        try {
            // optString returns "" for a missing key, so a response with no status falls to the
            // else branch and shows the message as a toast.
            String status = objData.optString("status");
            String message = objData.optString("message");
            if ("true".equalsIgnoreCase(status)) {
                //PayTM
                if (scereen.equalsIgnoreCase("PayTM")) {
                    ((PaymentOptionsActivity) activity).PayTMUpdate(status, reponce, balance,screeType);
                } else {
                    // Reached only when scereen is not "PayTM". getwayType then selects Citrus or
                    // PayU, and paymentType splits Citrus into saved card or netbanking.
                    if (getwayType.equalsIgnoreCase("Citrus")) {
                        if(paymentType.equalsIgnoreCase("savedcard")){
                            ((SavedCardsActivity)activity).savedCardUpadteCallBack(paymentOption, cvv,amountValue);
                        }else {
                            callFinal_CC_AND_DC_CitrusPayment(
                                    activity, bankName, bankId, merchantTxnId, requestSignature, merchantAccessKey, returnUrl,
                                    amountValue, offerAmount, couponCode, selectedMobileNumber, portal_transaction_id);
                        }
                    } else { //PayU
                        // Request code 100 lets the starting activity match the PayU result in
                        // onActivityResult. The bundle key "selected_mobile_number" is forwarded
                        // under "selected_mobile_no".
                        Intent intent = new Intent(activity, PaymentsActivity.class);
                        intent.putExtra("payuConfig", payuConfig);
                        intent.putExtra("SCREEN_TYPE", bundle.getString("SCREEN_TYPE"));
                        intent.putExtra("TRANS_Id", bundle.getString("TRANS_Id"));
                        intent.putExtra("PAYMENT_AMOUNT", bundle.getString("PAYMENT_AMOUNT"));
                        intent.putExtra("msidn", bundle.getString("msidn"));
                        intent.putExtra("selected_mobile_no", bundle.getString("selected_mobile_number"));
                        intent.putExtra("transaction_id", bundle.getString("transaction_id"));
                        intent.putExtra("portal_transaction_id", bundle.getString("portal_transaction_id"));
                        activity.startActivityForResult(intent, 100);
                    }
                }
            } else {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception here, including a ClassCastException from the activity casts, is only
            // printed, and the user sees no feedback.
            e.printStackTrace();
        }
    }

    /**
     * Builds a payment bill as JSON and starts a netbanking charge for bankName and bankId. The
     * result arrives asynchronously in the ResponseCallback below.
     */
    public void callFinal_CC_AND_DC_CitrusPayment(
            final Activity activity, String bankName, String bankId, String merchantTxnId,
            String requestSignature, String merchantAccessKey, String returnUrl,
            String amountValue, String offerAmount, String couponCode,
            final String selectedMobileNumber, final String portal_transaction_id) {
        try {
            CitrusClient citrusClient = CitrusClient.getInstance(activity);
            NetbankingOption paymentOption = new NetbankingOption(bankName, bankId);
            JSONObject paymentObject = new JSONObject();
            paymentObject.put("merchantTxnId", merchantTxnId);
            paymentObject.put("requestSignature", requestSignature);
            paymentObject.put("merchantAccessKey", merchantAccessKey);
            paymentObject.put("returnUrl", returnUrl);
            // The same returnUrl is sent as both returnUrl and notifyUrl.
            paymentObject.put("notifyUrl", returnUrl);
            JSONObject amountObj = new JSONObject();
            amountObj.put("value", amountValue);
            amountObj.put("currency", "INR");
            // The amount is a nested object that keeps amountValue as a string, with the currency
            // fixed to INR. For example, "199" becomes {"value":"199","currency":"INR"}.
            paymentObject.putOpt("amount", amountObj);
            JSONObject customParameters = new JSONObject();
            customParameters.put("platform", "mobile");
            customParameters.put("CouponCode", couponCode);
            customParameters.put("itemized", "false");
            // couponCode and offerAmount travel as custom parameters on the bill. They are not
            // applied to the amount here.
            customParameters.put("Discount", offerAmount);
            paymentObject.put("customParameters", customParameters);
            // The bill is serialized and then parsed back through PaymentBill.fromJSON when the
            // payment is built. A JSON error anywhere above lands in the catch at the end.
            String paymentBill = paymentObject.toString();
            //Create the Payment object
            PaymentType.PGPayment pgPayment = new PaymentType.PGPayment(PaymentBill.fromJSON(paymentBill),
                    paymentOption, new CitrusUser(selectedMobileNumber + "@mobile.example", selectedMobileNumber));

            //Set Auto OTP Reading Capability
            citrusClient.enableAutoOtpReading(true);
            // simpliPay returns before the charge completes. The success or error callback later
            // drives the UI.
            citrusClient.simpliPay(pgPayment, new ResponseCallback<TransactionResponse>() {
                @Override
                public void success(TransactionResponse transactionResponse) {
                    //Success
                    SharedPreferences userPREFS = activity.getSharedPreferences("user", 0);
                    // On success the confirmation layout is shown before the transaction details
                    // are fetched.
                    confirmationLayout.setVisibility(View.VISIBLE);
                    HashMap<String, String> commonParam = APIUtils.getCommonParam(userPREFS);
                    // The common parameters come from the "user" preferences. When they hold no
                    // msidn, the selected number stands in, so the details request always carries
                    // one.
                    if (commonParam.get("msidn") == null) {
                        commonParam.put("msidn", selectedMobileNumber);
                    }
                    commonParam.put("selected_mobile_no", selectedMobileNumber);
                    commonParam.put("portal_transaction_id", portal_transaction_id);
                    // The portal transaction id from the status update links this fetch to the
                    // same transaction.
                    Util.fetchTransactionDetails(activity, commonParam);
                }

                @Override
                public void error(CitrusError citrusError) {
                    //Error
                    Intent paymentFailure = new Intent(activity, PaymentFailureActivity.class);
                    // On error the failure screen is opened and the current activity is finished,
                    // so Back does not return to the payment form.
                    activity.startActivity(paymentFailure);
                    activity.finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
