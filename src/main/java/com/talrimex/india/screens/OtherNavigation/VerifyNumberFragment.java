/*
 * Shows a dialog that takes a mobile number and, once ten characters are typed, posts it for
 * verification and reports the result to a listener. newInstance stores the host activity, and
 * onCreateDialog builds the dialog and wires the close button, the confirm button and a text
 * watcher. The watcher starts verifyMobileNumber, guarded by the verifying flag, and the async
 * task's completion clears that flag. It then builds a result map, calls the listener's success or
 * fail method and closes the progress dialog. The confirm button only checks the length and
 * dismisses, so it never sends a request itself.
 */
package com.talrimex.india.screens.OtherNavigation;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.talrimex.india.verify.NumberVerifyListener;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.JsonTaskBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifyNumberFragment extends DialogFragment {
    private static final String TAG = VerifyNumberFragment.class.getSimpleName();
    /**
     * Set by newInstance; a fragment recreated through its no-argument constructor has this null,
     * which is why onCreateDialog falls back to getActivity().
     */
    private Activity activity;
    /**
     * Receives the verification outcome; if it is never set, the request still runs but its result
     * is dropped.
     */
    private NumberVerifyListener iVerifyMobile;
    /**
     * True while a request is in flight, so repeated text changes at length 10 do not send
     * duplicate requests; it is cleared on completion or when building the request throws.
     */
    private boolean verifying;


    public void setiVerifyMobile(NumberVerifyListener iVerifyMobile) {
        this.iVerifyMobile = iVerifyMobile;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public static VerifyNumberFragment newInstance(Activity activity) {
        VerifyNumberFragment fragment = new VerifyNumberFragment();
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Runs after onCreateDialog, so getDialog() returns the dialog built there.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The base Fragment implementation returns null, so the dialog keeps the content view set
        // in onCreateDialog.
        View rootView = super.onCreateView(inflater, container,
                savedInstanceState);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (activity == null) {
            activity = getActivity();
        }
        final Dialog myDialog = new Dialog(activity, R.style.CustomDialogTheme);

        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View inflatedLayout = inflater.inflate(R.layout.dialog_verify_number, null);
            APIUtils.registerFragmentEvent(getActivity(), "Verify Number");
            final EditText mobileView = (EditText) inflatedLayout.findViewById(R.id.mobileEditText);
            TextView textView = (TextView) inflatedLayout.findViewById(R.id.phone_number_title);
            // The same localized text serves as both the title and the input hint.
            textView.setText(Application.getString("ent_mob_num_text", R.string.ent_mob_num_text));
            mobileView.setHint(Application.getString("ent_mob_num_text", R.string.ent_mob_num_text));
            myDialog.setContentView(inflatedLayout);
            Button plus_button_id = (Button) inflatedLayout.findViewById(R.id.add_cnfm_button_id);
            plus_button_id.setText(Application.getString("confirm", R.string.confirm));

            plus_button_id.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mNumber = mobileView.getText().toString();

                    // Only the ends are trimmed, so "98765 43210" has length 11 and is rejected,
                    // while a valid ten-character entry just closes the dialog because the watcher
                    // has already sent the request.
                    if (mNumber.trim().length() == 0) {
                        Toast.makeText(activity, Application.getString("plzentr_details", R.string.plzentr_details), Toast.LENGTH_SHORT).show();
                    } else if (mNumber.trim().length() != 10) {
                        Toast.makeText(activity, Application.getString("plzenter_valid_tele", R.string.plzenter_valid_tele), Toast.LENGTH_SHORT).show();
                    } else {
                        myDialog.dismiss();
                    }

                }
            });

            myDialog.show();

            inflatedLayout.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the keyboard using the host activity's focused view; with no focus
                    // there is no window token to pass.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focused = getActivity().getCurrentFocus();
                    if (imm != null && focused != null) {
                        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                    }
                    myDialog.dismiss();
                }
            });
            myDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Outside taps do not dismiss, leaving only the close button or a valid confirm.
            myDialog.setCanceledOnTouchOutside(false);
            mobileView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A full 10-digit number triggers verification right away
                    if (s.length() == 10 && !verifying) {
                        verifying = true;
                        String cName = s.toString();
                        verifyMobileNumber(cName);
                        // The progress dialog opened here is closed by APIUtils.dismissDialog in
                        // the task's onTaskComplete.
                        APIUtils.showDialog(activity, Application.getString("plz_wait", R.string.plz_wait), "", false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myDialog;
    }

    private void verifyMobileNumber(final String numberForVerification) {
        try {

            // Starts from the common parameters stored in the "user" preferences, adds the number
            // and send_otp_flag "0", and drops session_token and customer_id so neither is sent
            // with this request.
            final Map<String, String> commonParam = APIUtils.getCommonParam(activity.getSharedPreferences("user", Context.MODE_PRIVATE));
            commonParam.put("msidn", numberForVerification);
            commonParam.put("send_otp_flag", "0");
            commonParam.remove("session_token");
            commonParam.remove("customer_id");
            JsonTaskBase jsonObjectAsyncClass = new JsonTaskBase() {
                @Override
                protected void onTaskComplete(JSONObject jo) {
                    // Cleared first so a new attempt is possible even if later handling throws.
                    verifying = false;

                    String iStatus = jo.optString("status");
                    String iMessage = jo.optString("message");
                    // The map always holds message and mobileNumber; secrete_otp and circle_id are
                    // added only on success when the parsed response is non-null.
                    HashMap<String, String> loginDetail = new HashMap<>();


                    loginDetail.put("message", iMessage);
                    loginDetail.put("mobileNumber", numberForVerification);
                    // optString returns "" for a missing status, so that case, and any value other
                    // than "true" in any letter case, goes to onVerifyNumberFail.
                    if ("true".equalsIgnoreCase(iStatus)) {
                        Map<String, String> verifyMobResponse = APIUtils.getverifyMobResponse(jo);
                        if (verifyMobResponse != null) {
                            loginDetail.put("secrete_otp", verifyMobResponse.get("secrete_otp"));
                            loginDetail.put("circle_id", verifyMobResponse.get("circle_id"));
                        }
                        if (iVerifyMobile != null) {
                            iVerifyMobile.onVerifyNumberSuccess(loginDetail);
                        }
                    } else {
                        if (iVerifyMobile != null) {
                            iVerifyMobile.onVerifyNumberFail(loginDetail);
                        }
                    }
                    APIUtils.dismissDialog();
                }
            };
            String baseURL = "https://www.carrier-portal.example/apiv7/registration/verifymobilenumber";
            jsonObjectAsyncClass.execute(baseURL, 2, commonParam);
        } catch (Exception e) {
            // Resetting here lets the next full-length input try again.
            verifying = false;
            e.printStackTrace();
        }
    }
}
