/*
 * Lets the user pick a way to pay a recharge or itemised bill, then carries that payment through
 * to its end. onCreate copies the transaction fields from the extras into fields. onClick sends a
 * chosen way to the prepaid screen, to the wallet-linking dialogs, or to loadPaymentInfo, whose
 * InfoTask fetches payment details and may first create the transaction and dispatch the tap
 * again. startWay builds the chosen screen's extras and starts it for result. onActivityResult or
 * PayTMUpdate then ends a completed attempt with checkTransactionStatus. Server answers overwrite
 * the ids and gateway fields, and the wallet's link state lives in the "user" preferences.
 */
package com.talrimex.india.screens.Payment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.payu.india.Model.PaymentDetails;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Model.StoredCard;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.constant.GlobalVariables;
import com.talrimex.india.screens.Payment.utils.TaskUpdatePaymentTransactionStatusInfo;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.JsonTaskBase;
import com.talrimex.india.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Payment options (key PYMT) for a recharge checked by TaskVerifyRechargeAmount, or for an
 * itemised bill (screen_type "MyAccItemised"). It shows the ways the extras allow (cards, net
 * banking, saved cards and the linked wallet when allowBank is not "no", the prepaid balance when
 * allowed_prepaid is "yes"), gets the transaction's payment details from the server and starts the
 * screen of the chosen way for result. A way that went to the gateway ends with the transaction
 * status check (success or failure screen); a way left with back keeps this screen.
 */
