/*
 * Runs the login decision flow against LoginClient and reports results through LoginApiView.
 * loginUser first looks up the user with limited access. When the caller asked for LIMITED access,
 * it stores a limited-scope account and reports success at once. Otherwise it tries magic login
 * when the account manager holds a device token for the user's UUID, and falls back to a full
 * lookup that shows the login screen. Each branch records an analytics event through the account
 * manager. The remaining methods wrap OTP sending and the mobile verify and update calls, which
 * need the stored limited-scope token.
 */
package com.belretia.sdk.login;

import android.text.TextUtils;

import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.analytics.AnalyticsEvent;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.CitrusUMResponse;
import com.belretia.sdk.classes.SendOTPResponse;
import com.belretia.sdk.classes.UpdateMobileResponse;
import com.belretia.sdk.classes.VerifyMobileResponse;
import com.belretia.sdk.logger.CitrusLogger;
import com.belretia.sdk.login.magiclogin.DeviceToken;
import com.belretia.sdk.login.magiclogin.MagicAccountManager;
import com.belretia.sdk.login.magiclogin.MagicLoginResponse;
import com.belretia.sdk.response.CitrusError;

/**
 * Class to help With Magic Login
 * Deciding what kind of login needs to be done and doing it.
 * Calls the LoginProcessor to carry out under laying operations like 
 * showing dialogs on (Login/ MOTP)
 *
 */
public class LoginHelper {

	private final LoginApiView processor;
	private final LoginClient loginService;
	private final BaseAccountManager accountManager;
	LoginHelper(LoginApiView processor, LoginClient loginService,
			BaseAccountManager accountManager){
		this.processor = processor;
		this.loginService = loginService;
		this.accountManager = accountManager;
	}
	
	/**
	 * A second lookup, with FULL access. Its result opens the login screen so the user can enter
	 * credentials.
	 */
	private void findUserAndLogin(final String email, final String mobile){
		loginService.findUser(email, mobile, AccessType.FULL, accountManager.getDeviceIdForMagicLogin(), new ResponseCallback(){

			public void handleResponse(FindUserResponse response) {
				processor.onShowLoginScreen(response);				
			}

			@Override
			public void error(CitrusError error) {
				processor.sendError(error);
				
			}

			@Override
			public void success(Object o) {
				handleResponse((FindUserResponse)o);
				
			}
			
		});
	}
	
	/**
	 * Copies the lookup's limited-scope token into the account before saving it. A null account
	 * saves nothing.
	 */
	void saveLimitedAccount(FindUserResponse response,  CitrusAccount account){
		if(account != null){
			account.setLimitedScopeToken(response.getLimitedScopeToken());
			accountManager.addAccount(account);
		}
	}
	
	/**
	 * On success the returned account is saved and success is reported. On error the password type
	 * is passed along, so the dialog shows the error on the matching step.
	 */
	void loginWithPassword(final FindUserResponse response, final String password,final PasswordType passwordType){
		String deviceId = accountManager.getDeviceIdForMagicLogin();
		loginService.magicLoginWithUser(response,password, passwordType,deviceId,new ResponseCallback(){

			public void handleResponse(MagicLoginResponse loginResponse) {
				
				saveLimitedAccount(response, loginResponse.getAccount());
				processor.sendResponse();					
				
			}

			@Override
			public void error(CitrusError error) {
				processor.onLoginError(passwordType, error);				
			}

			@Override
			public void success(Object o) {
				handleResponse((MagicLoginResponse)o);
				
			}
			
		});
	}
	
	void sendOtp(String mobileNo){
		// Sent with false here and true in resendOtp. The outcome is only logged; nothing is
		// reported to the processor.
		loginService.sendOneTimePassword(mobileNo, false, new ResponseCallback(){

			public void handleResponse(CitrusUMResponse response) {
				CitrusLogger.i("OTP Sent Successfully");	
			}

			@Override
			public void error(CitrusError error) {
				CitrusLogger.e("Error occurred while sending otp. "+error.getMessage());
			}

			@Override
			public void success(Object o) {
				handleResponse((CitrusUMResponse)o);
				
			}
			
		});
	}

    void resendOtp(String mobileNo, final ResponseCallback<SendOTPResponse> callback){
        loginService.sendOneTimePassword(mobileNo, true, new ResponseCallback(){

            public void handleResponse(CitrusUMResponse response) {
                // the caller is always handed a fixed "resent" response
                SendOTPResponse sendOTPResponse = new SendOTPResponse("R-212-99","OTP has been resent successfully","R-212-99");
                // The callback may be null, in which case only the log line runs.
                if(callback!=null) callback.success(sendOTPResponse);
                CitrusLogger.i("OTP Sent Successfully");
            }

            @Override
            public void error(CitrusError error) {
                if(callback!=null) callback.error(error);
                CitrusLogger.e("Error occurred while sending otp. "+error.getMessage());
            }

            @Override
            public void success(Object o) {
                handleResponse((CitrusUMResponse)o);

            }

        });
    }
	
