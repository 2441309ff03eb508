/*
 * Shows a dialog for linking an extra mobile number to the user's account, using two server
 * requests. Typing a ten-digit number, or tapping resend, posts that number for verification and
 * asks the server to send an OTP. The reply's secret OTP and circle id are kept in fields. Confirm
 * checks the inputs, then posts the number, the typed OTP and those saved values. On success the
 * returned account details are written to the local database, SIM and device details are posted,
 * and the hosting activity is started afresh and finished.
 */
package com.talrimex.india.screens.OtherNavigation;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.db.DBService;
import com.talrimex.india.model.MyAccount;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;
import com.talrimex.india.utils.JsonTaskBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddFragment extends DialogFragment {
    private static final String TAG = "LogsAddFragment";
    EditText mobileNumberEditText;
    Button confirmBtn;
    EditText otpEditText;
    private Activity activity;
    /**
     * Set by addNewNumber and read later by its reply callback and by
     * sendCaptureDetailsAfterAddingNewNumber, so the number travels between the two asynchronous
     * requests.
     */
    private String newlyAddedMobileNo;
    /**
     * Filled with secreteOtp by the verification reply and sent back with the add-number request;
     * it holds whatever the most recent successful verification returned.
     */
    private String secreteOtp;
    private String circleId;
    TextView resentOTPButton;
    /**
     * Set only by the resend button; it picks which toast the verification reply shows and is
     * reset to false after every reply.
     */
    boolean IsResend = false;

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Keeps the caller's activity in a field; onCreateDialog falls back to getActivity when this
     * field is null, for instance when the fragment was created without this factory.
     */
    public static AddFragment newInstance(Activity activity) {
        AddFragment f = new AddFragment();
        f.activity = activity;
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog here returns the dialog built in onCreateDialog; clearing its window
        // background lets only the inflated layout's own drawable show.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (activity == null) activity = getActivity();
        final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);

        try {

            // Inflated with no parent because the view is handed to the dialog through
            // setContentView below.
            final View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_add_new_no, null);
            APIUtils.registerFragmentEvent(getActivity(), "Add Number");

            mobileNumberEditText = (EditText) layout.findViewById(R.id.mobileEditText);
            otpEditText = (EditText) layout.findViewById(R.id.otpEditText);
            resentOTPButton = (TextView) layout.findViewById(R.id.resend_otp_btn);
            TextView addNumbertitle = (TextView) layout.findViewById(R.id.add_number_title);
            // Each label is looked up by a string key, with the matching string resource passed in
            // as well.
            addNumbertitle.setText(Application.getString("title_activity_add_new_number", R.string.title_activity_add_new_number));

            resentOTPButton.setText(Application.getString("resend_otp", R.string.resend_otp));
            otpEditText.setHint(Application.getString("enter_otp_text", R.string.enter_otp_text));
            mobileNumberEditText.setHint(Application.getString("ent_mob_num_text", R.string.ent_mob_num_text));

            dialog.setContentView(layout);

            confirmBtn = (Button) layout.findViewById(R.id.add_cnfm_button_id);
            confirmBtn.setText(Application.getString("confirm", R.string.confirm));

            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mobileNo = mobileNumberEditText.getText().toString();
                    String otp = otpEditText.getText().toString();
                    // Checks run in order: both fields blank gives the details message; otherwise
                    // a trimmed number whose length is not 10 gives the invalid-number message;
                    // otherwise a blank OTP gives the OTP message. For example, number "98765"
                    // with OTP "1234" fails the second check.
                    if (mobileNo.trim().length() == 0 && otp.trim().length() == 0) {
                        Toast.makeText(activity, Application.getString("plzentr_details", R.string.plzentr_details), Toast.LENGTH_SHORT).show();
                    } else if (mobileNo.trim().length() != 10) {
                        Toast.makeText(activity, Application.getString("plzenter_valid_tele", R.string.plzenter_valid_tele), Toast.LENGTH_SHORT).show();
                    } else if (otp.trim().length() == 0) {
                        Toast.makeText(activity, Application.getString("plzentr_otpt", R.string.plzentr_otpt), Toast.LENGTH_SHORT).show();
                    } else {
                        Util.trackProductEvent(activity,"Add New Number Dialog","Click on Confirm Button","Confirm Button");
                        //register to new Number


                        addNewNumber(mobileNo.trim(), otp.trim());
                        // addNewNumber only starts an asynchronous request, so the dialog closes
                        // at once and the outcome is shown by toasts and the progress dialog on
                        // the activity.
                        dialog.dismiss();

                    }

                }
            });
            // The dialog is shown from inside onCreateDialog, before the remaining listeners are
            // attached.
            dialog.show();


            // When user click on cancel
            View.OnClickListener closeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hides the soft keyboard of whatever view has focus before dismissing, so it
                    // does not stay open over the activity.
                    InputMethodManager inputMethodmanager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focusedView = getActivity().getCurrentFocus();
                    if(inputMethodmanager!=null && focusedView!=null) inputMethodmanager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

                    dialog.dismiss();
                }

            };

            layout.findViewById(R.id.id_close).setOnClickListener(closeListener);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Taps outside are ignored, so the dialog closes only through the close button or a
            // valid confirm.
            dialog.setCanceledOnTouchOutside(false);


            mobileNumberEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {


                    // Fires whenever the raw, untrimmed text is exactly 10 characters long.
                    // Deleting a digit and typing it again sends another verification request.
                    if (s.length() == 10) {
                        String mobileNo = s.toString();
                        verifyMobileForAdd(mobileNo);
                        // The wait dialog is shown after the request is started; the verification
                        // reply dismisses it whatever its status.
                        APIUtils.showDialog(activity, Application.getString("plz_wait", R.string.plz_wait), "", false);

                    }
                }
            });

            resentOTPButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mobile = mobileNumberEditText.getText().toString().trim();
                    // The number is trimmed here, so " 9876543210" with a leading space still
                    // passes. IsResend makes a successful reply show the OTP notice instead of the
                    // server's message.
                    if (mobile.length() == 10) {
                        IsResend = true;
                        verifyMobileForAdd(mobile);
                    } else {
                        Toast.makeText(activity, Application.getString("plzenter_valid_tele", R.string.plzenter_valid_tele), Toast.LENGTH_LONG).show();
                    }

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return dialog;
    }

    /**
     * Sends the number with the OTP flag set, using the common parameters built from the "user"
     * preferences. Session token and customer id are removed from this request only. A reply whose
     * status equals "true", ignoring case, updates secreteOtp and circleId from the parsed map.
     * Any other reply leaves both fields unchanged and shows the server's message.
     */
    private void verifyMobileForAdd(String mobile) {

        try {
            SharedPreferences pref = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
            Map<String, String> params = APIUtils.getCommonParam(pref);
            String url = "https://www.carrier.example/apiv7/registration/verifymobilenumber";

            params.put("msidn", mobile);
            params.put("send_otp_flag", "1");
            params.remove("session_token");
            params.remove("customer_id");


            JsonTaskBase mJsonTask = new JsonTaskBase() {

                @Override
                protected void onTaskComplete(JSONObject response) {

                    String status = response.optString("status");
                    String message = response.optString("message");

                    if ("true".equalsIgnoreCase(status)) {
                        Map<String, String> mapVerify = APIUtils.getverifyMobResponse(response);
                        if (mapVerify != null) {
                            secreteOtp = mapVerify.get("secrete_otp");
                            circleId = mapVerify.get("circle_id");
                        }

                    }
                    APIUtils.dismissDialog();
                    // The OTP notice appears only when this was a resend and the status was true.
                    // Every other reply, including a failed resend, shows the server's message
                    // text.
                    if (IsResend && "true".equalsIgnoreCase(status)) {
                        Toast.makeText(activity, Application.getString("otp_notification_text", R.string.otp_notification_text), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                    IsResend = false;

                }
            };
            mJsonTask.execute(url, 2, params);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the number and typed OTP together with the circle id and secret OTP saved by
     * verification. The request runs asynchronously, and its progress dialog is shown in
     * onPreExecute and dismissed first thing in the reply.
     */
    private void addNewNumber(String mobileNo, String otp) {
        try {
            newlyAddedMobileNo = mobileNo;

            SharedPreferences pref = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
            Map<String, String> params = APIUtils.getCommonParam(pref);
            String url = "https://www.carrier.example/apiv7/customeraccount/addnewnumber";

            params.put("mobile_no", mobileNo);
            params.put("circle_id", circleId);
            params.put("otp", otp);
            params.put("secrete_otp", secreteOtp);


            JsonTaskBase addNewNumberTask = new JsonTaskBase() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    APIUtils.showDialog(activity, Application.getString("plz_wait", R.string.plz_wait), Application.getString("adding", R.string.adding), false);

                }

                @Override
                protected void onTaskComplete(JSONObject response) {

                    APIUtils.dismissDialog();

                    String status = response.optString("status");
                    String message = response.optString("message");

                    if ("true".equalsIgnoreCase(status)) {
                        try {
                            //success case


                            JSONObject resultJson = response.getJSONObject("result");
                            String circleName = resultJson.optString("circle");
                            // This local variable shadows the field, so the stored record gets the
                            // circle id from this reply rather than the one from verification.
                            String circleId = resultJson.optString("circle_id");
                            String balance = resultJson.optString("balance");
                            String type = resultJson.optString("type");
                            String data_balance = resultJson.optString("data_balance");


                            MyAccount objMyaccount = new MyAccount();
                            objMyaccount.setMobile(newlyAddedMobileNo);
                            objMyaccount.setCircle(circleName);
                            objMyaccount.setCircleId(circleId);
                            objMyaccount.setBal(balance);
                            objMyaccount.setType(type);
                            objMyaccount.setDataBalance(data_balance);

                            // The new number is written to the local database before the restart,
                            // so the rebuilt list includes it.
                            DBService.getInstance(activity).insertCustomerNumber(null, objMyaccount);
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                            // The capture request is started before this activity finishes and
                            // runs on its own.
                            sendCaptureDetailsAfterAddingNewNumber();
                            Intent intent = new Intent(activity, AddNewNumberActivity.class);
                            activity.startActivity(intent);
                            // Starting a new AddNewNumberActivity and finishing the current one
                            // rebuilds the number list. Activities reach this dialog through
                            // AddFragment.newInstance, which passes an AddNewNumberActivity.
                            activity.finish();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                    } else {
                        //fail case
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                }
            };
            addNewNumberTask.execute(url, 2, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Reads saved SIM and device values from the "user" preferences, where any missing key becomes
     * an empty string. It adds them to the common parameters and posts them with call_at set to
     * "SecondaryNumber" and msidn set to the number just added.
     */
    public void sendCaptureDetailsAfterAddingNewNumber() {
        SharedPreferences prefs = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
        HashMap hashMap;
        try {
            String SubscriberId = prefs.getString("subscriberId", "");
            String SimOperator = prefs.getString("simOperator", "");
            String OperatorName = prefs.getString("operatorName", "");
            String DeviceId = prefs.getString("udid", "");
            String NetworkOperatorName = prefs.getString("networkOperatorName", "");
            String SerialNumber = prefs.getString("serialNumber", "");
            prefs.getString("msidn", "");
            String number = prefs.getString("gcm_updated", "");
            String Sim2UdId = prefs.getString("sim2UdId", "");
            String Sim2OperatorName = prefs.getString("sim2OperatorName", "");
            String Sim2Number = prefs.getString("sim2Number", "");
            String Number = prefs.getString("Number", "");


            String url = "https://www.carrier.example/apiv7/registration/capturesimdetail";
            hashMap = APIUtils.getCommonParam(prefs);
            hashMap.put("number", Number);
            hashMap.put("device_type", "android");
            // device_token is taken from the "gcm_updated" preference, while NetworkType is always
            // sent as the fixed value "WIFI".
            hashMap.put("device_token", number);
            hashMap.put("SubscriberId", SubscriberId);
            hashMap.put("SimOperator", SimOperator);
            hashMap.put("OperatorName", OperatorName);
            hashMap.put("DeviceId", DeviceId);
            hashMap.put("NetworkType", "WIFI");
            hashMap.put("NetworkOperatorName", NetworkOperatorName);
            hashMap.put("SerialNumber", SerialNumber);
            hashMap.put("call_at", "SecondaryNumber");
            hashMap.put("msidn", newlyAddedMobileNo);
            hashMap.put("Sim2Number", Sim2Number);
            hashMap.put("Sim2OperatorName", Sim2OperatorName);
            hashMap.put("Sim2UdId", Sim2UdId);
            JsonTaskBase sendCapturemsg = new JsonTaskBase() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The map is copied into a JSONObject, so removing session_token affects only
                    // the logged text and not the parameters that are sent.
                    JSONObject json = new JSONObject(hashMap);
                    // keep the session token out of the log
                    json.remove("session_token");
                    Log.i(TAG, "Login Parameter: " + json.toString());
                }

                @Override
                protected void onTaskComplete(JSONObject response) {
                    String jsonString = response.toString();
                    String status = response.optString("status");
                    if ("true".equalsIgnoreCase(status)) {
                        JSONObject jsonObject = response.optJSONObject("result");
                    }
                }


            };

            sendCapturemsg.execute(url, 2, hashMap);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
