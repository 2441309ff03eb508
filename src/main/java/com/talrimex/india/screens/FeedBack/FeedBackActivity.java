/*
 * Collects user feedback (email, subject, message, and a 10-digit number when the user is not
 * logged in), validates it on submit, and posts it with common request parameters through
 * JsonTaskBase. On a "true" status it shows FeedFragment, whose buttons finish the activity, and
 * saves a copy through DBService; otherwise it toasts the server message. Login state is whether
 * the "loggedIn" key exists in the "user" preferences, and it decides both the number field's
 * visibility and which number is sent and stored. verifyNumber is a separate request that saves
 * the returned circle_id into the same preferences.
 */
package com.talrimex.india.screens.FeedBack;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.db.DBService;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.JsonTaskBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends AppCompatActivity {

    /**
     * Overwritten from the number field on every submit and read again by the request callback
     * when it saves the feedback, so a later submit replaces it before an earlier request
     * finishes.
     */
    String mobileNo;
    Context context;
    private String TAG = "FeedBackActivityLogs";
    /**
     * Written only by verifyNumber: reset to an empty string before the request and set from the
     * response's circle_id on success.
     */
    private String circleId;
    EditText emailView;
    SharedPreferences lSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        APIUtils.registerActivityEvent(FeedBackActivity.this,"Send Feedback");
        context = FeedBackActivity.this;
        try
        {
            final Toolbar toolbar = APIUtils.setPageTitle(FeedBackActivity.this, Application.getString
                    ("title_activity_feed_back", R.string.title_activity_feed_back));
            setSupportActionBar(toolbar);
            // The toolbar's first child acts as the back control: it runs the normal back
            // handling, then hides the soft keyboard if some view still has focus.
            toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedBackActivity.this.onBackPressed();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    View focus = getCurrentFocus();
                    if (imm != null && focus != null) {
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                }
            });
            // The "user" preferences hold the login marker and the common request values; a
            // missing "loggedIn" key is treated as not logged in everywhere in this activity.
            lSharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
            final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/TelenorFont/TelenorLight_1.otf");
            emailView = (EditText) findViewById(R.id.email_id);
            emailView.setTypeface(font);
            final EditText subjectView = (EditText) findViewById(R.id.subject_id);
            final EditText contentView = (EditText) findViewById(R.id.feedback_id);
            final EditText mobile_noView = (EditText) findViewById(R.id.enter_mob_no);
            subjectView.setTypeface(font);
            contentView.setTypeface(font);
            mobile_noView.setTypeface(font);
            mobile_noView.setHint(Application.getString("enter_your_telenor_number", R.string.enter_your_telenor_number));
            emailView.setHint(Application.getString("email_enter",R.string.email_enter));
            subjectView.setHint(Application.getString("sub_text", R.string.sub_text));
            contentView.setHint(Application.getString("ur_fdbck", R.string.ur_fdbck));
            // The number field is made visible only for users who are not logged in, and only for
            // them does submit check the number.
            if (lSharedPreferences.getString("loggedIn", null) == null) {
                mobile_noView.setVisibility(View.VISIBLE);
            }

            mobile_noView.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, final int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The keyboard is hidden once the text is exactly 10 characters long; for
                    // example, typing the tenth digit hides it, while an eleventh character does
                    // not trigger this again.
                    if (s.length() == 10) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                }
            });

            final Button mSubmitButton = (Button) findViewById(R.id.btn_submit_id);
            mSubmitButton.setText(Application.getString("submit_button", R.string.submit_button));
            mSubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // All four fields are read once per click, and the callback below uses
                        // these copies.
                        final String telenor_no = mobile_noView.getText().toString();
                        final String email = emailView.getText().toString();
                        final String sub = subjectView.getText().toString();
                        final String message = contentView.getText().toString();

                        // Check if user is not logged in then apply entered number validation
                        if (lSharedPreferences.getString("loggedIn", null) == null) {
                            // Only the trimmed length is checked, so " 9876543210 " passes, with
                            // 10 characters after trimming; the untrimmed text is what gets sent.
                            if (mobile_noView.getText().toString().trim().length() != 10) {
                                Toast.makeText(FeedBackActivity.this, Application
                                        .getString("plzenter_valid_tele", R.string
                                        .plzenter_valid_tele), Toast.LENGTH_SHORT).show();
                                mobile_noView.requestFocus();
                                return;
                            }
                        }

                        // Mandatory validations

                        if ((email.trim().length() == 0) || !(Patterns.EMAIL_ADDRESS
                                .matcher(email).matches())) {
                            Toast.makeText(FeedBackActivity.this, Application.getString
                                    ("plzenter_valid_email", R.string.plzenter_valid_email),
                                    Toast.LENGTH_SHORT).show();
                            emailView.requestFocus();
                            return;
                        }

                        if (sub.trim().length() == 0) {
                            Toast.makeText(FeedBackActivity.this, Application.getString
                                    ("plzenter_sub", R.string.plzenter_sub), Toast.LENGTH_SHORT).show();
                            subjectView.requestFocus();
                            return;
                        }


                        if (message.trim().length() == 0) {
                            Toast.makeText(FeedBackActivity.this, Application.getString
                                    ("plzenter_feedbck", R.string.plzenter_feedbck), Toast.LENGTH_SHORT).show();
                            contentView.requestFocus();
                            return;
                        }

                        final SharedPreferences userPreferencesGlobal = getSharedPreferences("user", Context.MODE_PRIVATE);
                        // Starts from the shared common parameters built from the stored user
                        // preferences; the feedback fields are then added to or override this map.
                        Map<String, String> paramas = APIUtils.getCommonParam(userPreferencesGlobal);
                        // mobileNo is a field; it is refreshed from the number field on every
                        // submit.
                        mobileNo = telenor_no;
                        if(mobileNo==null)
                        {
                            mobileNo = telenor_no;
                            paramas.put("selected_mobile_no",mobileNo);
                        }
                        else {
                            paramas.put("selected_mobile_no",mobileNo);
                        }

                        paramas.put("email_id", email);
                        paramas.put("subject", sub);
                        paramas.put("message", message);
                        // A guest's typed number is sent as "msidn". For a logged-in user whose
                        // common parameters have no msidn or an empty one, the sent map is left
                        // unchanged, and only mobileNo, which is used for the local record, takes
                        // the stored "msidn", falling back to the typed number.
                        if (lSharedPreferences.getString("loggedIn", null) == null) {
                            paramas.put("msidn",mobileNo);
                        }
                        else if((paramas.get("msidn") == null) || (paramas.get("msidn").equalsIgnoreCase("")))
                        {
                            mobileNo = userPreferencesGlobal.getString("msidn",mobileNo);
                        }

                        // The request shows a shared progress dialog through APIUtils before it
                        // starts and dismisses it first thing in the callback.
                        new JsonTaskBase() {
                            private ProgressDialog mDialog;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                APIUtils.showDialog(FeedBackActivity.this,  Application.getString
                                        ("plz_wait", R.string.plz_wait),"", true);
                            }

                            @Override
                            protected void onTaskComplete(JSONObject resp) {
                                APIUtils.dismissDialog();
                                // optString yields an empty string when a key is missing, so a
                                // response without "status" counts as a failure; the comparison
                                // ignores case.
                                String status =(String) resp.optString("status");
                                String msg =(String) resp.optString("message");
                                if("true".equalsIgnoreCase(status))
                                {
                                    // On success the thank-you dialog is shown and the feedback is
                                    // saved locally with the mobileNo current at callback time.
                                    FeedFragment dialog = FeedFragment.newInstance(context);
                                    dialog.show(getFragmentManager(), "Dialogg Fragment");
                                    storeFeedbackInDB(context,mobileNo,email,sub,message);

                                }
                                else
                                {
                                    // The fallback text is used only when the response has no
                                    // "message" key at all; an empty message is shown as an empty
                                    // toast.
                                    Toast.makeText(FeedBackActivity.this,
                                            (String)resp.optString("message","Unable to process your request. Please try again later."),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }.execute("https://www.carrier.example/apiv7/otherservices/sendcustomerfeedback", 2, paramas);
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts the number as "msidn" along with the common parameters; only num is read, and the
     * remaining flags do not affect the request.
     */
    private void verifyNumber(String num, boolean isAuto, boolean state, boolean isSms, boolean isForgotPwd) {
        final HashMap<String, String> paramas = APIUtils.getCommonParam(lSharedPreferences);
        paramas.put("msidn", num);

        new JsonTaskBase() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                circleId = "";

            }

            @Override
            protected void onTaskComplete(JSONObject resp) {
                try {
                    APIUtils.dismissDialog();
                    String status =(String) resp.optString("status");
                    // On success the circle_id from the parsed response is committed to the "user"
                    // preferences synchronously and focus moves to the email field.
                    if("true".equalsIgnoreCase(status)) {
                        Map<String, String> data = APIUtils.getverifyMobResponse(resp);
                        circleId = data.get("circle_id");
                        SharedPreferences.Editor mEditor = lSharedPreferences.edit();
                        mEditor.putString("circle_id", circleId);
                        emailView.requestFocus();
                        mEditor.commit();
                    }
                    else
                    {
                        // On failure the request parameters are logged and the server message, or
                        // a fallback, is shown as a long toast.
                        Log.e(TAG, "Verify mobile number parameter"+paramas.toString());
                        Toast.makeText(context, (String)resp.optString("message","Unable to process your request. Please try again later."), Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }.execute("https://www.carrier.example/apiv7/registration/verifymobilenumber", 2, paramas);

    }

    /**
     * Any exception from the database write is discarded, so a failed local save does not affect
     * the success dialog that is already showing.
     */
    private void storeFeedbackInDB(Context context, String mobileNo, String emailId, String subject, String feedback) {
        try{
            DBService.getInstance(context).storeFeedback(mobileNo,emailId,subject,feedback);
        }catch (Exception e){

        }
    }


    /**
     * The context passed to newInstance is held per instance; the dialog and both buttons use
     * the hosting activity.
     */
    public static class FeedFragment extends DialogFragment {
        Context mContext;

        public static FeedFragment newInstance(Context cntx) {
            FeedFragment fragment = new FeedFragment();
            fragment.mContext = cntx;

            return fragment;
        }


        /**
         * Both the close view and the OK button dismiss the dialog and finish the activity,
         * returning the user from the feedback screen. Outside touches cannot cancel it; the back
         * key, which that setting does not cover, closes only the dialog.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Built and inflated on getActivity().
            final Activity activity = getActivity();
            final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
            try {
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_feddback, null);
                TextView success_tex = (TextView) view.findViewById(R.id.success_dialog_id);
                success_tex.setText(Application.getString("telenor", R.string.telenor));
                TextView text_thx = (TextView) view.findViewById(R.id.thanks);
                text_thx.setText(Application.getString("thanks", R.string.thanks));
                TextView text_feedback = (TextView) view.findViewById(R.id.feedback_id);
                text_feedback.setText(Application.getString("fdbck_submited", R.string.fdbck_submited));
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(view);
                dialog.setCanceledOnTouchOutside(false);


                View id_close = view.findViewById(R.id.id_close);

                id_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        activity.finish();
                    }
                });

                TextView ok_button = (TextView) view.findViewById(R.id.success_ok_button);
                ok_button.setText(Application.getString("ok", R.string.ok));

                ok_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        activity.finish();
                    }
                });
            } catch (Exception e) {
                // A failure while building the view is only logged, and the dialog is returned
                // possibly without content or working buttons.
                e.printStackTrace();
            }
            return dialog;
        }
    }

}