	void loginUser(final String email,final String mobile,final AccessType accessType){
		// The lookup always uses LIMITED access. The accessType argument only chooses which branch
		// runs on success.
		loginService.findUser(email, mobile, AccessType.LIMITED, accountManager.getDeviceIdForMagicLogin(),new ResponseCallback(){

			public void handleResponse(final FindUserResponse response) {
				// Limited access needs no credentials. The account is built from the user and
				// limited token, saved, an event is recorded, and success is reported.
				if (accessType == AccessType.LIMITED) {
					CitrusAccount account = new CitrusAccount(response.getCitrusUser(),
							response.getLimitedScopeToken(), null);
					saveLimitedAccount(response, account);
					final AnalyticsEvent analytics = new AnalyticsEvent("LIMITED_LOGIN_ATTEMPTED", response.getUUID(), "3.6.5" + accountManager.getAppInfo());
					accountManager.recordAndSubmitEvent(analytics);
					processor.sendResponse();
					return;
				}
				
				// Magic login needs a stored account for this UUID with both a device identifier
				// and an access token.
				if(hasMagicAccount(response)){
					//Login is possible using Magic Login
					
					final AnalyticsEvent loginAnalytics = new AnalyticsEvent("MAGIC_LOGIN_ATTEMPTED_UUID", response.getUUID(), "3.6.5" + accountManager.getAppInfo());					
					accountManager.recordAndSubmitEvent(loginAnalytics);
									
					// hasMagicAccount returns true only when accountManager is a
					// MagicAccountManager, so this cast follows from the branch.
					MagicAccountManager magicManager = (MagicAccountManager) accountManager;
					CitrusAccount magicAccount = magicManager.getAccountWithUUID(response.getUUID());
					
					loginService.magicLogin(magicAccount, new ResponseCallback(){

						public void handleResponse(MagicLoginResponse loginResponse) {
							saveLimitedAccount(response, loginResponse.getAccount());
							processor.sendResponse();
						}

						@Override
						public void error(CitrusError error) {
							final AnalyticsEvent loginFailedEvent = new AnalyticsEvent("MAGIC_LOGIN_FAILED_UUID", response.getUUID(), "3.6.5" + accountManager.getAppInfo());					
							accountManager.recordAndSubmitEvent(loginFailedEvent);
                            CitrusLogger.e("Unable to login using Magic Login");
							// If magic login fails, the flow falls back to a full lookup and the
							// normal login screen.
							findUserAndLogin(email,mobile);
                            CitrusLogger.e(error.getMessage());
						}

						@Override
						public void success(Object o) {
							handleResponse((MagicLoginResponse)o);
							
						}
						
					});
				} else{
					final AnalyticsEvent loginAnalytics = new AnalyticsEvent("NORMAL_LOGIN_ATTEMPTED_UUID", response.getUUID(), "3.6.5" + accountManager.getAppInfo());					
					accountManager.recordAndSubmitEvent(loginAnalytics);
					findUserAndLogin(email, mobile);
				}

				
			}

			@Override
			public void error(CitrusError error) {
				// No UUID is available on a failed lookup, so the event is keyed by email and
				// mobile joined with a colon.
				final AnalyticsEvent loginAnalytics = new AnalyticsEvent("NORMAL_LOGIN_FAILED_UUID", email + ":" + mobile, "3.6.5" + accountManager.getAppInfo());					
				accountManager.recordAndSubmitEvent(loginAnalytics);
				processor.sendError(error);
			}

			@Override
			public void success(Object o) {
				handleResponse((FindUserResponse)o);
				
			}
			
		});		
	}
	
	/**
	 * Returns false for any other kind of account manager, or when no account, device token,
	 * identifier or access token is found.
	 */
	boolean hasMagicAccount(FindUserResponse response){
		boolean hasSlientLogin = false;		
		String uuid = response.getUUID();
		
		if(accountManager instanceof MagicAccountManager){
			MagicAccountManager manager = (MagicAccountManager)accountManager;
			CitrusAccount account = manager.getAccountWithUUID(uuid);

            if (account != null && account.getDeviceToken() != null) {
                DeviceToken deviceToken = account.getDeviceToken();
                hasSlientLogin = !TextUtils.isEmpty(deviceToken.getDeviceIdentifier())
                        && !TextUtils.isEmpty(deviceToken.getAccessToken());
            }
		}		
		
		return hasSlientLogin;
	}
	
	void verifyMobile(String mobileNumber, ResponseCallback<VerifyMobileResponse> callback){
		// Requires a stored limited-scope token. Without one, no request is made and a non-null
		// callback receives a CitrusError.
		AccessToken token = accountManager.getToken(TokenType.LIMITED_SCOPE_TOKEN);
		if(token != null){
			loginService.verifyMobile(token, mobileNumber, callback);
		}else{
			if(callback != null){
				CitrusError error = new CitrusError("Have you Signed In? Token not found!!!");
				callback.error(error);
			}
		}
	}
	
	void updateMobile(String mobileNumber, ResponseCallback<UpdateMobileResponse> callback){
		// Same token rule as verifyMobile: without a stored limited-scope token the callback gets
		// an error and no request is made.
		AccessToken token = accountManager.getToken(TokenType.LIMITED_SCOPE_TOKEN);
		if(token != null){
			loginService.updateMobile(token, mobileNumber, callback);
		}else{
			if(callback != null){
				CitrusError error = new CitrusError("Have you Signed In? Token not found!!!");
				callback.error(error);
			}
		}
	}

	void requestOtp(String mobileNumber, ResponseCallback<SendOTPResponse> callback){
		loginService.resendMobileVerificationCode(mobileNumber, callback);
	}
}
