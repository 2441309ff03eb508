/*
 * Dialog for removing an extra mobile number from the account by OTP. verifyMobileForDelete asks
 * the server to send an OTP and keeps the secret token from a successful reply in secretOtp. The
 * confirm button then sends that token, the typed OTP and the number to the removal endpoint
 * through confirmRemove. On success, the number is deleted from the local database, and
 * AddNewNumberActivity is finished and started again. The resend button reuses
 * verifyMobileForDelete, with isResend choosing which toast appears.
 */
package com.talrimex.india.screens.OtherNavigation;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.db.DBService;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.JsonTaskBase;

import java.util.Map;

import org.json.JSONObject;

public class RemoveFragment extends DialogFragment {

	/**
	 * Set by newInstance. When the fragment is recreated it is null, so onCreateDialog falls back
	 * to the host activity, whose cast assumes an AddNewNumberActivity.
	 */
	private AddNewNumberActivity activity;
	private String mobileToRemove = "";
	/**
	 * Token from the last successful verify reply. It stays empty until such a reply arrives and
	 * is sent as-is by confirmRemove.
	 */
	private String secretOtp = "";
	private Dialog mDialog = null;
    /**
     * Set only by the resend button and reset after every verify reply, so it affects just the
     * toast of that one reply.
     */
    boolean isResend=false;