public class PaymentOptionsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for every payment screen started here; onActivityResult ignores results with
     * any other code.
     */
    private static final int REQUEST_PAYMENT = 200;
    /**
     * Base of every request path in this screen; each task appends an endpoint and runs with the
     * argument 2 and a parameter map.
     */
    private static final String API = "https://www.operator.example/apiv7/";

    /**
     * Read from the extras in onCreate. transactionId, portalTransactionId, gatewayType,
     * showLowBalPopup and popMessage are later replaced by InfoTask answers, so the status check
     * and the wallet payment use the newest values.
     */
    private String amount, planId, validity, benefit, moneyType, transactionId, portalTransactionId,
            gatewayType, selectedMobileNumber, circleId, screenType, emailId, showLowBalPopup, popMessage;
    /**
     * True only for screen_type "MyAccItemised", in any case; it switches the amount extra, the
     * details endpoint and the status check.
     */
    private boolean itemised;
    private TextView walletView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_options);
        APIUtils.registerActivityEvent(this, "Payment Options");
        try {
            Toolbar toolbar = APIUtils.setPageTitle(this, Application.getString("payment_options", R.string.payment_options));
            setSupportActionBar(toolbar);
            // The toolbar's first child acts as the up button and behaves like the back key.
            toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            Intent intent = getIntent();
            screenType = intent.getStringExtra("screen_type");
            itemised = "MyAccItemised".equalsIgnoreCase(screenType);
            // Any other or missing screen_type is treated as a recharge, so the screenType passed
            // on is "Recharge".
            if (!itemised) {
                screenType = "Recharge";
            }
            amount = intent.getStringExtra(itemised ? "recharge_amount" : "amount");
            planId = intent.getStringExtra("planid");
            validity = intent.getStringExtra("validity");
            benefit = intent.getStringExtra("benefit");
            moneyType = intent.getStringExtra("money_type");
            transactionId = intent.getStringExtra("transaction_id");
            portalTransactionId = intent.getStringExtra("portal_transaction_id");
            gatewayType = intent.getStringExtra("gateway_type");
            selectedMobileNumber = intent.getStringExtra("selected_mobile_no");
            circleId = intent.getStringExtra("circleId");
            emailId = intent.getStringExtra("email_id");
            showLowBalPopup = intent.getStringExtra("show_low_bal_popup");
            popMessage = intent.getStringExtra("pop_message");

            ((TextView) findViewById(R.id.txtPaymentAmount)).setText("\u20B9 " + (amount == null ? "" : amount));
            // A missing extra counts as allowed, since equalsIgnoreCase on null is false; only an
            // explicit "no" in either extra hides the five bank ways.
            boolean bank = !"no".equalsIgnoreCase(intent.getStringExtra("allowBank"))
                    && !"no".equalsIgnoreCase(intent.getStringExtra("allowBankwithTr"));
            int[] bankWays = {R.id.payCreditCard, R.id.payDebitCard, R.id.payNetBanking, R.id.paySavedCards, R.id.payWallet};
            for (int way : bankWays) {
                findViewById(way).setVisibility(bank ? View.VISIBLE : View.GONE);
                // Listeners are set even on hidden ways; onClick tells the ways apart by id.
                findViewById(way).setOnClickListener(this);
            }
            View prepaid = findViewById(R.id.payPrepaid);
            // Unlike the bank ways, prepaid needs an explicit "yes"; a null extra hides it.
            prepaid.setVisibility("yes".equalsIgnoreCase(intent.getStringExtra("allowed_prepaid")) ? View.VISIBLE : View.GONE);
            prepaid.setOnClickListener(this);
            walletView = (TextView) findViewById(R.id.payWallet);
            // Labels the wallet row from the stored token and balance, so it reads as a link
            // prompt until a wallet is linked.
            showWallet();
            // a promo code copied on the promo codes screen goes with the payment (with the offer the
            // payment details give for it), and the success screen shows it
            SharedPreferences user = getSharedPreferences("user", Context.MODE_PRIVATE);
            // Overwrites coupon_code on every entry, so with no copied code it becomes "" and an
            // older code is not carried into this payment.
            user.edit().putString("coupon_code", user.getString("copypromocode", "")).apply();
            if (user.getString("copypromocode", "").length() > 0) {
                // The shared global flag is set to 3 only when a copied code exists.
                GlobalVariables.telenorscreen = 3;
            }
        } catch (Exception e) {
            // Any failure skips the rest of the setup; the screen keeps whatever was set before
            // it.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int way = v.getId();
        // An empty stored token means no linked wallet, so the tap starts the linking dialogs
        // instead of a payment; a linked wallet falls through to loadPaymentInfo.
        if (way == R.id.payWallet && APIUtils.getPayTMLinkedOrNot("access_token", this).length() == 0) {
            Util.showPaytmNumberDialog(this, selectedMobileNumber);
        } else if (way == R.id.payPrepaid && !itemised && portalTransactionId != null && portalTransactionId.length() > 0) {
            Intent intent = new Intent(this, RechargePrepaidFragment.class);
            intent.putExtra("SCREEN_TYPE", screenType);
            intent.putExtra("plan_amount", amount);
            intent.putExtra("plan_id", planId);
            intent.putExtra("plan_benefit", benefit);
            intent.putExtra("money_type", moneyType);
            intent.putExtra("validity", validity);
            intent.putExtra("allowed_prepaid", getIntent().getStringExtra("allowed_prepaid"));
            intent.putExtra("transaction_id", transactionId);
            intent.putExtra("portal_transaction_id", portalTransactionId);
            intent.putExtra("selected_mobile_number", selectedMobileNumber);
            intent.putExtra("show_popup", showLowBalPopup);
            intent.putExtra("pop_message", popMessage);
            startActivityForResult(intent, REQUEST_PAYMENT);
        } else {
            // Credit, debit, net banking, saved cards, a linked wallet and the remaining prepaid
            // cases all go through the server details.
            loadPaymentInfo(way);
        }
    }

    /** the "user" session parameters with the number paid for */
    private HashMap<String, String> numberParams() {
        HashMap<String, String> params = APIUtils.getCommonParam(getSharedPreferences("user", Context.MODE_PRIVATE));
        // The session msidn is kept when present and the selected number only fills it when
        // absent, while selected_mobile_no always carries the number paid for.
        if (params.get("msidn") == null) {
            params.put("msidn", selectedMobileNumber);
        }
        params.put("selected_mobile_no", selectedMobileNumber);
        return params;
    }

    /**
     * Gets the payment details of the transaction for the chosen way, then starts it: an itemised
     * bill's from getitemisedprepaidinfo (which makes its transaction), a recharge's from its
     * transaction detail; a plan picked in the plan chooser first gets its transaction (for that
     * plan), then goes on as if the way were chosen with it.
     */
    private void loadPaymentInfo(final int way) {
        HashMap<String, String> params = numberParams();
        if (itemised) {
            params.put("recharge_amount", amount);
            params.put("email_id", emailId);
            // Tells the server whether the bill is paid from the prepaid balance or through a bank
            // way.
            params.put("payment_type", way == R.id.payPrepaid ? "prepaid" : "bank");
            // The ids are sent only once the extras or an earlier answer gave a portal transaction
            // id, so a repeat request reuses that transaction.
            if (portalTransactionId != null) {
                params.put("transaction_id", transactionId);
                params.put("portal_transaction_id", portalTransactionId);
            }
            new InfoTask(way, "prepaid_info").execute(API + "customeraccount/getitemisedprepaidinfo", 2, params);
        } else if (portalTransactionId == null || portalTransactionId.length() == 0) {
            params.put("recharge_amount", amount);
            params.put("circle_id", circleId);
            if (planId != null) {
                params.put("plan_id", planId);
            }
            new InfoTask(way, "transaction_info").execute(API + "rechargenumber/quickrechargedetailswithgentr", 2, params);
        } else {
            params.put("portal_transaction_id", portalTransactionId);
            // The coupon stored in onCreate goes with the detail request, and the answer's
            // offer_amount is kept for the payment screens.
            params.put("coupon_code", getSharedPreferences("user", Context.MODE_PRIVATE).getString("coupon_code", ""));
            new InfoTask(way, "transactionDetial").execute(API + "rechargenumber/quickgettransactiondetail", 2, params);
        }
    }

    /**
     * Each request gets its own task, which remembers the way tapped and the key in result that
     * holds the transaction's details.
     */
    class InfoTask extends JsonTaskBase {
        int way;
        String key;

        InfoTask(int way, String key) {
            this.way = way;
            this.key = key;
        }

        @Override
        protected void onPreExecute() {
            APIUtils.showDialog(PaymentOptionsActivity.this, Application.getString("plz_wait", R.string.plz_wait), Application.getString("loading", R.string.loading), false);
        }

        @Override
        protected void onTaskComplete(JSONObject response) {
            APIUtils.dismissDialog();
            try {
                JSONObject result = response.optJSONObject("result");
                // A false status or a missing result shows the server's message and leaves this
                // screen as it was.
                if (!"true".equalsIgnoreCase(response.optString("status")) || result == null) {
                    Toast.makeText(PaymentOptionsActivity.this, response.optString("message"), Toast.LENGTH_LONG).show();
                    return;
                }
                // getJSONObject throws when the key is absent; the catch below then drops the
                // answer with only a printed trace.
                JSONObject info = result.getJSONObject(key);
                // optString with a fallback keeps the current value when the answer lacks the
                // field.
                transactionId = info.optString("transaction_id", transactionId);
                portalTransactionId = info.optString("portal_transaction_id", portalTransactionId);
                // A gateway named at result level wins over the one in the details, which in turn
                // wins over the extra.
                gatewayType = result.optString("gateway_type", info.optString("gateway_type", gatewayType));
                if (key.equals("transaction_info")) {
                    showLowBalPopup = info.optString("show_low_bal_popup", showLowBalPopup);
                    popMessage = info.optString("message", popMessage);
                    if (portalTransactionId != null && portalTransactionId.length() > 0) {
                        // Dispatching the same view again now takes the existing-transaction
                        // branch: the direct prepaid screen, or the third request in
                        // loadPaymentInfo. A credit-card tap with no transaction thus makes two
                        // requests and then starts the card screen. If the answer still has no
                        // portal id, nothing more happens.
                        onClick(findViewById(way));
                    }
                } else {
                    // the server's offer for the promo code; the payment screens send the code with it
                    getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("offer_amount", info.optString("offer_amount")).apply();
                    startWay(way, info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Starts the screen of the way with the extras it reads: the PayU parcelables or the other gateway's bill fields. */
    private void startWay(int way, JSONObject info) throws Exception {
        // The wallet needs no screen; it pays directly once the details have set the ids.
        if (way == R.id.payWallet) {
            payByWallet();
            return;
        }
        Intent intent;
        if (way == R.id.payPrepaid) {
            intent = new Intent(this, RechargePrepaidFragment.class);
            intent.putExtra("screen_type", screenType);
            intent.putExtra("plan_amount", amount);
            // The answer's otp goes under "secrete_otp", and its otp_text under "otp".
            intent.putExtra("secrete_otp", info.optString("otp"));
            intent.putExtra("otp", info.optString("otp_text"));
            intent.putExtra("email_id", emailId);
        } else {
            // Only a saved-cards tap reaches the last choice, since the wallet and prepaid ways
            // were handled above.
            Class screen = way == R.id.payCreditCard ? PayCreditCardActivity.class : way == R.id.payDebitCard ? PayDebitCardActivity.class
                    : way == R.id.payNetBanking ? PayNetBankingActivity.class : SavedCardsActivity.class;
            intent = new Intent(this, screen);
            intent.putExtra("SELECTED_GATEWAY", gatewayType);
            intent.putExtra("PAYMENT_AMOUNT", amount);
            intent.putExtra("selected_mobile_no", selectedMobileNumber);
            // A missing payment_params throws; InfoTask's catch then stops it, so no screen
            // starts.
            JSONObject pay = info.getJSONObject("payment_params");
            // Only a "payu" gateway, in any case, gets the PayU SDK objects; any other value, null
            // included, gets the other gateway's fields.
            if ("payu".equalsIgnoreCase(gatewayType)) {
                PaymentParams paymentParams = new PaymentParams();
                paymentParams.setKey(pay.optString("key"));
                paymentParams.setTxnId(pay.optString("txnid"));
                paymentParams.setAmount(pay.optString("amount"));
                paymentParams.setProductInfo(pay.optString("productinfo"));
                paymentParams.setFirstName(pay.optString("firstname"));
                paymentParams.setEmail(pay.optString("email"));
                paymentParams.setSurl(pay.optString("surl"));
                paymentParams.setFurl(pay.optString("furl"));
                PayuHashes hashes = new PayuHashes();
                // Only the payment hash comes from the server; the other PayuHashes fields stay
                // unset.
                hashes.setPaymentHash(pay.optString("hash"));
                intent.putExtra("payment_params", paymentParams);
                intent.putExtra("payu_hashes", hashes);
                intent.putExtra("payuConfig", new PayuConfig());
                intent.putParcelableArrayListExtra("netbanking", banks(pay.optJSONArray("netbanking")));
                intent.putParcelableArrayListExtra("debitcard", banks(pay.optJSONArray("debitcard")));
                ArrayList<StoredCard> cards = new ArrayList<StoredCard>();
                JSONArray stored = pay.optJSONArray("store_card");
                // A missing store_card array still sends an extra, as an empty list.
                for (int i = 0; stored != null && i < stored.length(); i++) {
                    JSONObject c = stored.getJSONObject(i);
                    cards.add(new StoredCard(c.optString("card_token"), c.optString("card_name"), c.optString("card_brand"),
                            c.optString("card_no"), c.optString("name_on_card"), c.optString("expiry_month"),
                            c.optString("expiry_year"), c.optInt("one_click_checkout")));
                }
                intent.putParcelableArrayListExtra("store_card", cards);
                HashMap<String, String> tokens = new HashMap<String, String>();
                JSONObject oneClick = pay.optJSONObject("one_click_card_tokens");
                // The iterator is null when the object is missing, which ends the loop at once and
                // sends an empty map.
                for (Iterator<String> i = oneClick == null ? null : oneClick.keys(); i != null && i.hasNext(); ) {
                    String token = i.next();
                    tokens.put(token, oneClick.getString(token));
                }
                intent.putExtra("one_click_card_tokens", tokens);
                intent.putExtra("store_one_click_hash", pay.optInt("store_one_click_hash"));
            } else {
                // the SDK's client is set up (init2) before any of its screens uses it
                Application.citrusClient(this);
                intent.putExtra("merchantTxnId", pay.optString("merchantTxnId"));
                intent.putExtra("amount", pay.optString("amount"));
                // The same amount string is sent under two keys.
                intent.putExtra("amountValue", pay.optString("amount"));
                intent.putExtra("requestSignature", pay.optString("requestSignature"));
                intent.putExtra("merchantAccessKey", pay.optString("merchantAccessKey"));
                intent.putExtra("returnUrl", pay.optString("returnUrl"));
                intent.putExtra("customParametersJSON", pay.optString("customParameters"));
            }
        }
        // Shared by the prepaid and gateway screens. They carry the ids from the latest answer, so
        // the status check that follows uses this same transaction.
        intent.putExtra("SCREEN_TYPE", screenType);
        intent.putExtra("transaction_id", transactionId);
        intent.putExtra("portal_transaction_id", portalTransactionId);
        intent.putExtra("selected_mobile_number", selectedMobileNumber);
        startActivityForResult(intent, REQUEST_PAYMENT);
    }

    /**
     * Maps each entry, in order, to a PaymentDetails of bank_name and bank_code; a null array
     * gives an empty list.
     */
    private ArrayList<PaymentDetails> banks(JSONArray list) {
        ArrayList<PaymentDetails> banks = new ArrayList<PaymentDetails>();
        for (int i = 0; list != null && i < list.length(); i++) {
            banks.add(new PaymentDetails(list.optJSONObject(i).optString("bank_name"), list.optJSONObject(i).optString("bank_code")));
        }
        return banks;
    }

    /**
     * A way that reached the gateway (any result but a plain back) ends with the status of the
     * transaction: the success or failure screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent, such as from a screen closed without setting one, is also ignored.
        // Only returned data whose "BACK" extra is not "BACK" leads to the status check.
        if (requestCode == REQUEST_PAYMENT && data != null && !"BACK".equals(data.getStringExtra("BACK"))) {
            checkTransactionStatus();
        }
    }

    private void checkTransactionStatus() {
        // Uses the latest portal id, which after a fetched transaction or a wallet payment is the
        // server's rather than the extra's.
        HashMap<String, String> params = numberParams();
        params.put("portal_transaction_id", portalTransactionId);
        if (itemised) {
            // Itemised bills use their own status task with the transaction fields, while
            // recharges use the shared details fetch.
            new Util.ItimisedPaymentStatuss(this, selectedMobileNumber, portalTransactionId, transactionId, amount)
                    .execute(API + "customeraccount/getitemisedtransactiondetail", 2, params);
        } else {
            Util.fetchTransactionDetails(this, params);
        }
    }

    // ---------------------------------------------------------------- wallet (Util's PayTM dialogs)

    private void showWallet() {
        // The balance is whatever the last link or wallet payment stored, and is empty before
        // either.
        String balance = getSharedPreferences("user", Context.MODE_PRIVATE).getString("paytm_balance", "");
        walletView.setText(APIUtils.getPayTMLinkedOrNot("access_token", this).length() == 0
                ? Application.getString("link_paytm_wallet", R.string.link_paytm_wallet)
                : Application.getString("pay_by_wallet", R.string.pay_by_wallet) + " (\u20B9 " + balance + ")");
    }

    /** Sends the wallet's OTP to the number (number dialog's send). */
    public void PYTM(String number) {
        sendWalletOtp(number);
    }

    /** Sends the wallet's OTP again (OTP dialog's resend). */
    public void REPYTM(String number) {
        sendWalletOtp(number);
    }

    /**
     * Both send and resend make the same request. A true status opens the OTP dialog with the
     * result's secret_key, which validateOtp must send back with the typed code.
     */
    private void sendWalletOtp(final String number) {
        HashMap<String, String> params = numberParams();
        params.put("paytm_number", number);
        new JsonTaskBase() {
            @Override
            protected void onPreExecute() {
                APIUtils.showDialog(PaymentOptionsActivity.this, Application.getString("plz_wait", R.string.plz_wait), "", false);
            }

            @Override
            protected void onTaskComplete(JSONObject response) {
                APIUtils.dismissDialog();
                if ("true".equalsIgnoreCase(response.optString("status"))) {
                    Util.showPaytmOtpDialog(PaymentOptionsActivity.this, response.optJSONObject("result").optString("secret_key"), number);
                } else {
                    // The error dialog is tagged "NumberValidation", marking the failure as coming
                    // from the number step.
                    Util.showPaytmErrorDialog(PaymentOptionsActivity.this, response.optString("message"), "NumberValidation");
                }
            }
        }.execute(API + "paytm/sendotp", 2, params);
    }

    /** Checks the OTP typed in the OTP dialog; a right one links the wallet (linked dialog). */
    public void validateOtp(String otp, String secretKey, final String number, final Dialog dialog) {
        HashMap<String, String> params = numberParams();
        params.put("paytm_number", number);
        params.put("otp", otp);
        params.put("secret_key", secretKey);
        // No waiting dialog is shown here; the OTP dialog stays open until a true status with a
        // result closes it.
        new JsonTaskBase() {
            @Override
            protected void onTaskComplete(JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                if ("true".equalsIgnoreCase(response.optString("status")) && result != null) {
                    dialog.dismiss();
                    Util.showPaytmLinkedDialog(PaymentOptionsActivity.this, result.optString("balance"),
                            result.optString("response_code"), result.optString("access_token"), number);
                } else {
                    Util.showToast(PaymentOptionsActivity.this, response.optString("message"));
                }
            }
        }.execute(API + "paytm/validateotp", 2, params);
    }

    /** Keeps the linked wallet (its token, number and balance) for the session and shows its balance. */
    public void setPayTMBalance(String balance, String responseCode, String accessToken, String number) {
        // Once these are stored, a wallet tap no longer opens the number dialog but pays.
        SharedPreferences.Editor editor = getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putString("access_token", accessToken);
        editor.putString("paytm_number", number);
        editor.putString("paytm_balance", balance);
        editor.apply();
        showWallet();
    }

    /** Pays the transaction from the linked wallet, then records the wallet's answer with the transaction. */
    private void payByWallet() {
        // The same map is reused for the status update, so that request also carries the number
        // and both transaction ids.
        final HashMap<String, String> params = numberParams();
        params.put("access_token", APIUtils.getPayTMLinkedOrNot("access_token", this));
        params.put("recharge_amount", amount);
        params.put("transaction_id", transactionId);
        params.put("portal_transaction_id", portalTransactionId);
        new JsonTaskBase() {
            @Override
            protected void onTaskComplete(JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                // A failed withdrawal or a missing result still updates the transaction, with an
                // empty balance.
                String balance = result == null ? "" : result.optString("balance");
                // The token is removed before the map goes to the status update.
                params.remove("access_token");
                params.put("pg_name", "PayTM");
                // The whole wallet answer is passed as text and comes back through PayTMUpdate.
                new TaskUpdatePaymentTransactionStatusInfo(PaymentOptionsActivity.this, "PayTM", response.toString(), balance, screenType)
                        .execute(API + "rechargenumber/quickupdatetransactionstatusinfo", 2, params);
            }
        }.execute(API + "paytm/withdraw", 2, params);
    }

    /** After the status update of a wallet payment: a paid one ends with the transaction status, a refused one shows the wallet's error. */
    public void PayTMUpdate(String status, String reponce, String balance, String screeType) {
        try {
            // The text parsed here is the withdrawal's raw JSON; a parse failure is printed and
            // nothing else happens.
            JSONObject walletAnswer = new JSONObject(reponce);
            // An empty balance, as after a failed withdrawal, keeps the stored one.
            if (balance != null && balance.length() > 0) {
                getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("paytm_balance", balance).apply();
                showWallet();
            }
            // The withdrawal answer's own status field decides between the status check and the
            // error dialog.
            if ("true".equalsIgnoreCase(walletAnswer.optString("status"))) {
                checkTransactionStatus();
            } else {
                // The error dialog is tagged "capturePayment", marking the failure as coming from
                // the wallet payment step.
                Util.showPaytmErrorDialog(this, walletAnswer.optString("message"), "capturePayment");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
