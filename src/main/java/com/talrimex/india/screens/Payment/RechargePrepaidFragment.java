/*
 * An Android screen takes an OTP and then pays either a prepaid recharge or an itemised bill from
 * prepaid balance. The intent extra "screen_type" picks the mode. With "MyAccItemised", the OTP
 * data arrives in the intent and submit posts to the itemised-bill endpoint. In any other case,
 * onCreate asks the server for an OTP straight away, and the response fills secretKey and circleId
 * for the later recharge submit. Each network call is a JsonTaskBase subclass that shows a wait
 * dialog in onPreExecute and dismisses it in onTaskComplete. Submit reads the send-OTP label as
 * its "OTP already requested" flag.
 */
package com.talrimex.india.screens.Payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.db.DBService;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.JsonTaskBase;
import com.talrimex.india.utils.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class RechargePrepaidFragment extends AppCompatActivity implements View.OnClickListener,View.OnTouchListener {

    private static String TAG = RechargePrepaidFragment.class.getSimpleName();

    private TextView txtPrepaidOtpError,pg_header_text;
    private EditText recharge_pre_paid_otp;
    private TextView txtPrepaidRechargeAmount;
    private TextView sendOtpLayout;
    private TextView btnSubmit;
    private String selectedMobileNumber;
    private ProgressDialog mDialog;
    /**
     * Set to true only when the user taps send or resend. It makes SendOtpPrepaidRechargeTask show
     * the fixed notification text instead of the server message. The automatic request from
     * onCreate leaves it false.
     */
    boolean IRresend = false;
    private String allowed_prepaid;
    private String money_type;
    private String validity;
    private String plan_amount;
    private String transactionID;
    private String plan_benefit;
    private String plan_id;
    private String portal_transaction_id;
    /**
     * Starts empty, so the first OTP request carries no circle_id. SendOtpPrepaidRechargeTask
     * fills it, and resend and submit then send it back.
     */
    private String circleId = "";
    private Typeface normal;
    private Animation shake;
    private ImageView pg_back;
    /**
     * When this is "yes" (any case), the submit button opens a message screen showing pop_message
     * instead of paying.
     */
    private String show_popup="";
    private String pop_message="";
    /**
     * email, screteOtp and textOTP belong to the itemised mode only. They are filled from intent
     * extras and overwritten by ItemiesedPerpaidTask.
     */
    private String email="";
    private String screteOtp="";
    private String textOTP="";

private Context context;
/**
 * Holds the "screen_type" extra. "MyAccItemised" selects the itemised flow, and null or any other
 * value selects the recharge flow.
 */
private String screen ="";
    private String Itemies_Amount = "";

    /**
     * Set only in the itemised branch of onCreate, and read by callItemiesed. It is separate from
     * selectedMobileNumber, which both branches set.
     */
    String selected_mobile_number;

    private ActionBar actionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below.
        setContentView(R.layout.pg_prepaid);



        APIUtils.registerActivityEvent(this, "Prepaid Balance");
        try{

            txtPrepaidOtpError = (TextView)findViewById(R.id.txtPrepaidOtpError);
            TextView total_payable_amt  = (TextView) findViewById(R.id.total_payable_amt);
            total_payable_amt.setText(Application.getString("total_payable_amt",R.string.total_payable_amt));
            Toolbar toolbar = APIUtils.setPageTitle(this,Application.getString("title_activity_pay_by_prepaid",R.string.title_activity_pay_by_prepaid));
            setSupportActionBar(toolbar);
            // The toolbar's first child is treated as the back control, and tapping it follows the
            // same cancel path as onBackPressed.
            final View pg_back = toolbar.getChildAt(0);

            pg_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RechargePrepaidFragment.this.onBackPressed();
                }
            });

            recharge_pre_paid_otp = (EditText)findViewById(R.id.recharge_pre_paid_otp);
            // Touching the OTP field clears any error styling left by a failed submit (see
            // onTouch).
            recharge_pre_paid_otp.setOnTouchListener(this);
            recharge_pre_paid_otp.setHint(Application.getString("enter_ur_otp",R.string.enter_ur_otp));
            screen = getIntent().getStringExtra("screen_type");
            btnSubmit = (TextView) findViewById(R.id.recharePaymentPrepaidButton);
            btnSubmit.setText(Application.getString("submit_button",R.string.submit_button));
            txtPrepaidRechargeAmount = (TextView)findViewById(R.id.txtPrepaidRechargeAmount);

            btnSubmit.setOnClickListener(this);
            sendOtpLayout = (TextView)findViewById(R.id.sendOtpLayout);
            sendOtpLayout.setText(Application.getString("send_otp",R.string.send_otp));
            sendOtpLayout.setOnClickListener(this);

            // Itemised mode: everything needed for submit comes from the intent, so no OTP request
            // is made here.
            if(screen!=null && screen.trim().length()>0 && screen.equalsIgnoreCase("MyAccItemised")) {
                plan_amount = getIntent().getStringExtra("plan_amount");
                setPlan_amount(plan_amount);
                // The "secrete_otp" extra goes into secretKey and, at the screteOtp line below,
                // into screteOtp as well. The itemised submit sends screteOtp.
                secretKey = getIntent().getStringExtra("secrete_otp");
                selected_mobile_number = getIntent().getStringExtra("selected_mobile_number");
                setSecretKey(secretKey);
                // If the plan_amount extra is missing, trim throws here, and the outer catch skips
                // every remaining setup line in this branch.
                txtPrepaidRechargeAmount.setText("\u20B9 " +  getPlan_amount().trim());
                setPortal_transaction_id(getIntent().getStringExtra("portal_transaction_id"));
                setTransactionID(getIntent().getStringExtra("transaction_id"));
                setSelectedMobileNumber(getIntent().getStringExtra("selected_mobile_number"));
                email=getIntent().getStringExtra("email_id");
                screteOtp=getIntent().getStringExtra("secrete_otp");
                textOTP=getIntent().getStringExtra("otp");
                // Showing the resend label here lets the submit check treat an OTP as already
                // requested, without a tap on send.
                sendOtpLayout.setText(Application.getString("resend_otp",R.string.resend_otp));
            }
            else
            {
                // Recharge mode: the plan details are copied from the intent, and later recharge
                // submits send them back.
                setPlan_benefit(getIntent().getStringExtra("plan_benefit"));
                setPlan_id(getIntent().getStringExtra("plan_id"));
                setMoney_type(getIntent().getStringExtra("money_type"));
                setAllowed_prepaid(getIntent().getStringExtra("allowed_prepaid"));
                setPlan_amount(getIntent().getStringExtra("plan_amount"));
                setValidity(getIntent().getStringExtra("validity"));
                setPortal_transaction_id(getIntent().getStringExtra("portal_transaction_id"));
                setTransactionID(getIntent().getStringExtra("transaction_id"));
                setSelectedMobileNumber(getIntent().getStringExtra("selected_mobile_number"));
                show_popup = getIntent().getStringExtra("show_popup");
                pop_message = getIntent().getStringExtra("pop_message");

                // The amount is shown with a rupee sign, for example "₹ 199" from plan_amount "199
                // ".
                txtPrepaidRechargeAmount.setText("\u20B9 " +  getPlan_amount().trim());
                // The "user" preferences in private mode (0) supply the common request parameters
                // that APIUtils.getCommonParam builds.
                SharedPreferences settings = getSharedPreferences("user", 0);
                HashMap<String, String> params = APIUtils.getCommonParam(settings);
                params.put("msidn", getSelectedMobileNumber());
                params.put("selected_mobile_no", getSelectedMobileNumber());

                params.put("portal_transaction_id", getPortal_transaction_id());
                params.put("transaction_id", getTransactionID());
                params.put("benefit", getPlan_benefit());
                // The OTP is requested as soon as the screen opens. The response sets secretKey,
                // circleId and the resend label, and all three are needed before a recharge submit
                // is sent.
                new SendOtpPrepaidRechargeTask().execute("https://www.operator.example/apiv7/rechargenumber/quicksendotpforprepaidrecharge", 2, params);
            }
        }
        catch(Exception e){
            // A failure anywhere in setup is only printed, and the screen stays open with whatever
            // was set before the exception.
            e.printStackTrace();
        }
    }



    @Override
    protected void onPause() {
        super.onPause();

        // The analytics SDK is told the activity paused. onStart and onResume both report a resume
        // to balance this call.
        AppsFlyerLib.onActivityPause(RechargePrepaidFragment.this);

    }
    @Override
    protected void onStart() {
        super.onStart();
        AppsFlyerLib.onActivityResume(RechargePrepaidFragment.this);

    }



    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(RechargePrepaidFragment.this);

    }

    /**
     * clears the OTP text box registered for auto-fill
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        // This pairs with the registration in the send-OTP click, so auto-fill stops targeting
        // this field once the screen is no longer visible.
        APIUtils.setCurrentOTPTextBox(null);
    }


    /**
     * The OTP value returned by the server, or taken from the intent in itemised mode. A recharge
     * submit is sent only when this is non-blank.
     */
    private String secretKey = "";

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.sendOtpLayout: {
                    IRresend = true;
                    // A new OTP request resets the field's error styling and hides the error text.
                    recharge_pre_paid_otp.setBackgroundResource(R.drawable.grey_edit_text);
                    txtPrepaidOtpError.setVisibility(View.GONE);
                    // In itemised mode the resend goes through callItemiesed. The break skips the
                    // recharge OTP request and the auto-fill registration below.
                    if(screen!=null && screen.trim().length()>0 && screen.trim().equalsIgnoreCase("MyAccItemised")) {
                        callItemiesed("prepaid");
                        break;
                    }

                    SharedPreferences settings = getSharedPreferences("user", 0);

                    HashMap<String, String> params = APIUtils.getCommonParam(settings);
                    params.put("msidn", getSelectedMobileNumber());
                    params.put("selected_mobile_no", getSelectedMobileNumber());
                    params.put("portal_transaction_id", getPortal_transaction_id());
                    params.put("transaction_id", getTransactionID());
                    params.put("benefit", getPlan_benefit());
                    // circle_id comes from the previous OTP response. It is still empty if that
                    // response never succeeded.
                    params.put("circle_id", getCircleId());
                    new SendOtpPrepaidRechargeTask().execute("https://www.operator.example/apiv7/rechargenumber/quicksendotpforprepaidrecharge", 2, params);

                    // Registers the OTP field for auto-fill, but only on the recharge resend path.
                    APIUtils.setCurrentOTPTextBox(recharge_pre_paid_otp);

                }
                break;
                case R.id.recharePaymentPrepaidButton:

                    // A pending popup takes priority: the message screen opens and no payment
                    // request is made.
                    if(show_popup!=null && show_popup.equalsIgnoreCase("yes")){
                        recharge_pre_paid_otp.setBackgroundResource(R.drawable.grey_edit_text);
                        txtPrepaidOtpError.setVisibility(View.GONE);
                        Intent intent = new Intent(RechargePrepaidFragment.this, PaymentSuccessActivity.class);
                        intent.putExtra("title", "");
                        intent.putExtra("detail", pop_message);
                        intent.putExtra("class_type", "pop_again");
                        startActivity(intent);

                    }else{
                        boolean resend_otp_visible = false;
                        // The label is compared with the localized resend text. It reads "resend"
                        // only after a successful OTP response or in itemised mode.
                        if(sendOtpLayout.getText().toString().equalsIgnoreCase(Application.getString("resend_otp",R.string.resend_otp))) {
                            resend_otp_visible = true;
                        }
                        if(!resend_otp_visible) {
                            Toast.makeText(RechargePrepaidFragment.this, Application.getString("clickonsendotp",R.string.clickonsendotp), Toast.LENGTH_SHORT).show();
                        }else {
                            // With an empty OTP, the error text and red field are shown, and break
                            // leaves the switch without submitting.
                            if (!isOtpEntered()) {
                                txtPrepaidOtpError.setVisibility(View.VISIBLE);
                                txtPrepaidOtpError.setText(Application.getString("enter_otp_rcv", R.string.enter_otp_rcv));
                                recharge_pre_paid_otp.setBackgroundResource(R.drawable.white_edit_text_error);
                                break;
                            }
                        }
                        SharedPreferences settings = getSharedPreferences("user", 0);

                        if(screen!=null && screen.trim().length()>0) {

                            if(screen.trim().equalsIgnoreCase("MyAccItemised")){
                                // Itemised submit requires a trimmed OTP longer than 5 characters.
                                // For example, "12345" shows a toast, while "123456" posts the
                                // bill request.
                                String OTP = recharge_pre_paid_otp.getEditableText().toString().trim();
                                if(OTP!=null ){
                                    if (OTP.length()>5){
                                        HashMap<String, String> params = APIUtils.getCommonParam(settings);
                                        params.put("selected_mobile_no", getSelectedMobileNumber());
                                        params.put("transaction_id", getTransactionID());
                                        params.put("otp", OTP);
                                        // Both the typed OTP and the secret OTP from the intent or
                                        // ItemiesedPerpaidTask are sent, along with payment_type
                                        // "prepaid".
                                        params.put("secrete_otp",screteOtp);
                                        params.put("email_id",email );
                                        params.put("payment_type", "prepaid");
                                        params.put("circle_id", getCircleId());
                                        Util.trackProductEvent(RechargePrepaidFragment.this, "Prepaid Balance Screen", "Click on Submit Button Rs : " + getPlan_amount().trim(), "Pay Now");
                                        new ItemisedBillGeneratedTransTask().execute("https://www.operator.example/apiv7/customeraccount/generateitemisedbill", 2, params);
                                        break;

                                    } else{
                                        Toast.makeText(RechargePrepaidFragment.this, Application.getString("recharge_pre_paid_otp", R.string.recharge_pre_paid_otp), Toast.LENGTH_LONG).show();
                                    }
                                }

                            }else{

                                // For a non-itemised screen_type, the recharge is submitted only
                                // if an OTP secret is held. Otherwise the tap does nothing.
                                if (getSecretKey() != null && getSecretKey().trim().length() > 0) {

                                    HashMap<String, String> params = APIUtils.getCommonParam(settings);
                                    params.put("msidn", getSelectedMobileNumber());
                                    params.put("selected_mobile_no", getSelectedMobileNumber());
                                    params.put("portal_transaction_id", getPortal_transaction_id());
                                    params.put("recharge_amount", getPlan_amount());
                                    params.put("benefit", getPlan_benefit());
                                    params.put("transaction_id", getTransactionID());
                                    // The trimmed typed OTP is sent next to secretKey, together
                                    // with the plan details copied in onCreate.
                                    params.put("otp", recharge_pre_paid_otp.getText().toString().trim());
                                    params.put("secrete_otp", getSecretKey());
                                    params.put("plan_id", getPlan_id());
                                    params.put("money_type", getMoney_type());
                                    params.put("circle_id", getCircleId());
                                    Util.trackProductEvent(RechargePrepaidFragment.this, "Prepaid Balance Screen", "Click on Submit Button Rs : " + getPlan_amount().trim(), "Pay Now");
                                    new SubmitPrepaidTransTask().execute("https://www.operator.example/apiv7/rechargenumber/quicksubmitprepaidtransactioninfo", 2, params);
                                }
                            }
                        }else{
                            // With no screen_type, the same recharge request is built. This path
                            // also logs a begin-checkout analytics event.
                            if (getSecretKey() != null && getSecretKey().trim().length() > 0) {

                                HashMap<String, String> params = APIUtils.getCommonParam(settings);
                                params.put("msidn", getSelectedMobileNumber());
                                params.put("selected_mobile_no", getSelectedMobileNumber());
                                params.put("portal_transaction_id", getPortal_transaction_id());
                                params.put("recharge_amount", getPlan_amount());
                                params.put("benefit", getPlan_benefit());
                                params.put("transaction_id", getTransactionID());
                                params.put("otp", recharge_pre_paid_otp.getText().toString().trim());
                                params.put("secrete_otp", getSecretKey());
                                params.put("plan_id", getPlan_id());
                                params.put("money_type", getMoney_type());
                                params.put("circle_id", getCircleId());
                                Util.trackProductEvent(RechargePrepaidFragment.this, "Prepaid Balance Screen", "Click on Submit Button Rs : "+getPlan_amount().trim(), "Pay Now");


                                Util.logBeginCheckout(RechargePrepaidFragment.this,getPlan_amount(),"Pay Now");

                                new SubmitPrepaidTransTask().execute("https://www.operator.example/apiv7/rechargenumber/quicksubmitprepaidtransactioninfo", 2, params);
                            }
                        }

                    }

                    break;


                default:
                    break;
            }
        }
        catch(Exception e){
            // Any exception while handling a click is only printed, and the screen stays as it
            // was.
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the field holds at least one non-space character, so a whitespace-only
     * entry counts as empty.
     */
    public boolean isOtpEntered(){
        return recharge_pre_paid_otp.getText().toString().trim().length() > 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.recharge_pre_paid_otp:
                recharge_pre_paid_otp.setBackgroundResource(R.drawable.grey_edit_text);
                txtPrepaidOtpError.setVisibility(View.GONE);
                break;

            default:
                break;
        }
        return false;
    }

    public void setTransactionID(String transactionID) {
        // A missing extra becomes "", so request parameters built later never hold null for
        // transaction_id.
        this.transactionID = transactionID==null?"":transactionID;
    }

    public String getTransactionID() {
        return transactionID;
    }


    public String getPlan_amount() {
        return plan_amount;
    }

    public void setPlan_amount(String plan_amount) {
        this.plan_amount = plan_amount;
    }

    public String getAllowed_prepaid() {
        return allowed_prepaid;
    }

    public void setAllowed_prepaid(String allowed_prepaid) {
        this.allowed_prepaid = allowed_prepaid;
    }

    public String getMoney_type() {
        return money_type;
    }

    public void setMoney_type(String money_type) {
        this.money_type = money_type;
    }

    public String getSelectedMobileNumber() {
        return selectedMobileNumber;
    }

    public void setSelectedMobileNumber(String selectedMobileNumber) {
        this.selectedMobileNumber = selectedMobileNumber;
    }

    public String getPlan_benefit() {
        return plan_benefit;
    }

    public void setPlan_benefit(String plan_benefit) {
        this.plan_benefit = plan_benefit;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public String getPortal_transaction_id() {
        return portal_transaction_id;
    }

    public void setPortal_transaction_id(String portal_transaction_id) {
        // Null is turned into "" for the same reason as the transaction id.
        this.portal_transaction_id = portal_transaction_id==null?"":portal_transaction_id;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("SCREEN_TYPE",getIntent().getStringExtra("SCREEN_TYPE"));
        intent.putExtra("BACK", "BACK");
        setResult(RESULT_CANCELED,intent);
        finish();
    }

    /**
     * requests itemised prepaid info (and a new OTP) for the given payment type
     */
    public void callItemiesed(String pymtType){
        try {
            // commit writes close_screen "no" to the "itemised" preferences synchronously, before
            // the request starts.
            SharedPreferences settings = getSharedPreferences("user", 0);
            SharedPreferences pref = getSharedPreferences("itemised", 0); // 0 - for private mode
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("close_screen", "no");
            editor.commit();
            HashMap<String, String> params = APIUtils.getCommonParam(settings);
            // Uses selected_mobile_number, which only the itemised branch of onCreate sets. For
            // any other mode it is null.
            params.put("selected_mobile_no", selected_mobile_number);
            params.put("transaction_id", transactionID);
            params.put("portal_transaction_id", portal_transaction_id);
            params.put("payment_type", pymtType);

            new ItemiesedPerpaidTask().execute("https://www.operator.example/apiv7/customeraccount/getitemisedprepaidinfo", 2, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * private class for submit prepaid recharge request
     */
    class SubmitPrepaidTransTask extends JsonTaskBase {
        /**
         * The dialog shown here stays up until onTaskComplete dismisses it, so one is shown per
         * request.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            APIUtils.showDialog(RechargePrepaidFragment.this, Application.getString("plz_wait",R.string.plz_wait), "", false);
        }

        @Override
        protected void onTaskComplete(JSONObject response) {
            try {

                // The dialog is dismissed first, so a parsing failure below still clears it.
                APIUtils.dismissDialog();
                // optString returns "" for a missing key, so status is never null here. Success
                // means "true" or "success" in any case.
                String status = response.optString("status");
                String message = response.optString("message");
                if (status != null && (status.equalsIgnoreCase("true") || status.equalsIgnoreCase("success"))) {
                    // A missing "result" throws here. The catch prints it, and the user stays on
                    // this screen with no message.
                    JSONObject result = response.getJSONObject("result");
                    Intent intent = new Intent(RechargePrepaidFragment.this, PaymentSuccessActivity.class);
                    intent.putExtra("recharge_amount", getPlan_amount());
                    // The portal transaction id is passed on as the order id, and the balance and
                    // offer fields come from the server result.
                    intent.putExtra("order_id", portal_transaction_id);
                    intent.putExtra("payment_type", "prepaid");
                    intent.putExtra("selected_mobile_no", getSelectedMobileNumber());
                    intent.putExtra("remaining_balance", result.optString("main_balance"));
                    intent.putExtra("offer_image", result.optString("offer_image"));
                    intent.putExtra("productcategory", result.optString("productCategory"));
                    startActivity(intent);
                    // Finishing after the success screen starts means back from it does not return
                    // to this OTP screen.
                    finish();
                } else {
                    // On failure the server message is shown and the screen stays open, so the
                    // user can retry or request a new OTP.
                    Toast.makeText(RechargePrepaidFragment.this, message, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * private class for send OTP for prepaid recharge request
     */
    class SendOtpPrepaidRechargeTask extends JsonTaskBase {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            APIUtils.showDialog(RechargePrepaidFragment.this, Application.getString("plz_wait",R.string.plz_wait), "", false);
        }

        @Override
        protected void onTaskComplete(JSONObject response) {
            try {

                APIUtils.dismissDialog();
                String status = response.optString("status");
                String message = response.optString("message");
                // Only a "true" status counts as success here, unlike the submit task, which also
                // accepts "success".
                if("true".equalsIgnoreCase(status)) {
                    JSONObject result = response.getJSONObject("result");
                    // The returned OTP becomes secretKey, which the recharge submit requires to be
                    // non-blank.
                    setSecretKey(result.optString("otp"));
                    setCircleId(result.optString("circle_id"));
                    // Changing the label to the resend text marks the OTP as requested for the
                    // submit check.
                    sendOtpLayout.setText(Application.getString("resend_otp",R.string.resend_otp));
                    // A tapped send or resend shows the fixed notification text, while the
                    // automatic first request shows the server message.
                    if(IRresend){
                        Toast.makeText(RechargePrepaidFragment.this, Application.getString("otp_notification_text",R.string.otp_notification_text), Toast.LENGTH_LONG).show();
                    } else{
                        Toast.makeText(RechargePrepaidFragment.this, message, Toast.LENGTH_LONG).show();
                    }
                }else{
                    // On failure secretKey and the label are unchanged, so submit stays blocked
                    // until a later request succeeds.
                    Toast.makeText(RechargePrepaidFragment.this, message, Toast.LENGTH_SHORT).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * private class for itemised prepaid request
     */
    class ItemiesedPerpaidTask extends JsonTaskBase {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            APIUtils.showDialog(RechargePrepaidFragment.this, Application.getString("plz_wait",R.string.plz_wait), "", false);
        }

        @Override
        protected void onTaskComplete(JSONObject response) {
            // The dismiss call sits outside the try, so the dialog closes even if reading the
            // response throws.
            APIUtils.dismissDialog();
            try {
                String status = response.optString("status");
                String message = response.optString("message");
                if("true".equalsIgnoreCase(status)) {

                    JSONObject jsonObject = response.getJSONObject("result");
                    // The OTP data sits under result.prepaid_info. If either object is missing,
                    // getJSONObject throws and the catch leaves the old values in place.
                    jsonObject = jsonObject.getJSONObject("prepaid_info");
                    // Replaces the secret OTP that the itemised submit sends, so the latest resend
                    // wins.
                    screteOtp = jsonObject.optString("otp");
                    textOTP = jsonObject.optString("otp_text");

                    // On success a toast appears only when the server message is non-blank, while
                    // failure always shows the message, even an empty one.
                    if(message!=null && message.trim().length()>0)
                    {
                        Toast.makeText(RechargePrepaidFragment.this, message, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(RechargePrepaidFragment.this, message, Toast.LENGTH_SHORT).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Handles the response to the itemised-bill submit. The screen finishes after both a success
     * and a failure response.
     */
    class ItemisedBillGeneratedTransTask extends JsonTaskBase {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            APIUtils.showDialog(RechargePrepaidFragment.this, Application.getString("plz_wait",R.string.plz_wait), "", false);
        }

        @Override
        protected void onTaskComplete(JSONObject response) {
            try {
                APIUtils.dismissDialog();
                String status = response.optString("status");
                String message = response.optString("message");
                if ("true".equalsIgnoreCase(status)) {


                    // optJSONObject returns null when "result" is missing. The next line then
                    // throws, the catch prints it, and the screen stays open.
                    JSONObject result = response.optJSONObject("result");
                    String mainBalance = result.optString("main_balance");
                    String selected_mobile_no = result.optString("selected_mobile_no");
                    DBService dbEngine = DBService.getInstance(RechargePrepaidFragment.this);
                    // The locally stored balance is updated for the mobile number in the response,
                    // not the number sent in the request.
                    dbEngine.updateCustomerBalance(dbEngine.getWritableDatabase(), selected_mobile_no, mainBalance);

                    Toast.makeText(RechargePrepaidFragment.this, message, Toast.LENGTH_LONG).show();
                    // The server message is shown, and this screen then closes.
                    finish();
                }else{
                    Toast.makeText(RechargePrepaidFragment.this, message, Toast.LENGTH_LONG).show();
                    // A failure status also shows the server message and closes the screen, so the
                    // user has to start again from the previous screen.
                    finish();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


    }

}
