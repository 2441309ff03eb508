/*
 * Wraps a login flow for an Android Activity that is configured through Builder and started with
 * doLogin. The object passes itself to a LoginHelper as its LoginApiView. The overridden view
 * methods then hide the optional progress dialog and forward each step to a swappable
 * LoginProcessor, which shows the login screen and supplies the entered secret, or to the caller's
 * listener. After onShowLoginScreen, proceed must be called to submit the password or OTP that the
 * processor collected.
 */
package com.belretia.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.Environment;
import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.classes.SendOTPResponse;
import com.belretia.sdk.classes.UpdateMobileResponse;
import com.belretia.sdk.classes.VerifyMobileResponse;
import com.belretia.sdk.logger.CitrusLogger;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.views.CitrusProgressBar;

public class CitrusLoginApi implements LoginApiView {

    private String email;
    private String mobile;
    private final AccessType accessType;
    /**
     * When false, no progress dialog is ever created and hideProgressBar does nothing.
     */
    private final boolean showLoginDialog;

    private final Activity activity;

    /**
     * Starts as a DialogLoginProcessor, and setLoginProcessor ignores null, so this field is never
     * null.
     */
    private LoginProcessor loginProcessor;

    private CitrusLoginApiListener listener = null;
    private LoginHelper loginApiPresenter = null;
    private CitrusProgressBar citrusProgressBar;