	public static RemoveFragment newInstance(AddNewNumberActivity activity,
			String mobileToRemove) {

		RemoveFragment fragment = new RemoveFragment();
		fragment.activity = activity;
		fragment.mobileToRemove = mobileToRemove;
		// The number also goes into the arguments so that it survives recreation, when the plain
		// field is back to its empty default.
		Bundle args = new Bundle();
		args.putString("mobileToRemove", mobileToRemove);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		if (activity == null) {
			activity = (AddNewNumberActivity) getActivity();
		}
		if (mobileToRemove.length() == 0 && getArguments() != null) {
			mobileToRemove = getArguments().getString("mobileToRemove", "");
		}

		final Dialog lDialog = new Dialog((activity),
				R.style.CustomDialogTheme);

		mDialog = lDialog;
		try {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View view = inflater.inflate(R.layout.dialog_remove_no, null);
			lDialog.setContentView(view);

            APIUtils.registerFragmentEvent(getActivity(),"Remove Number");
            final EditText otpView = (EditText) view.findViewById(R.id.otpView_id);
            otpView.setHint(Application.getString("enter_otp_text", R.string.enter_otp_text));

            final TextView resendButton = (TextView) view.findViewById(R.id.remove_sendOtpBtn);
            resendButton.setText(Application.getString("resend_otp",R.string.resend_otp));

            final TextView tvHeader = (TextView) view.findViewById(R.id.dialog_title);
            tvHeader.setText(Application.getString("remove_number", R.string.remove_number));


            final TextView chooseText = (TextView) view.findViewById(R.id.beepView);
            chooseText.setText(Application.getString("has_ur_cell", R.string.has_ur_cell));

            final TextView tv = (TextView) view.findViewById(R.id.enterOTPview);
            tv.setText(Application.getString("plz_enter_otp_below", R.string.plz_enter_otp_below));


            resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isResend=true;
                    verifyMobileForDelete(mobileToRemove);


                }
            });

            final TextView confirmButton = (TextView) view.findViewById(R.id.cnfm_button_id);
            confirmButton.setText(Application.getString("confirm",R.string.confirm));
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// call API
					final String otp = otpView.getText().toString();

					// Blank OTPs and OTPs longer than six characters after trimming are rejected
					// with a toast, and the dialog stays open; "12345" passes, while "1234567"
					// does not.
					if (otp.trim().length() == 0
							|| otp.trim().length() > 6) {
						Toast.makeText(
								activity,
								Application
										.getString("recharge_pre_paid_otp", R.string.recharge_pre_paid_otp),
								Toast.LENGTH_LONG).show();
						return;
					}

					// The dialog is dismissed right after the request is started, so the result
					// appears only as a toast.
					confirmRemove(otp.trim(), mobileToRemove, secretOtp);

					lDialog.dismiss();
				}
			});

			lDialog.show();
			// Touches outside the dialog do not close it; the close button, confirm or the back
			// key do.
			lDialog.setCanceledOnTouchOutside(false);
			final View closeButton = view.findViewById(R.id.id_close);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lDialog.dismiss();
				}
			});

			lDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lDialog;
	}

	public void verifyMobileForDelete(String mobileNo) {
        mobileToRemove = mobileNo;

        try {
            SharedPreferences sharedPreferences = activity.getSharedPreferences(
                    "user", Context.MODE_PRIVATE);
            Map<String, String> lparam = APIUtils.getCommonParam(sharedPreferences);

            // msidn and send_otp_flag request an OTP for the number. The session token and
            // customer id from the common parameters are removed before sending.
            lparam.put("msidn", mobileNo);
            lparam.put("send_otp_flag", "1");

            lparam.remove("session_token");
            lparam.remove("customer_id");

            // request
            final String url = "https://www.operator.example/apiv7/registration/verifymobilenumber";
            final String finalmobileNo=mobileNo;

        JsonTaskBase task=new JsonTaskBase() {
            @Override
            protected void onTaskComplete(JSONObject response) {
                APIUtils.dismissDialog();

                String status = response.optString("status");
                String message = response.optString("message");
                if ("true".equalsIgnoreCase(status)) {

                    // Only a "true" status with a non-null reply map replaces secretOtp; a failed
                    // reply keeps the earlier token.
                    Map<String, String> verifyMobResMap = APIUtils.getverifyMobResponse(response);
                    if (verifyMobResMap != null) {
                        secretOtp = verifyMobResMap.get("secrete_otp");
                        mobileToRemove = finalmobileNo;
                    }
                }
                // A successful resend shows the fixed OTP-sent text. Every other reply, including
                // the first send, shows the server message.
                if(isResend && "true".equalsIgnoreCase(status)){
                    Toast.makeText(activity, Application.getString("otp_notification_text",R.string.otp_notification_text), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
                isResend=false;
            }
        };
        task.execute(url, 2, lparam);
    } catch (Exception e) {
        e.printStackTrace();
    }
    }

	private void confirmRemove(String otp,
			String mobileNumberToBeRemoved, String secreteOtp) {
		try {
			SharedPreferences sharedPreferences = activity.getSharedPreferences(
					"user", Context.MODE_PRIVATE);
			Map<String, String> lparam = APIUtils
					.getCommonParam(sharedPreferences);

			// The removal call sends the common session parameters plus the secret token, the
			// typed OTP and the number.
			lparam.put("secrete_otp", secreteOtp);
			lparam.put("otp", otp);
			lparam.put("mobile_no", mobileNumberToBeRemoved);

			// request
			String url = "https://www.operator.example/apiv7/customeraccount/removeadditionalnenumber";
			JsonTaskBase task = new JsonTaskBase() {
				@Override
				protected void onTaskComplete(JSONObject response) {

					String status = response.optString("status");
					String message = response.optString("message");
					// On success, the number is also removed from the local database, and the host
					// activity is finished and started anew so that the list screen is opened
					// afresh.
					if ("true".equalsIgnoreCase(status)) {

						mDialog.dismiss();
						Toast.makeText(activity, message, Toast.LENGTH_LONG)
								.show();

						DBService databaseHandler = DBService
								.getInstance(activity);

						
						databaseHandler.deleteCustomerNumber(null, mobileNumberToBeRemoved);
						// need to refresh activity so calling it again
						activity.finish();
						Intent newIntent = new Intent(activity,
								AddNewNumberActivity.class);
						activity.startActivity(newIntent);
					} else {
						Toast.makeText(activity, message, Toast.LENGTH_LONG)
								.show();
					}
				}
			};
			task.execute(url, 2, lparam);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
