/*
 * Lets the user pick a bank for a net-banking payment and passes the choice to one of two
 * gateways, chosen by the SELECTED_GATEWAY extra. The value payu uses PayU parameters, hashes and
 * a bank list from the launching intent; any other value fetches bank options asynchronously from
 * the Citrus client. onCreate copies the extras into fields and wires three fixed bank rows plus
 * an other-bank popup. Every choice ends in payUsingNetBanking, which starts a transaction-status
 * task or, for the itemised account screen, pays directly. Results return to the caller through
 * onActivityResult or onBackPressed, both tagged with SCREEN_TYPE.
 */
package com.talrimex.india.screens.Payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.payment.NetbankingOption;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.CitrusError;
import com.payu.india.Model.PaymentDetails;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Model.PostData;
import com.payu.india.Payu.Payu;
import com.payu.india.PostParams.PaymentPostParams;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.screens.Payment.utils.TaskUpdatePaymentTransactionStatusInfo;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;
import com.talrimex.india.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the click listener for the three fixed bank rows. Launch extras are kept in fields so
 * the click handlers and gateway callbacks, which run later, can reuse them.
 */
public class PayNetBankingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Links the PaymentsActivity launch in payUsingNetBanking to the check in onActivityResult;
     * only results with this code are forwarded to the caller.
     */
    private static final int PAYU_REQUEST_CODE = 100;
    private Bundle bundle;
    private Context context;
    /**
     * merchantTxnId, requestSignature, merchantAccessKey and returnUrl are filled only on the
     * non-PayU path, where they feed the Citrus bill and the Citrus status task.
     */
    private String merchantAccessKey;
    private String transactionId;
    private LinearLayout stateBankNetBanking, hdfcBankNetBanking, iciciBankNetBanking;
    private TextView txtNetBankingRechargeAmount, txtBankLabel, netBankingError, lblNetBankingRedirection;
    private TextView lblSbi, lblIcici, lblHdfc;
    /**
     * Bank list taken from the launch extras on the PayU path; it stays null when that extra is
     * missing, and then the row and popup handlers do nothing.
     */
    private ArrayList<PaymentDetails> netBankingList;
    private Typeface normal;
    private String returnUrl;
    /**
     * amountValue holds the amount on the Citrus path and rechargeAmount holds it on the PayU
     * path; each is shown on screen and sent onward only by its own branch.
     */
    private String amountValue;
    private String rechargeAmount;
    /**
     * Compared against MyAccItemised to choose the itemised flow, and echoed back to the caller in
     * every result intent.
     */
    private String screenType;
    private ActionBar actionBar;
    private String requestSignature;
    private String couponCode, offerAmount;
    private String amount;
    private String merchantTxnId;
    private String customParametersJSON;
    private String selectedMobileNumber;
    private String bankcode;
    private String cardName = "";
    /**
     * Gateway name from the extras; payu in any letter case selects the PayU branch in every
     * method, and any other non-null value selects the Citrus branch.
     */
    private String gaytwayType = "";
    private String portalTransactionId;
    private TextView netBankingOtherBank;
    private ImageView pg_back;
    private TextView pg_header_text;

    // Payu Code

    private PaymentParams mPaymentParams;
    /**
     * payUsingNetBanking stores the built PayU post data in this config with setData before
     * handing it to PaymentsActivity or the status task.
     */
    private PayuConfig payuConfig;
    private PayuHashes payuHashes; // This object has hash.
    /**
     * Filled asynchronously by the Citrus options callback and null until that succeeds, so bank
     * clicks made before then are ignored.
     */
    ArrayList<NetbankingOption> mNetbankingOptionsList;
    /**
     * Shown when a Citrus itemised payment succeeds, and handed to the Citrus status task on the
     * non-itemised path.
     */
    LinearLayout confirmationLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // full screen
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.activity_netbanking);
        // Recorded before the rest of setup, so the screen event is logged even if a later step
        // throws.
        APIUtils.registerActivityEvent(this, "Pay by Netbanking");
        try {
            Toolbar toolbar = APIUtils.setPageTitle(PayNetBankingActivity.this, Application.getString("netBanking", R.string.netBanking));
            setSupportActionBar(toolbar);
            // The toolbar's first child is routed to onBackPressed, so tapping it returns the same
            // cancellation result as the system back key.
            toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            context = this;
            // Loaded once here and applied to all the labels at the end of setup.
            normal = Typeface.createFromAsset(context.getAssets(), "fonts/TelenorFont/Telenor_1.otf");
            bundle = getIntent().getExtras();
            txtNetBankingRechargeAmount = (TextView) findViewById(R.id.txtNetBankingRechargeAmount);
            netBankingOtherBank = (TextView) findViewById(R.id.netBankingOtherBank);
            confirmationLayout = (LinearLayout) findViewById(R.id.confirmationLayout);
            gaytwayType = bundle.getString("gateway");
            gaytwayType = bundle.getString("SELECTED_GATEWAY");
            // A null gateway extra throws here, and the outer catch then ends setup before the
            // rows are wired.
            if (gaytwayType.equalsIgnoreCase("payu")) {
                rechargeAmount = bundle.getString("PAYMENT_AMOUNT");
                screenType = bundle.getString("SCREEN_TYPE");
                transactionId = bundle.getString("transaction_id");
                portalTransactionId = bundle.getString("portal_transaction_id");
                selectedMobileNumber = bundle.getString("selected_mobile_no");
                mPaymentParams = bundle.getParcelable("payment_params");
                payuHashes = bundle.getParcelable("payu_hashes");
                payuConfig = bundle.getParcelable("payuConfig");
                // Falls back to an empty config so that payUsingNetBanking can still call setData
                // on it when the extra is absent.
                payuConfig = payuConfig != null ? payuConfig : new PayuConfig();
                // The label text is rebuilt from its current layout text and the passed amount.
                txtNetBankingRechargeAmount.setText(Utility.changeRechargeAmount(
                        txtNetBankingRechargeAmount.getText().toString(), rechargeAmount));
                // get netBanking list
                if (bundle != null && bundle.getParcelableArrayList("netbanking") != null) {
                    netBankingList = new ArrayList<PaymentDetails>();
                    netBankingList = bundle.getParcelableArrayList("netbanking");
                } else {
                    Toast.makeText(this, Application.getString("netbanking_data_text", R.string.netbanking_data_text),
                            Toast.LENGTH_LONG).show();
                }
                netBankingOtherBank.setText(Application.getString("selectOtherBank", R.string.selectOtherBank));
                netBankingOtherBank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup appears only when the list holds at least two banks. Each
                        // item's id is its list index, which the item handler uses to read the
                        // bank back.
                        if (netBankingList != null && netBankingList.size() > 1) {
                            PopupMenu popupMenu = new PopupMenu(context, v);
                            for (int i = 0; i < netBankingList.size(); i++) {
                                popupMenu.getMenu().add(0, i, 0, netBankingList.get(i).getBankName());
                            }
                            popupMenu.show();
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // The PayU path passes the bank code from the chosen
                                    // PaymentDetails entry.
                                    payUsingNetBanking(netBankingList.get(item.getItemId()).getBankName(),
                                            netBankingList.get(item.getItemId()).getBankCode());
                                    return true;
                                }
                            });
                        }
                    }
                });
            } else {
                try {
                    merchantTxnId = bundle.getString("merchantTxnId");
                    amount = bundle.getString("amount");
                    requestSignature = bundle.getString("requestSignature");
                    merchantAccessKey = bundle.getString("merchantAccessKey");
                    returnUrl = bundle.getString("returnUrl");
                    amountValue = bundle.getString("amountValue");
                    screenType = bundle.getString("SCREEN_TYPE");
                    selectedMobileNumber = bundle.getString("selected_mobile_no");
                    portalTransactionId = bundle.getString("portal_transaction_id");
                    transactionId = bundle.getString("transaction_id");
                    customParametersJSON = bundle.getString("customParametersJSON");
                    txtNetBankingRechargeAmount.setText(Utility.changeRechargeAmount(
                            txtNetBankingRechargeAmount.getText().toString(), amountValue));

                    // Bank options arrive asynchronously. Until success runs, the other-bank link
                    // has no listener and the row handlers find a null list.
                    CitrusClient citrusClient = CitrusClient.getInstance(this);
                    citrusClient.getMerchantPaymentOptions(new ResponseCallback<MerchantPaymentOption>() {
                        @Override
                        public void success(MerchantPaymentOption option) {
                            mNetbankingOptionsList = option.getNetbankingOptionList();
                            if (mNetbankingOptionsList != null) {
                                netBankingOtherBank.setText(Application.getString("selectOtherBank", R.string.selectOtherBank));
                                netBankingOtherBank.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mNetbankingOptionsList != null && mNetbankingOptionsList.size() > 1) {
                                            PopupMenu popupMenu = new PopupMenu(context, v);
                                            for (int i = 0; i < mNetbankingOptionsList.size(); i++) {
                                                popupMenu.getMenu().add(0, i, 0, mNetbankingOptionsList.get(i).getBankName());
                                            }
                                            popupMenu.show();
                                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                @Override
                                                public boolean onMenuItemClick(MenuItem item) {
                                                    // The Citrus path passes the bank's CID where the
                                                    // PayU path passes its bank code; payUsingNetBanking
                                                    // receives either one as bankcode.
                                                    payUsingNetBanking(mNetbankingOptionsList.get(item.getItemId()).getBankName(),
                                                            mNetbankingOptionsList.get(item.getItemId()).getBankCID());
                                                    return true;
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(PayNetBankingActivity.this, Application.getString("netbanking_data_text",
                                        R.string.netbanking_data_text), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void error(CitrusError error) {
                            // On failure the list stays null and the other-bank link keeps no
                            // listener, so the user is told the bank list is unavailable.
                            Log.d("List", "tttt");
                            Toast.makeText(PayNetBankingActivity.this, Application.getString("netbanking_data_text",
                                    R.string.netbanking_data_text), Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Coupon values default to empty strings, so when none is stored the blank checks in
            // payUsingNetBanking leave the coupon parameters out.
            SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
            couponCode = user.getString("coupon_code", "");
            offerAmount = user.getString("offer_amount", "");

            txtBankLabel = (TextView) findViewById(R.id.txtBankLabel);
            txtBankLabel.setText(Application.getString("select_bank", R.string.select_bank));

            TextView netBankingPayableAmount = (TextView) findViewById(R.id.txtNetBankingPayableAmount);
            netBankingPayableAmount.setText(Application.getString("total_payable_amt", R.string.total_payable_amt));


            stateBankNetBanking = (LinearLayout) findViewById(R.id.stateBankNetBanking);

            hdfcBankNetBanking = (LinearLayout) findViewById(R.id.hdfcBankNetBanking);
            iciciBankNetBanking = (LinearLayout) findViewById(R.id.iciciBankNetBanking);
            netBankingError = (TextView) findViewById(R.id.netBankingError);
            // Stays hidden until a PayU post-parameter build in payUsingNetBanking returns a
            // non-zero code.
            netBankingError.setVisibility(View.GONE);

            lblSbi = (TextView) findViewById(R.id.lblSbi);
            lblSbi.setText(Application.getString("sbi", R.string.sbi));

            lblIcici = (TextView) findViewById(R.id.lblIcici);
            lblIcici.setText(Application.getString("icici", R.string.icici));

            lblHdfc = (TextView) findViewById(R.id.lblHdfc);
            lblHdfc.setText(Application.getString("hdfc", R.string.hdfc));

            lblNetBankingRedirection = (TextView) findViewById(R.id.lblNetBankingRedirection);
            lblNetBankingRedirection.setText(Application.getString("payment_gateway_redirection", R.string.payment_gateway_redirection));

            txtNetBankingRechargeAmount.setTypeface(normal);
            txtBankLabel.setTypeface(normal);
            lblSbi.setTypeface(normal);
            lblIcici.setTypeface(normal);
            lblHdfc.setTypeface(normal);
            netBankingOtherBank.setTypeface(normal);
            netBankingError.setTypeface(normal);
            lblNetBankingRedirection.setTypeface(normal);

            // All three rows are routed to onClick, which looks up the matching entry by name in
            // the active gateway's list.
            stateBankNetBanking.setOnClickListener(this);
            hdfcBankNetBanking.setOnClickListener(this);
            iciciBankNetBanking.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onResume both report a resume to AppsFlyer, so a fresh start reports it
        // twice before the first pause.
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(this);
    }
    /**
     * Starts payment for one chosen bank; bankcode is a PayU bank code or a Citrus bank CID,
     * depending on gaytwayType. Both gateways split on screenType. MyAccItemised pays directly,
     * through PaymentsActivity or callFinalCitrusItemizedPayment. Other screens start a
     * status-update task with the common user parameters plus transaction ids, gateway name,
     * mobile number and optional coupon. Any exception is printed, and the call returns without
     * feedback to the user.
     */
    public void payUsingNetBanking(String bankName, String bankcode) {
        try {
            SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);

            if (gaytwayType.equalsIgnoreCase("payu")) {
                PostData postData = new PostData();

                // The hash and bank code must be set on mPaymentParams before PaymentPostParams
                // reads it. NB requests the net-banking form of the post parameters.
                mPaymentParams.setHash(payuHashes.getPaymentHash());
                mPaymentParams.setBankCode(bankcode);
                Payu.setInstance(this);
                postData = new PaymentPostParams(mPaymentParams, "NB").getPaymentPostParams();

                // trim plus equalsIgnoreCase also accept values such as a padded or lower-case
                // myaccitemised. This path hands the config to PaymentsActivity, and its result
                // comes back in onActivityResult.
                if (screenType != null && screenType.trim().equalsIgnoreCase("MyAccItemised")) {
                    HashMap<String, String> currentNumberParams = APIUtils.getCommonParam(user);
                    Intent intent = new Intent(this, PaymentsActivity.class);
                    intent.putExtra("payuConfig", payuConfig);
                    payuConfig.setData(postData.getResult());
                    intent.putExtra("SCREEN_TYPE", screenType);
                    intent.putExtra("TRANS_Id", transactionId);
                    intent.putExtra("PAYMENT_AMOUNT", rechargeAmount);
                    // msidn is added only when the stored user parameters lack it, falling back to
                    // the selected mobile number.
                    if (currentNumberParams.get("msidn") == null)
                        intent.putExtra("msidn", selectedMobileNumber);
                    intent.putExtra("selected_mobile_no", selectedMobileNumber);
                    intent.putExtra("transaction_id", transactionId);
                    intent.putExtra("portal_transaction_id", portalTransactionId);
                    startActivityForResult(intent, PAYU_REQUEST_CODE);

                } else {
                    // A getCode of 0 means the post parameters were built. Any other code shows an
                    // error naming the bank and starts nothing.
                    if (postData.getCode() == 0) {
                        netBankingError.setVisibility(View.GONE);
                        payuConfig.setData(postData.getResult());
                        HashMap<String, String> params = APIUtils.getCommonParam(user);
                        params.put("selected_mobile_no", selectedMobileNumber);
                        params.put("transaction_id", transactionId);
                        params.put("portal_transaction_id", portalTransactionId);
                        params.put("pg_name", "PayU");
                        params.remove("payment_type");

                        Bundle bundlePayU = new Bundle();
                        bundlePayU.putString("SCREEN_TYPE", screenType);
                        bundlePayU.putString("TRANS_Id", transactionId);
                        bundlePayU.putString("PAYMENT_AMOUNT", rechargeAmount);
                        // The bundle key is selected_mobile_number while the params key is
                        // selected_mobile_no, so anything reading either one must use that exact
                        // key.
                        bundlePayU.putString("selected_mobile_number", selectedMobileNumber);
                        if (params.get("msidn") == null) {
                            params.put("msidn", selectedMobileNumber);
                            bundlePayU.putString("msidn", selectedMobileNumber);
                        }
                        bundlePayU.putString("portal_transaction_id", portalTransactionId);


                        // Coupon fields are sent only when both the code and the offer are
                        // non-blank. For example, a stored code with an empty offer sends neither.
                        if (couponCode != null && couponCode.trim().length() > 0 && offerAmount != null && offerAmount.trim().length() > 0) {
                            params.put("coupon_code", couponCode);
                            params.put("offer_amount", offerAmount);
                        }
                        // Analytics failures are caught here so they cannot stop the status update
                        // that follows.
                        try {
                            Util.trackProductEvent(this, "NetBanking Screen", "Click on Bank List : " + rechargeAmount, "Pay Now");
                            Util.logBeginCheckout(this, rechargeAmount, "Pay Now");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The task receives the bundle and the config, which now holds the PayU
                        // post data, along with the params map.
                        new TaskUpdatePaymentTransactionStatusInfo(this, bundlePayU,payuConfig, "").execute("https://www.portal.example/apiv7/rechargenumber/quickupdatetransactionstatusinfo", 2, params);
                    } else {
                        netBankingError.setVisibility(View.VISIBLE);
                        // replace swaps every case-sensitive occurrence of Bank in the template.
                        // For example, a template reading Bank is not reachable with bankName X
                        // becomes X is not reachable.
                        String errorMsg = Application.getString("netBankingErrorMessage", R.string.netBankingErrorMessage).
                                replace("Bank", bankName);
                        netBankingError.setText(errorMsg);
                    }
                }
            } else {
                // Citrus itemised payments go straight to the Citrus client; the itemised status
                // query runs only after the payment callback succeeds.
                if (screenType != null && screenType.trim().equalsIgnoreCase("MyAccItemised")) {
                    callFinalCitrusItemizedPayment(this, bankName, bankcode, merchantTxnId, requestSignature, merchantAccessKey, returnUrl, amountValue, offerAmount, couponCode, selectedMobileNumber);
                } else {
                    netBankingError.setVisibility(View.GONE);
                    HashMap<String, String> params = APIUtils.getCommonParam(user);
                    params.put("selected_mobile_no", selectedMobileNumber);
                    params.put("transaction_id", transactionId);
                    params.put("portal_transaction_id", portalTransactionId);
                    params.put("pg_name", "Citrus");
                    params.remove("payment_type");

                    Bundle bundlePayU = new Bundle();
                    bundlePayU.putString("SCREEN_TYPE", screenType);
                    bundlePayU.putString("TRANS_Id", transactionId);
                    // This branch reports amountValue where the PayU branch reports
                    // rechargeAmount, because each gateway's amount arrives under a different
                    // extra.
                    bundlePayU.putString("PAYMENT_AMOUNT", amountValue);
                    bundlePayU.putString("selected_mobile_number", selectedMobileNumber);
                    if (params.get("msidn") == null) {
                        params.put("msidn", selectedMobileNumber);
                        bundlePayU.putString("msidn", selectedMobileNumber);
                    }
                    bundlePayU.putString("portal_transaction_id", portalTransactionId);

                    if (couponCode != null && couponCode.trim().length() > 0 && offerAmount != null && offerAmount.trim().length() > 0) {
                        params.put("coupon_code", couponCode);
                        params.put("offer_amount", offerAmount);
                    }
                    try {
                        Util.trackProductEvent(this, "NetBanking Screen", "Click on Bank List : " + amountValue, "Pay Now");
                        Util.logBeginCheckout(this, amountValue, "Pay Now");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Unlike the PayU task, this one receives the raw Citrus bill fields and the
                    // confirmation layout instead of a prepared config.
                    new TaskUpdatePaymentTransactionStatusInfo(this, "Citrus", bankName, bankcode, merchantTxnId,
                            requestSignature, merchantAccessKey, returnUrl, amountValue, couponCode, offerAmount, selectedMobileNumber,
                            portalTransactionId,confirmationLayout).execute("https://www.portal.example/apiv7/rechargenumber/quickupdatetransactionstatusinfo", 2, params);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {


        // Each row scans the active gateway's list for a fixed bank name, compared
        // case-insensitively, and pays with each matching entry. The names differ per gateway
        // because the lists come from different sources. Nothing happens when the list is null,
        // empty or has no match.
        switch (v.getId()) {

            case R.id.stateBankNetBanking:
                if (gaytwayType.equalsIgnoreCase("payu")) {
                    if (netBankingList != null && netBankingList.size() > 0) {
                        for (int i = 0; i < netBankingList.size(); i++) {
                            if (netBankingList.get(i).getBankName().equalsIgnoreCase("state bank of india")) {
                                // PayU entries supply getBankCode, while the Citrus entries below
                                // supply getBankCID.
                                payUsingNetBanking(netBankingList.get(i).getBankName(), netBankingList.get(i).getBankCode());
                            }
                        }
                    }
                } else {
                    if (mNetbankingOptionsList != null && mNetbankingOptionsList.size() > 0) {
                        for (int i = 0; i < mNetbankingOptionsList.size(); i++) {
                            // Citrus names are trimmed before matching, so an option name with
                            // surrounding spaces still matches.
                            if (mNetbankingOptionsList.get(i).getBankName().trim().equalsIgnoreCase("SBI Bank")) {
                                payUsingNetBanking(mNetbankingOptionsList.get(i).getBankName(), mNetbankingOptionsList.get(i).getBankCID());
                            }
                        }
                    }
                }
                break;
            case R.id.iciciBankNetBanking:
                if (gaytwayType.equalsIgnoreCase("payu")) {
                    if (netBankingList != null && netBankingList.size() > 0) {
                        for (int i = 0; i < netBankingList.size(); i++) {
                            if (netBankingList.get(i).getBankName().equalsIgnoreCase("icici netbanking")) {
                                payUsingNetBanking(netBankingList.get(i).getBankName(), netBankingList.get(i).getBankCode());
                            }
                        }
                    }
                } else {
                    if (mNetbankingOptionsList != null && mNetbankingOptionsList.size() > 0) {
                        for (int i = 0; i < mNetbankingOptionsList.size(); i++) {
                            if (mNetbankingOptionsList.get(i).getBankName().trim().equalsIgnoreCase("ICICI Bank")) {
                                payUsingNetBanking(mNetbankingOptionsList.get(i).getBankName(), mNetbankingOptionsList.get(i).getBankCID());
                            }
                        }
                    }
                }
                break;
            case R.id.hdfcBankNetBanking:
                if (gaytwayType.equalsIgnoreCase("payu")) {
                    if (netBankingList != null && netBankingList.size() > 0) {
                        for (int i = 0; i < netBankingList.size(); i++) {
                            if (netBankingList.get(i).getBankName().equalsIgnoreCase("hdfc bank")) {
                                payUsingNetBanking(netBankingList.get(i).getBankName(), netBankingList.get(i).getBankCode());
                            }
                        }
                    }
                } else {
                    if (mNetbankingOptionsList != null && mNetbankingOptionsList.size() > 0) {
                        for (int i = 0; i < mNetbankingOptionsList.size(); i++) {
                            if (mNetbankingOptionsList.get(i).getBankName().equalsIgnoreCase("HDFC Bank")) {
                                payUsingNetBanking(mNetbankingOptionsList.get(i).getBankName(), mNetbankingOptionsList.get(i).getBankCID());
                            }
                        }
                    }
                }
                break;
        }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Only the PaymentsActivity launch uses PAYU_REQUEST_CODE. Null data becomes a cancellation
     * result tagged BACK=cancelled that keeps the child's result code. Otherwise the child's
     * intent is forwarded with SCREEN_TYPE added. In both cases this screen finishes so the caller
     * receives the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == PAYU_REQUEST_CODE) {
                if (data == null) {
                    // PaymentSuccessActivity only names the component here; the intent is returned
                    // through setResult and is never started.
                    Intent intent1 = new Intent(context, PaymentSuccessActivity.class);
                    intent1.putExtra("result", "Transaction canceled due to back pressed!");
                    intent1.putExtra("BACK", "cancelled");
                    intent1.putExtra("SCREEN_TYPE", screenType);
                    setResult(resultCode, intent1);
                } else {
                    data.putExtra("SCREEN_TYPE", screenType);
                    setResult(resultCode, data);
                }
                finish();

            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Returns RESULT_CANCELED with BACK set to BACK. This lets the caller tell a back press here
     * apart from a cancelled PaymentsActivity, which is tagged cancelled.
     */
    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent();
            intent.putExtra("SCREEN_TYPE", screenType);
            intent.putExtra("result", "Transaction canceled due to back pressed!");
            intent.putExtra("BACK", "BACK");
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Builds a Citrus payment bill as JSON and pays it directly for the chosen bank. The
     * parameters shadow same-named fields, so the callback uses
     * PayNetBankingActivity.this.amountValue to reach the field; portalTransactionId and
     * transactionId also come from fields. On success the itemised transaction detail is
     * requested. On error the failure screen opens and this activity finishes.
     */
    public void callFinalCitrusItemizedPayment(Activity activity, String bankName, String bankCID, String merchantTxnId, String requestSignature, String merchantAccessKey, String returnUrl, String amountValue, String offerAmount, String couponCode, final String selectedMobileNumber) {
        try {
            CitrusClient citrusClient = CitrusClient.getInstance(activity);
            NetbankingOption option = new NetbankingOption(bankName, bankCID);
            JSONObject bill = new JSONObject();
            bill.put("merchantTxnId", merchantTxnId);
            bill.put("requestSignature", requestSignature);
            bill.put("merchantAccessKey", merchantAccessKey);
            bill.put("returnUrl", returnUrl);
            // notifyUrl reuses the return URL.
            bill.put("notifyUrl", returnUrl);
            // The amount is nested as a value plus a currency. For example, amountValue 100
            // becomes an object with value 100 and currency INR.
            JSONObject amount = new JSONObject();
            amount.put("value", amountValue);
            amount.put("currency", "INR");
            bill.putOpt("amount", amount);
            JSONObject extra = new JSONObject();
            extra.put("platform", "mobile");
            extra.put("CouponCode", couponCode);
            // itemized is sent as the string false, and CouponCode and Discount are sent even when
            // they are empty strings.
            extra.put("itemized", "false");
            extra.put("Discount", offerAmount);
            bill.put("customParameters", extra);
            String billString = bill.toString();

            PaymentBill citrusBill = PaymentBill.fromJSON(billString);
            // The Citrus user is built from the mobile number alone, with an email address derived
            // from it.
            CitrusUser user = new CitrusUser(selectedMobileNumber + "@mail.example", selectedMobileNumber);
            PaymentType.PGPayment payment =
                    new PaymentType.PGPayment(citrusBill, option, user);
            // Automatic OTP reading is switched on before simpliPay so that it applies to this
            // payment.
            citrusClient.enableAutoOtpReading(true);

            citrusClient.simpliPay(payment, new ResponseCallback<TransactionResponse>() {
                @Override
                public void success(TransactionResponse t) {
                    // The confirmation layout is shown before the itemised status query is
                    // started.
                    confirmationLayout.setVisibility(View.VISIBLE);

                    HashMap<String, String> params = APIUtils.getCommonParam(getSharedPreferences("user", MODE_PRIVATE));
                    // Same msidn fallback as in payUsingNetBanking: the selected number is used
                    // only when the stored parameters lack one.
                    if (params.get("msidn") == null)
                        params.put("msidn", selectedMobileNumber);
                    params.put("selected_mobile_no", selectedMobileNumber);
                    params.put("portal_transaction_id", portalTransactionId);
                    new Util.ItimisedPaymentStatuss(PayNetBankingActivity.this, selectedMobileNumber,
                            portalTransactionId, transactionId, PayNetBankingActivity.this.amountValue).execute("https://www.portal.example/apiv7/customeraccount/getitemisedtransactiondetail", 2, params);

                }

                @Override
                public void error(CitrusError error) {
                    Intent intent = new Intent(PayNetBankingActivity.this, PaymentFailureActivity.class);
                    // No setResult is called on this path, so the caller receives the default
                    // RESULT_CANCELED with no data.
                    startActivity(intent);
                    finish();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
