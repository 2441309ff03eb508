/*
 * Connects the login API to an on-screen dialog. onShowLoginScreen builds a LoginDialogFragment in
 * the hosting AppCompatActivity and routes each of its listener callbacks to a CitrusLoginApi
 * call. The password or OTP the user enters, and its type, are kept in fields that the API reads
 * through the getters after proceed is called. onHideLoginScreen either moves the dialog to the
 * mobile verification step or closes it, depending on the login type recorded when the dialog was
 * shown.
 */
package com.belretia.sdk.login;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.classes.SendOTPResponse;
import com.belretia.sdk.classes.UpdateMobileResponse;
import com.belretia.sdk.classes.VerifyMobileResponse;
import com.belretia.sdk.response.CitrusError;

/**
 * LoginProcessor which shows Dialogs.
 * handles calling to Citrus Login Api on user Callbacks
 * 
 */
public class DialogLoginProcessor extends CitrusLoginApi.LoginProcessor {

	DialogLoginProcessor(Context context) {
		super(context);
	}

	/**
	 * Set only by showLoginDialog. onLoginError and the mobile-OTP branch of onHideLoginScreen
	 * call it with no null check, so they expect a dialog to have been shown first.
	 */
	private LoginDialogFragment dialog = null;
	/**
	 * Filled by the listener's onProceed just before api.proceed, so getPasswordOrOTP returns what
	 * the user entered for that attempt.
	 */
	private String passwordOrOtp = null;
	private PasswordType passwordType = null;
	private FindUserResponse foundUser = null;

	@Override
	public String getPasswordOrOTP() {
		return passwordOrOtp;
	}

	@Override
	public PasswordType getPasswordType() {
		// Returns password type that users select - either CitrusOTP (mOTP) or
		// password.
		return passwordType;
	}

	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onHideLoginScreen() {
		// For LOGIN_WITH_EOTP_OR_PASSWORD the dialog stays open and switches to the mobile
		// verification step rather than closing.
		if (foundUser != null
				&& foundUser.getAvailableLoginType() == AvailableLoginType.LOGIN_WITH_EOTP_OR_PASSWORD) {
			// user is asked to confirm contact details via mobile otp screen.
			dialog.showMobileOtpScreen();
		} else {
			// dismiss for every other login type
			dismissDialog();
		}
	}

	@Override
	public void onLoginError(PasswordType type, CitrusError error) {
		dialog.showLoginError(type, error);
	}

	@Override
	public void onShowLoginScreen(FindUserResponse response,
			CitrusLoginApi api){
		showLoginDialog(response, api);
	}

	private void showLoginDialog(final FindUserResponse response, final CitrusLoginApi api) {
		// Recorded before the visibility check, so onHideLoginScreen still sees the login type
		// even when no dialog gets shown.
		foundUser = response;
		// Dialogs need a support FragmentManager, so any other kind of context shows nothing.
		if (context instanceof AppCompatActivity) {
			AppCompatActivity activity = (AppCompatActivity) context;
			// If the activity's window is not visible, nothing is created and the dialog field
			// keeps its previous value.
			if (!activity.getWindow().getDecorView().isShown()) {
				return;
			}

			FragmentManager fragmentmanager = activity
					.getSupportFragmentManager();
			dialog = LoginDialogFragment.newInstance(response.getCitrusUser(),
					response.getAvailableLoginType());
			dialog.setListener(new LoginDialogFragment.LoginDialogListener() {

				@Override
				public void onLoginCancelled() {
					api.onLoginCancelled();
				}

				@Override
				public void onForgotPassword(CitrusUser user) {
					api.forgotPassword(user);
				}

				@Override
				public void onSendOtp(CitrusUser user, ResponseCallback<SendOTPResponse> callback) {
					api.sendOTP(user, callback);
				}

				@Override
				public void onVerifyMobile(String moblieNumber) {
					// A successful verification closes the dialog. An error is reported as an MOTP
					// login error, so the current step displays it.
					api.verifyMobile(moblieNumber, new ResponseCallback() {
						public void handleResponse(
								VerifyMobileResponse response) {
							dismissDialog();
						}

						@Override
						public void error(CitrusError error) {
							DialogLoginProcessor.this.onLoginError(PasswordType.MOTP, error);
						}

						@Override
						public void success(Object o) {
							handleResponse((VerifyMobileResponse) o);
						}
					});
				}

				@Override
				public void onUpdateMobile(final String moblieNumber, final ResponseCallback<UpdateMobileResponse> callback) {
					api.sendMobileVerificationCode(moblieNumber, new ResponseCallback() {
						public void handleResponse(UpdateMobileResponse response) {
							// Response code 1 hands success back to the fragment's callback, which
							// then moves on to OTP entry for the new number. Any other code closes
							// the dialog.
							if(response.getResponseCode()==1) {
								callback.success(response);
							} else {
								dismissDialog();
							}
						}

						@Override
						public void error(CitrusError error) {
							callback.error(error);
						}

						@Override
						public void success(Object o) {
							UpdateMobileResponse updateMobileResponse = (UpdateMobileResponse) o;
							handleResponse(updateMobileResponse);
						}
					});
				}

				@Override
				public void onProceed(String passwordOrOtp, PasswordType type) {
					// call api.proceed from here after getting response.
					DialogLoginProcessor.this.passwordOrOtp = passwordOrOtp;
					DialogLoginProcessor.this.passwordType = type;
					// proceed receives the FindUserResponse captured when this dialog was created.
					api.proceed(response);
				}

				@Override
				public void onDoLogin(String email, String mobile) {
					api.setEmail(email);
					api.setMobile(mobile);
					api.doLogin();
				}
			});
			dialog.show(fragmentmanager, "login_fragment");
		}
	}

}
