/*
 * Shows the user's saved cards and pays with the chosen one through one of two gateways, picked by
 * the SELECTED_GATEWAY extra. The value "payU" takes stored cards, hashes and payment params from
 * the launching intent's extras; any other value signs in to the Citrus client and loads card
 * options from its wallet. The public setters hold the selected row and its CVV field, and the pay
 * button reads them, checks the CVV length and calls makePayment or makeCitrusPayment.
 * Non-itemised payments first post transaction info through
 * TaskUpdatePaymentTransactionStatusInfo, while itemised ones go straight to the gateway. Results
 * go back to the caller with SCREEN_TYPE attached.
 */
package com.talrimex.india.screens.Payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.NetbankingOption;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.CitrusError;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Model.PostData;
import com.payu.india.Model.StoredCard;
import com.payu.india.Payu.Payu;
import com.payu.india.PostParams.PaymentPostParams;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.adapter.CitrusSavedCardAdapter;
import com.talrimex.india.adapter.SavedCardAdapter;
import com.talrimex.india.constant.GlobalVariables;
import com.talrimex.india.screens.Payment.utils.TaskUpdatePaymentTransactionStatusInfo;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;
import com.talrimex.india.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Both gateways share the edtCVV and cvv fields, so the branch taken in onCreate decides which
 * selection fields the pay button uses: selectedCard for PayU, selectedCardOption for Citrus.
 */
public class SavedCardsActivity extends AppCompatActivity {


    /**
     * Comes from the selected_mobile_no extra and is sent as the mobile number in every status
     * request and Citrus user built here.
     */
    private String selectedMobileNumber;

    private TextView pg_header_text;
    private ImageView pg_back;
    private Context context;
    /**
     * Set by both setEdtCVV and setCitrusEdtCVV, so the last call wins. While it is null the pay
     * button skips the CVV check and starts no payment.
     */
    private EditText edtCVV;
    private String cvv;
    /**
     * The PayU card that Pay sends to makePayment. Set by setCurrentPosition or getCharValue, and
     * null until one of them runs.
     */
    private StoredCard selectedCard;
    private PaymentParams mPaymentParams;
    private PayuConfig payuConfig;
    /**
     * Keyed by card token, from the one_click_card_tokens extra. expandList checks whether a key
     * is present, and makePayment sends the value as the merchant CVV.
     */
    private HashMap<String, String> oneClickCardTokens;
    private ArrayList<StoredCard> storedCardList;
    private PayuHashes payuHashes;
    private Bundle bundle;
    private TextView savedCardAmountPayable;
    /**
     * Starts at 0, but selectedCard is only filled once setCurrentPosition is called. Storing the
     * index alone does not select a card.
     */
    private int currentPosition = 0;
    private int currentCitrusPosition = 0;

    /**
     * Holds only the CardOption entries from the Citrus wallet. The callback clears it first, so a
     * repeated callback does not duplicate rows.
     */
    ArrayList<PaymentOption> savedCardArrayList;
    /**
     * In the PayU branch only screenType, the two transaction ids and rechargeAmount are filled.
     * merchantTxnId, requestSignature, merchantAccessKey and returnUrl are read only in the Citrus
     * branch and feed the Citrus bill.
     */
    private String screenType, transactionId, portalTransactionId, rechargeAmount, merchantTxnId, amount, requestSignature, merchantAccessKey, returnUrl, customParametersJSON, couponCode, offerAmount;
    private RecyclerView savedCardListItem;
    private TextView rechargeSavedPaymentButtonPaymentButton;
    private CitrusClient citrusClient;
    private String cardName="";
    private PaymentOption selectedCardOption;
    private Animation shake;
    LinearLayout confirmationLayout;
    /**
     * Compared to "payU" without regard to case; any other non-null value takes the Citrus path.
     */
    String selectedGaytway;
    /**
     * Read from the store_one_click_hash extra. Only the value 1 makes makePayment attach the
     * one-click token.
     */
    int storeOneClickHash;
    Typeface normal;

    public EditText getEdtCVV() {
        return edtCVV;
    }