    /**
     * Environment may be null here when the builder never set one; only a null activity is
     * rejected.
     */
    private CitrusLoginApi(Activity activity, String email, String mobile, AccessType accessType, boolean showLoginDialog, Environment environment) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity should not be null.");
        }

        this.email = email;
        this.mobile = mobile;
        this.accessType = accessType;
        this.activity = activity;
        this.showLoginDialog = showLoginDialog;

        LoginClient loginClient = LoginClient.getInstance(activity, environment);
        BaseAccountManager accountManager = BaseAccountManager.getManager(activity);

        loginProcessor = new DialogLoginProcessor(activity);
        loginApiPresenter = new LoginHelper(this, loginClient, accountManager);
    }

    /**
     * Setting the field to null makes repeated calls harmless, since later calls find nothing to
     * dismiss.
     */
    private void hideProgressBar() {
        if (showLoginDialog && citrusProgressBar != null) {
            citrusProgressBar.hide();
            citrusProgressBar.dismiss();
            citrusProgressBar = null;
        }
    }

    /**
     * Builds a fresh, non-cancellable dialog each time, so the user cannot dismiss it while the
     * request runs.
     */
    private void showProgressBar() {
        if (showLoginDialog) {
            citrusProgressBar = new CitrusProgressBar(activity);
            citrusProgressBar.setCancelable(false);
            citrusProgressBar.setCanceledOnTouchOutside(false);
            citrusProgressBar.setMessage("Logging in...");
            citrusProgressBar.show();
        }
    }
    /**
     * method to trigger login .
     */
    public void doLogin() {
        if (accessType == AccessType.FULL && TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(email)) {
            CitrusLogger.e("Mobile number is required for full access type.");
            sendError(new CitrusError("Mobile number is required for full access type."));
        } else {
            loginApiPresenter.loginUser(email, mobile, accessType);
            showProgressBar();
        }
    }

    void forgotPassword(CitrusUser citrusUser) {
        // A null user is ignored; otherwise an OTP is sent to the user's email id.
        if (citrusUser != null) {
            loginApiPresenter.sendOtp(citrusUser.getEmailId());
        }
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    void onLoginCancelled() {
        if (listener != null) {
            listener.onLoginCancelled();
        }
    }

    @Override
    public void onLoginError(PasswordType passwordType, CitrusError citrusError) {
        hideProgressBar();
        loginProcessor.onLoginError(passwordType, citrusError);
    }

    @Override
    public void onShowLoginScreen(FindUserResponse userResponse) {
        hideProgressBar();
        loginProcessor.onShowLoginScreen(userResponse, this);
    }

    /**
     * To be called after a password or OTP has been entered after onShowLoginScreen is called.
     *
     * @param userResponse the response passed to onShowLoginScreen
     */
    public void proceed(FindUserResponse userResponse) {
        // The secret and its type come from the processor, so userResponse must be the one handed
        // to onShowLoginScreen.
        String password = loginProcessor.getPasswordOrOTP();
        PasswordType passwordType = loginProcessor.getPasswordType();
        loginApiPresenter.loginWithPassword(userResponse, password, passwordType);
    }

    @Override
    public void sendError(CitrusError citrusError) {
        // The listener is told before the dialog is hidden; with no listener set, only the dialog
        // is closed.
        if (listener != null) {
            listener.onError(citrusError);
        }
        hideProgressBar();
    }

    void sendMobileVerificationCode(String mobileNumber, ResponseCallback<UpdateMobileResponse> responseCallback) {
        loginApiPresenter.updateMobile(mobileNumber, responseCallback);
    }

    void sendOTP(CitrusUser user, ResponseCallback<SendOTPResponse> responseCallback) {
        // user must not be null. A verified mobile gets a resend to that number; otherwise a new
        // OTP is requested by uuid.
        if (user.isMobileVerified()) {
            loginApiPresenter.resendOtp(user.getMobileNo(), responseCallback);
        } else {
            loginApiPresenter.requestOtp(user.getUuid(), responseCallback);
        }
    }

    @Override
    public void sendResponse() {
        hideProgressBar();
        // Only FULL access closes the processor's login screen; other access types succeed without
        // touching it.
        if (accessType == AccessType.FULL) {
            loginProcessor.onHideLoginScreen();
        }
        if (listener != null) {
            listener.onLoginSuccess();
        }
    }

    void setEmail(String email) {
        this.email = email;
    }

    public void setListener(CitrusLoginApiListener listener) {
        this.listener = listener;
    }

    public void setLoginProcessor(LoginProcessor loginProcessor) {
        if (loginProcessor != null) {
            this.loginProcessor = loginProcessor;
        }
    }

    void setMobile(String mobile) {
        this.mobile = mobile;
    }

    void verifyMobile(String mobileNumber, ResponseCallback<VerifyMobileResponse> responseCallback) {
        loginApiPresenter.verifyMobile(mobileNumber, responseCallback);
    }

    /**
     * Receives the outcome of the login flow.
     */
    @Keep
    public interface CitrusLoginApiListener {
        void onError(CitrusError error);

        void onLoginCancelled();

        void onLoginSuccess();
    }

    /**
     * Subclasses must show the screen and return the entered secret and its type; the hide and
     * error hooks do nothing unless overridden.
     */
    @Keep
    public abstract static class LoginProcessor {

        protected Context context;

        protected LoginProcessor(Context context) {
            this.context = context;
        }

        public void onHideLoginScreen() {
        }

        public void onLoginError(PasswordType passwordType, CitrusError citrusError) {
        }

        public abstract void onShowLoginScreen(final FindUserResponse userResponse, final CitrusLoginApi citrusLoginApi);

        public abstract String getPasswordOrOTP();

        public abstract PasswordType getPasswordType();
    }

    @Keep
    public static class Builder {

        private Activity activity;
        private Environment environment;

        /**
         * Defaults: empty email and mobile, FULL access, dialog shown, and no environment.
         */
        private String email = "";
        private String mobile = "";
        private AccessType accessType = AccessType.FULL;
        private boolean showLoginDialog = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder accessType(AccessType accessType) {
            // A null access type keeps the previous value, so the built object never gets a null
            // one from here.
            if (accessType != null) {
                this.accessType = accessType;
            }
            return this;
        }

        /**
         * Throws IllegalArgumentException if the builder was given a null activity.
         */
        public CitrusLoginApi build() {
            return new CitrusLoginApi(activity, this.email, this.mobile, this.accessType, this.showLoginDialog, this.environment);
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder environment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public Builder mobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public Builder showLoginDialog(boolean showLoginDialog) {
            this.showLoginDialog = showLoginDialog;
            return this;
        }
    }

}