    public void setEdtCVV(EditText edtCVV) {
        this.edtCVV = edtCVV;
    }


    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Keeps the index and, once the PayU list has been loaded, makes the StoredCard at that index
     * the card Pay will charge.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        if (storedCardList != null)
            if (storedCardList.size() >= currentPosition){
                selectedCard = storedCardList.get(currentPosition);
            }
    }

    /**
     * Returns the same field as getEdtCVV; the Citrus accessors have no separate CVV field.
     */
    public EditText getCitrusEdtCVV() {
        return edtCVV;
    }

    public int getCitrusCurrentPosition() {
        return currentCitrusPosition;
    }

    public void setCitrusEdtCVV(EditText edtCVV) {
        this.edtCVV = edtCVV;

    }

    /**
     * Citrus version of setCurrentPosition: picks the PaymentOption at the index from the wallet
     * list as the option Pay will charge.
     */
    public void setCitrusCurrentPosition(int currentPosition) {
        this.currentCitrusPosition = currentPosition;
        if (savedCardArrayList != null)
            if (savedCardArrayList.size() >= currentPosition){
                selectedCardOption = savedCardArrayList.get(currentPosition);
            }
    }

    /**
     * Builds the screen, then fills fields from the extras according to the gateway. The whole
     * body sits in one try, so a missing extra logs a stack trace and leaves the screen only
     * partly wired, possibly without the pay listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pg_saved_card);
        APIUtils.registerActivityEvent(this, "View Saved Cards");

        try {
            Toolbar toolbar = APIUtils.setPageTitle(this, Application.getString("your_saved_cards", R.string.your_saved_cards));
            setSupportActionBar(toolbar);
            // The toolbar's first child acts as the back control. Clicking it runs onBackPressed,
            // which returns RESULT_CANCELED.
            final View logo = toolbar.getChildAt(0);
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            context = this;
            shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            confirmationLayout = (LinearLayout) findViewById(R.id.confirmationLayout);

            savedCardArrayList = new ArrayList<>();
            savedCardListItem = (RecyclerView) findViewById(R.id.savedCardListItem);

            TextView textRedirect= (TextView)findViewById(R.id.redirect_3d);
            textRedirect.setText(Application.getString("payment_gateway_redirection", R.string.payment_gateway_redirection));
            TextView total_payable_amt = (TextView) findViewById(R.id.total_payable_amt);
            total_payable_amt.setText(Application.getString("total_payable_amt", R.string.total_payable_amt));

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            savedCardListItem.setLayoutManager(layoutManager);
            savedCardAmountPayable = (TextView) findViewById(R.id.savedCardAmountPayable);
            rechargeSavedPaymentButtonPaymentButton = (TextView) findViewById(R.id.rechargeSavedPaymentButtonPaymentButton);
            rechargeSavedPaymentButtonPaymentButton.setText(Application.getString("pay_now", R.string.pay_now));
            bundle = getIntent().getExtras();

            // Fetched in both branches, but only the Citrus branch uses it here;
            // savedCardUpadteCallBack gets its own client.
            citrusClient = Application.citrusClient(this);


            selectedGaytway = getIntent().getStringExtra("SELECTED_GATEWAY");

            // Chooses where cards and amounts come from. PayU reads everything from extras at
            // once; Citrus fetches cards asynchronously after sign-in.
            if (selectedGaytway.equalsIgnoreCase("payU")) {
                rechargeAmount = bundle.getString("PAYMENT_AMOUNT");
                screenType = bundle.getString("SCREEN_TYPE");
                transactionId = bundle.getString("transaction_id");
                portalTransactionId = bundle.getString("portal_transaction_id");
                selectedMobileNumber = bundle.getString("selected_mobile_no");

                SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
                couponCode = preferences.getString("coupon_code", "");
                offerAmount = preferences.getString("offer_amount", "");
                // Passes the label's layout text and the PAYMENT_AMOUNT extra to
                // Utility.changeRechargeAmount and shows what it returns.
                savedCardAmountPayable.setText(Utility.changeRechargeAmount(savedCardAmountPayable.getText().toString().trim(), bundle.getString("PAYMENT_AMOUNT")));
                payuHashes = bundle.getParcelable("payu_hashes");
                mPaymentParams = bundle.getParcelable("payment_params");
                payuConfig = bundle.getParcelable("payuConfig");
                // Falls back to an empty PayuConfig, so makePayment always has an object to call
                // setData on.
                payuConfig = payuConfig != null ? payuConfig : new PayuConfig();
                if (bundle != null) {
                    // Cards are shown only when the store_card extra exists. Without it the user
                    // sees the one_tap_text toast, the list stays empty and the one-click fields
                    // stay unset.
                    if (bundle.getParcelableArrayList("store_card") != null) {
                        storedCardList = new ArrayList<StoredCard>();
                        storedCardList = bundle.getParcelableArrayList("store_card");
                        SavedCardAdapter adapter = new SavedCardAdapter(storedCardList, SavedCardsActivity.this);
                        savedCardListItem.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // The one-click flag and token map are read only alongside a card list, so
                        // expandList and makePayment never see them without cards.
                        storeOneClickHash = bundle.getInt("store_one_click_hash");
                        oneClickCardTokens = (HashMap<String, String>) bundle.getSerializable("one_click_card_tokens");

                    } else {
                        Toast.makeText(this, Application.getString("one_tap_text", R.string.one_tap_text), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Citrus path: the card list arrives later, through the wallet callback, after
                // sign-in.
                citrusClient.enableAutoOtpReading(true);
                // Keeps only CardOption entries from the wallet. For example, a wallet with two
                // cards and one net-banking option shows two rows. Zero cards, or an error, shows
                // donothav_savecard and closes the screen.
                final ResponseCallback<List<PaymentOption>> wallet = new ResponseCallback<List<PaymentOption>>() {
                    @Override
                    public void success(List<PaymentOption> paymentOptions) {
                        try {
                            savedCardArrayList.clear();
                            for (PaymentOption paymentOption : paymentOptions) {
                                if (paymentOption instanceof CardOption) {
                                    savedCardArrayList.add(paymentOption);
                                }
                            }

                            if (savedCardArrayList.size() > 0) {
                                callAdapter(savedCardArrayList);
                            } else {
                                Toast.makeText(SavedCardsActivity.this, Application.getString("donothav_savecard", R.string.donothav_savecard), Toast.LENGTH_SHORT).show();
                                SavedCardsActivity.this.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void error(CitrusError error) {
                        Log.d("CitrusError", error.toString());
                        Toast.makeText(SavedCardsActivity.this, Application.getString("donothav_savecard", R.string.donothav_savecard), Toast.LENGTH_SHORT).show();
                        SavedCardsActivity.this.finish();
                    }
                };
                // the saved cards are the signed-in SDK user's
                Application.citrusSignIn(this, bundle.getString("selected_mobile_no"), new Runnable() {
                    @Override
                    public void run() {
                        // Runs only after sign-in reports completion, so the wallet request is
                        // made as the signed-in user.
                        citrusClient.getWallet(wallet);
                    }
                });
                // Read right after sign-in is started. The wallet callback touches only the card
                // list, so it does not depend on these fields.
                screenType = bundle.getString("SCREEN_TYPE");
                transactionId = bundle.getString("transaction_id");
                portalTransactionId = bundle.getString("portal_transaction_id");
                selectedMobileNumber = bundle.getString("selected_mobile_no");

                merchantTxnId = bundle.getString("merchantTxnId");
                amount = bundle.getString("amount");
                requestSignature = bundle.getString("requestSignature");
                merchantAccessKey = bundle.getString("merchantAccessKey");
                returnUrl = bundle.getString("returnUrl");
                // Citrus takes the payable amount from amountValue, not PAYMENT_AMOUNT. This
                // value, not the separate amount extra, becomes the bill's amount in
                // savedCardUpadteCallBack.
                rechargeAmount = bundle.getString("amountValue");
                customParametersJSON = bundle.getString("customParametersJSON");

                SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
                couponCode = preferences.getString("coupon_code", "");
                offerAmount = preferences.getString("offer_amount", "");
                savedCardAmountPayable.setText(Utility.changeRechargeAmount(savedCardAmountPayable.getText().toString().trim(), rechargeAmount));

            }
            // The pay button does the same checks for both gateways and differs only in the
            // payment call.
            rechargeSavedPaymentButtonPaymentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (selectedGaytway.equalsIgnoreCase("payU")) {
                            // If no row has registered a CVV field yet, the CVV check and payment
                            // are skipped and only the cvv_status check below can respond.
                            if (edtCVV != null) {
                                cvv = edtCVV.getText().toString();
                                // Only a CVV of three or four characters is accepted, and digits
                                // are not checked, so "12" or "" shows the enter_cvv toast and
                                // no payment starts.
                                if (cvv != null && (cvv.length() == 3 || cvv.length() == 4)) {
                                    try {
                                        // Tracking has its own try, so an analytics failure cannot
                                        // stop the payment call below.
                                        Util.trackProductEvent(SavedCardsActivity.this, "Saved Card Screen", "Click on Pay Now : " + bundle.getString("PAYMENT_AMOUNT"), "Pay Now");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    makePayment(selectedCard, false, cvv);

                                } else {
                                    Toast.makeText(context, Application.getString("enter_cvv", R.string.enter_cvv), Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Runs whatever happened in the CVV check above, so when cvv_status is
                            // 0 the plzselect_card toast can appear alongside another toast.
                            if (GlobalVariables.cvv_status == 0) {
                                Toast.makeText(context, Application.getString("plzselect_card", R.string.plzselect_card), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (edtCVV != null) {
                                cvv = edtCVV.getText().toString();
                                // Same three-or-four character rule as the PayU branch.
                                if (cvv != null && (cvv.length() == 3 || cvv.length() == 4)) {
                                    try {
                                        Util.trackProductEvent(SavedCardsActivity.this, "Saved Card Screen", "Click on Pay Now : " + bundle.getString("PAYMENT_AMOUNT"), "Pay Now");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Uses selectedCardOption, which is null until
                                    // setCitrusCurrentPosition has run.
                                    makeCitrusPayment(selectedCardOption, cvv);
                                } else {
                                    Toast.makeText(context, Application.getString("enter_cvv", R.string.enter_cvv), Toast.LENGTH_SHORT).show();
                                }
                            }
                            if (GlobalVariables.cvv_status == 0) {
                                Toast.makeText(context, Application.getString("plzselect_card", R.string.plzselect_card), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AppsFlyer pause tracking. onStart and onResume below both report a resume, so a normal
     * launch reports two.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        AppsFlyerLib.onActivityResume(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(this);

    }

    /**
     * Called with a PayU row index. A card without one-click enabled returns true at once. A
     * one-click card returns true only if its token is a key in oneClickCardTokens, and then it is
     * paid immediately with no CVV. Otherwise it returns false. The check inside the loop does not
     * use i, so an empty map skips it and tokenString stays empty.
     */
    public boolean expandList(int position) {
        boolean validityFlag = false;
        StoredCard selectedStoredCard = storedCardList.get(position);
        if (selectedStoredCard.getEnableOneClickPayment() == 1) {
            String tokenString = "";
            for (int i = 0; i < oneClickCardTokens.size(); i++) {
                if (oneClickCardTokens.containsKey(selectedStoredCard.getCardToken())) {
                    tokenString = selectedStoredCard.getCardToken();
                    break;
                }
            }
            if (tokenString != null && !tokenString.equals("")) {

                makePayment(selectedStoredCard, true, null);

                validityFlag = true;
            }
            return validityFlag;
        }
        return true;
    }

    /**
     * Sets the CVV and card directly. When edtCVV is set, the pay button overwrites cvv with that
     * field's text before paying.
     */
    public void getCharValue(String value, StoredCard storedCard) {
        cvv = value;
        selectedCard = storedCard;
    }


    /**
     * Builds the PayU post data for a stored card. The CVV is copied only when oneClickPayment is
     * false and cvv is non-blank. The merchant CVV token is set only when oneClickPayment is true
     * and storeOneClickHash == 1.
     */
    private void makePayment(StoredCard storedCard, boolean oneClickPayment, String cvv) {
        try {
            if (!oneClickPayment)
                if (cvv != null && cvv.trim().length() > 0)
                    storedCard.setCvv(cvv);

            // The payment hash always comes from the payu_hashes extra, whether or not the payment
            // is one-click.
            mPaymentParams.setHash(payuHashes.getPaymentHash());
            mPaymentParams.setCardToken(storedCard.getCardToken());
            if (!oneClickPayment)
                if (cvv != null && cvv.trim().length() > 0)
                    mPaymentParams.setCvv(storedCard.getCvv());

            mPaymentParams.setNameOnCard(storedCard.getNameOnCard());
            mPaymentParams.setCardName(storedCard.getCardName());
            mPaymentParams.setExpiryMonth(storedCard.getExpiryMonth());
            mPaymentParams.setExpiryYear(storedCard.getExpiryYear());

            // A one-click payment has no CVV, so the merchant CVV field gets the token stored for
            // this card. This happens only when storeOneClickHash is 1; otherwise neither a CVV
            // nor a token is set.
            if (oneClickPayment)
                    if (storeOneClickHash == 1) {
                        String tokenString = oneClickCardTokens.get(storedCard.getCardToken());
                        mPaymentParams.setCardCvvMerchant(tokenString);
                    }

            // The Payu instance is set before the post params are built from mPaymentParams.
            Payu.setInstance(SavedCardsActivity.this);
            // A code of 0 means the post data was built and getResult holds it. Any other code
            // puts a message in getResult, which is then shown in a toast.
            PostData postData = new PaymentPostParams(mPaymentParams, "CC").getPaymentPostParams();
            SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
            // Itemised payments skip the status update and open PaymentsActivity with request code
            // 100. onActivityResult forwards its result.
            if (screenType != null && screenType.trim().equalsIgnoreCase("MyAccItemised")) {
                if (postData.getCode() == 0) {
                    payuConfig.setData(postData.getResult());
                    HashMap<String, String> params = APIUtils.getCommonParam(preferences);
                    Util.trackProductEvent(SavedCardsActivity.this, "SavedCards : Click on submit button ", selectedMobileNumber + "Rs =" + rechargeAmount, "Recharge in progress");

                    Intent intent = new Intent(SavedCardsActivity.this, PaymentsActivity.class);
                    intent.putExtra("payuConfig", payuConfig);
                    intent.putExtra("SCREEN_TYPE", screenType);
                    intent.putExtra("TRANS_Id", transactionId);
                    intent.putExtra("PAYMENT_AMOUNT", rechargeAmount);
                    // msidn goes into the intent only when the common params lack it.
                    if (params.get("msidn") == null)
                        intent.putExtra("msidn", selectedMobileNumber);
                    intent.putExtra("selected_mobile_no", selectedMobileNumber);
                    intent.putExtra("transaction_id", transactionId);
                    intent.putExtra("portal_transaction_id", portalTransactionId);
                    startActivityForResult(intent, 100);
                } else {
                    Toast.makeText(this, postData.getResult(), Toast.LENGTH_LONG).show();
                }
            } else {
                // Non-itemised payments post the transaction info first. The task gets the bundle
                // and the payuConfig, which now holds the post data, to continue the payment.
                if (postData.getCode() == 0) {
                    payuConfig.setData(postData.getResult());
                    HashMap<String, String> params = APIUtils.getCommonParam(preferences);

                    params.put("selected_mobile_no", selectedMobileNumber);
                    params.put("transaction_id", transactionId);
                    params.put("portal_transaction_id", portalTransactionId);
                    params.put("pg_name", "PayU");
                    // payment_type is removed from the common params, and pg_name marks the
                    // gateway as PayU.
                    params.remove("payment_type");
                    Bundle bundlePayu = new Bundle();
                    bundlePayu.putString("SCREEN_TYPE", screenType);
                    bundlePayu.putString("TRANS_Id", transactionId);
                    bundlePayu.putString("PAYMENT_AMOUNT", rechargeAmount);
                    bundlePayu.putString("selected_mobile_number", selectedMobileNumber);
                    if (params.get("msidn") == null) {
                        params.put("msidn", selectedMobileNumber);
                        bundlePayu.putString("msidn", selectedMobileNumber);
                    }
                    bundlePayu.putString("portal_transaction_id", portalTransactionId);
                    // Coupon fields are sent only when both code and amount are non-blank. For
                    // example, code "SAVE" with an empty offer amount sends neither.
                    if (couponCode != null && couponCode.trim().length() > 0 && offerAmount != null && offerAmount.trim().length() > 0) {
                        params.put("coupon_code", couponCode);
                        params.put("offer_amount", offerAmount);
                    }
                    TaskUpdatePaymentTransactionStatusInfo taskUpdatePaymentTransactionStatusInfo = new TaskUpdatePaymentTransactionStatusInfo(SavedCardsActivity.this, bundlePayu, payuConfig, "");
                    taskUpdatePaymentTransactionStatusInfo.execute("https://api.operator.example/apiv7/rechargenumber/quickupdatetransactionstatusinfo", 2, params);
                } else {
                    // Shows the post-data error and starts no payment, so the user stays on this
                    // screen.
                    Toast.makeText(this, postData.getResult(), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setData(Uri.parse("mailto:"));
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"Recipient"});
                    i.putExtra(Intent.EXTRA_SUBJECT, "subject");
                    i.putExtra(Intent.EXTRA_TEXT, "");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only request code 100 from PaymentsActivity. It passes the result code through
     * unchanged, adds SCREEN_TYPE to the returned data, and finishes in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 100) {
                if (data != null) {
                    data.putExtra("SCREEN_TYPE", screenType);
                    setResult(resultCode, data);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("result", "Transaction canceled due to back pressed!");
                    intent.putExtra("BACK", "cancelled");
                    intent.putExtra("SCREEN_TYPE", screenType);
                    setResult(resultCode, intent);
                }
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns RESULT_CANCELED with BACK set to "BACK", so the caller can tell a plain back press
     * from the "cancelled" case above. finish closes the screen without calling the superclass.
     */
    @Override
    public void onBackPressed() {


        try {
            Intent intent = new Intent();
            intent.putExtra("SCREEN_TYPE", screenType);
            intent.putExtra("BACK", "BACK");
            setResult(RESULT_CANCELED, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the Citrus card options in the list. The wallet callback calls it only with a
     * non-empty list; a null list shows a toast and closes.
     */
    public void callAdapter(ArrayList<PaymentOption> savedCardArrayList) {
        if (savedCardArrayList != null) {
            CitrusSavedCardAdapter adapter = new CitrusSavedCardAdapter(savedCardArrayList, SavedCardsActivity.this);
            savedCardListItem.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(SavedCardsActivity.this, "You do not have any saved card", Toast.LENGTH_LONG).show();
            finish();

        }
    }


    /**
     * Builds the status params and bundle the same way as makePayment's non-itemised PayU branch,
     * but with pg_name "Citrus". Itemised screens go straight to savedCardUpadteCallBack with an
     * empty bank name. Otherwise the card option and CVV go to
     * TaskUpdatePaymentTransactionStatusInfo with the params.
     */
    public void makeCitrusPayment(PaymentOption selectedCardOption, String cvv) {

        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        HashMap<String, String> params = APIUtils.getCommonParam(preferences);

        params.put("selected_mobile_no", selectedMobileNumber);
        params.put("transaction_id", transactionId);
        params.put("portal_transaction_id", portalTransactionId);
        params.put("pg_name", "Citrus");
        params.remove("payment_type");
        Bundle bundlePayu = new Bundle();
        bundlePayu.putString("SCREEN_TYPE", screenType);
        bundlePayu.putString("TRANS_Id", transactionId);
        bundlePayu.putString("PAYMENT_AMOUNT", rechargeAmount);
        bundlePayu.putString("selected_mobile_number", selectedMobileNumber);
        if (params.get("msidn") == null) {
            params.put("msidn", selectedMobileNumber);
            bundlePayu.putString("msidn", selectedMobileNumber);
        }
        bundlePayu.putString("portal_transaction_id", portalTransactionId);
        if (couponCode != null && couponCode.trim().length() > 0 && offerAmount != null && offerAmount.trim().length() > 0) {
            params.put("coupon_code", couponCode);
            params.put("offer_amount", offerAmount);
        }

        if (screenType != null && screenType.trim().equalsIgnoreCase("MyAccItemised")) {
            savedCardUpadteCallBack(selectedCardOption, cvv, "");
        } else {
            TaskUpdatePaymentTransactionStatusInfo taskUpdatePaymentTransactionStatusInfo = new TaskUpdatePaymentTransactionStatusInfo(SavedCardsActivity.this, bundlePayu, "savedcard", "Citrus", selectedCardOption, cvv);
            taskUpdatePaymentTransactionStatusInfo.execute("https://api.operator.example/apiv7/rechargenumber/quickupdatetransactionstatusinfo", 2, params);
        }
    }


    /**
     * Builds the payment bill from the Citrus fields read in onCreate and pays with the given card
     * option. notifyUrl reuses returnUrl, and the amount is rechargeAmount in INR.
     */
    public void savedCardUpadteCallBack(PaymentOption citrusPaymentOption, String cvv, String selectedBankName) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("merchantTxnId", merchantTxnId);
            jsonObject.put("requestSignature", requestSignature);
            jsonObject.put("merchantAccessKey", merchantAccessKey);
            jsonObject.put("returnUrl", returnUrl);
            jsonObject.put("notifyUrl", returnUrl);

            JSONObject amountObject = new JSONObject();
            amountObject.put("value", rechargeAmount);
            amountObject.put("currency", "INR");
            jsonObject.putOpt("amount", amountObject);

            JSONObject jsonObjectCustomParams = new JSONObject();
            jsonObjectCustomParams.put("platform", "mobile");
            // couponCode and offerAmount default to empty strings from preferences, so CouponCode
            // and Discount are always present, possibly empty.
            jsonObjectCustomParams.put("CouponCode", couponCode);
            // The itemized flag is the string "true" or "false", taken from the screen type.
            if (screenType != null && screenType.trim().equalsIgnoreCase("MyAccItemised")) {
                jsonObjectCustomParams.put("itemized", "true");
            } else {
                jsonObjectCustomParams.put("itemized", "false");
            }
            jsonObjectCustomParams.put("Discount", offerAmount);

            jsonObject.put("customParameters", jsonObjectCustomParams);
            String paymentBill = jsonObject.toString();


            // A local client that shadows the field, with auto OTP reading turned on again before
            // paying.
            CitrusClient citrusClient = Application.citrusClient(this);
            citrusClient.enableAutoOtpReading(true);
            PaymentType.PGPayment pgPayment = null;
            try {
                // The Citrus user is built from the mobile number, which serves as both the email
                // prefix and the phone. The cast to CardOption holds for options from this
                // screen's list, which keeps only CardOption entries.
                pgPayment = new PaymentType.PGPayment(PaymentBill.fromJSON(paymentBill),
                        citrusPaymentOption, new CitrusUser(selectedMobileNumber + "@operator.example", selectedMobileNumber));

                ((CardOption) citrusPaymentOption).setCardCVV(cvv);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On success the confirmation layout is shown and the transaction status is fetched:
            // through ItimisedPaymentStatuss at the itemised detail endpoint for itemised screens,
            // otherwise through Util.fetchTransactionDetails.
            citrusClient.simpliPay(pgPayment, new ResponseCallback<TransactionResponse>() {
                @Override
                public void success(TransactionResponse transactionResponse) {
                    SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);

                    confirmationLayout.setVisibility(View.VISIBLE);
                    HashMap<String, String> params = APIUtils.getCommonParam(preferences);

                    if (params.get("msidn") == null)
                        params.put("msidn", selectedMobileNumber);
                    params.put("selected_mobile_no", selectedMobileNumber);
                    params.put("portal_transaction_id", portalTransactionId);
                    if (screenType != null && screenType.trim().equalsIgnoreCase("MyAccItemised")) {
                        Util.ItimisedPaymentStatuss mTaskGetDueAmount = new Util.ItimisedPaymentStatuss(SavedCardsActivity.this, selectedMobileNumber, portalTransactionId, transactionId, rechargeAmount);
                        mTaskGetDueAmount.execute("https://api.operator.example/apiv7/customeraccount/getitemisedtransactiondetail", 2, params);
                    } else {
                        Util.fetchTransactionDetails(SavedCardsActivity.this, params);
                    }
                }

                @Override
                public void error(CitrusError citrusError) {
                    // Any Citrus error opens PaymentFailureActivity and closes this screen,
                    // without setting a result for the caller.
                    Intent intent = new Intent(SavedCardsActivity.this, PaymentFailureActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Net-banking payment through Citrus for a bank id and name. The bill is built only from the
     * arguments, with itemized fixed to "false". The success path still reads this activity's
     * portalTransactionId, transactionId and rechargeAmount fields.
     */
    public void callFinalCitrusItemizedPayment(Activity activity, String bankid, String bankname, String merchantTxnId,
                                               String requestSignature, String merchantAccessKey, String returnUrl, String recharge_amount, String couponCode, String offerAmount, final String mobileNumber) {
        try {

            // Gets its client from CitrusClient.getInstance with the given activity, not from
            // Application.citrusClient.
            CitrusClient mCitrusClient = CitrusClient.getInstance(activity);
            NetbankingOption paymentOption = new NetbankingOption(bankid, bankname);

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("merchantTxnId", merchantTxnId);
            jsonObject.put("requestSignature", requestSignature);
            jsonObject.put("merchantAccessKey", merchantAccessKey);
            jsonObject.put("returnUrl", returnUrl);
            jsonObject.put("notifyUrl", returnUrl);
            JSONObject amountObject = new JSONObject();
            amountObject.put("value", recharge_amount);
            amountObject.put("currency", "INR");
            jsonObject.putOpt("amount", amountObject);

            JSONObject jsonObjectCustomParams = new JSONObject();
            jsonObjectCustomParams.put("platform", "mobile");
            jsonObjectCustomParams.put("CouponCode", couponCode);
            jsonObjectCustomParams.put("itemized", "false");
            jsonObjectCustomParams.put("Discount", offerAmount);
            jsonObject.put("customParameters", jsonObjectCustomParams);



            String paymentBill = jsonObject.toString();

            mCitrusClient.simpliPay(new PaymentType.PGPayment(PaymentBill.fromJSON(paymentBill),
                            paymentOption, new CitrusUser(mobileNumber + "@operator.example", mobileNumber)),

                    new ResponseCallback<TransactionResponse>() {
                        @Override
                        public void success(TransactionResponse transactionResponse) {
                            // Success always runs the itemised status fetch, whatever the itemized
                            // flag in the bill.
                            confirmationLayout.setVisibility(View.VISIBLE);
                            SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);

                            HashMap<String, String> params = APIUtils.getCommonParam(preferences);

                            if (params.get("msidn") == null)
                                params.put("msidn", mobileNumber);
                            params.put("selected_mobile_no", mobileNumber);
                            params.put("portal_transaction_id", portalTransactionId);

                            Util.ItimisedPaymentStatuss mTaskGetDueAmount = new Util.ItimisedPaymentStatuss(SavedCardsActivity.this, mobileNumber, portalTransactionId, transactionId, rechargeAmount);
                            mTaskGetDueAmount.execute("https://api.operator.example/apiv7/customeraccount/getitemisedtransactiondetail", 2, params);

                        }

                        @Override
                        public void error(CitrusError citrusError) {
                            // Same failure handling as the saved-card payment: open
                            // PaymentFailureActivity and finish.
                            Intent intent = new Intent(SavedCardsActivity.this, PaymentFailureActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
