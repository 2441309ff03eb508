/*
 * Hosts the login flow as a non-cancelable dialog. It swaps child step fragments (password, mobile
 * verification, OTP entry) into one container and can lay an edit-contact screen over them. The
 * arguments carry the user and the login type, and onCreateView picks the first step from that
 * type. Each step's callbacks are forwarded to a LoginDialogListener set by the owner. currentStep
 * tracks the visible step so that errors and host pause or detach reach it. The fragment forces
 * portrait orientation from onCreate and restores the saved orientation in onDetach.
 */
package com.belretia.sdk.login;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belretia.library.R;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.classes.CitrusConfig;
import com.belretia.sdk.classes.SendOTPResponse;
import com.belretia.sdk.classes.UpdateMobileResponse;
import com.belretia.sdk.login.contactdetails.EditContactDetailsFragment;
import com.belretia.sdk.login.contactdetails.EditContactDetailsFragment.ContactDetailsListener;
import com.belretia.sdk.login.contactdetails.LoginStepFragment;
import com.belretia.sdk.login.contactdetails.MobileVerificationFragment;
import com.belretia.sdk.login.contactdetails.MobileVerificationFragment.OnNumberSubmitListener;
import com.belretia.sdk.login.contactdetails.OtpEntryFragment;
import com.belretia.sdk.login.contactdetails.OtpEntryFragment.OtpEntryListener;
import com.belretia.sdk.login.contactdetails.PasswordLoginFragment;
import com.belretia.sdk.login.contactdetails.PasswordLoginFragment.PasswordLoginListener;
import com.belretia.sdk.response.CitrusError;

/**
 * Fragment which handles all the login screens
 * shows internal fragments for login/mobile otp.
 * 
 * 
 */
public class LoginDialogFragment extends DialogFragment implements
		ContactDetailsListener, OtpEntryListener, PasswordLoginListener,
		OnNumberSubmitListener {
	
	/**
	 * Implemented by the dialog's owner. Each method turns a user action in one of the steps into
	 * a login API request.
	 */
	public static interface LoginDialogListener{
		void onLoginCancelled();
		void onForgotPassword(CitrusUser citrusUser);
		void onSendOtp(CitrusUser user, ResponseCallback<SendOTPResponse> callback);
		void onVerifyMobile(String moblieNumber);
		void onUpdateMobile(String moblieNumber, ResponseCallback<UpdateMobileResponse> callback);
		void onProceed(String passwordOrOtp, PasswordType type);
		void onDoLogin(String email, String mobile);		
	}
	
	/**
	 * Null until setListener is called. Each forwarding method checks it and drops the event when
	 * it is unset.
	 */
	private LoginDialogListener listener = null;
	
	private CheckBox indicator1 = null;
	private CheckBox indicator2 = null;
	private CheckBox indicator3 = null;
	private AppCompatTextView emailText = null;
	private AppCompatTextView mobileText = null;
	private AppCompatButton editButton = null;
	private CitrusUser citrusUser = null;
	private String mobileNo = null;
	private String emailId = null;
	private AvailableLoginType loginType = null;
	/**
	 * The step last placed in the container. showLoginError, onFragmentDetached and
	 * showEditDetails deliver their calls to it.
	 */
	private LoginStepFragment currentStep = null;
	private TextView tncText = null;
	/**
	 * Stays -1 until onCreate stores the activity's requested orientation. onDetach writes that
	 * value back.
	 */
	private int originalOrientation = -1;
	/**
	 * True while the edit-details overlay is added. The dialog's back handler uses it to remove
	 * the overlay instead of closing the dialog.
	 */
	private boolean hasChildScreen = false;
	private EditContactDetailsFragment childFragment = null;

	/**
	 * The login type is stored by its enum name and turned back into the enum in onCreate with
	 * valueOf. A null loginType would throw here because name() is called on it.
	 */
	public static LoginDialogFragment newInstance(CitrusUser citrusUser,
			AvailableLoginType loginType) {
		LoginDialogFragment fragment = new LoginDialogFragment();
		Bundle args = new Bundle();
		args.putParcelable("INTENT_EXTRA_CITRUS_USER",
				citrusUser);
		args.putString("INTENT_EXTRA_AVAILABLE_LOGIN_TYPE",
				loginType.name());
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onFragmentDetached(){
		if(currentStep != null){
			currentStep.onHostDetached();
		}
	}

	private void notifyLogin(String passwordOrOtp, PasswordType type){
		if(listener != null){
			listener.onProceed(passwordOrOtp, type);
		}
	}
	
	/**
	 * Example: if mobileNumber equals the stored mobileNo, ignoring case, the OTP step gets the
	 * full citrusUser. Otherwise it gets a new CitrusUser with an empty email and the submitted
	 * number.
	 */
	private void showMobileScreen(String mobileNumber, boolean gotoEntryScreen) {
		mobileText.setText(mobileNumber);
		indicator3.setChecked(true);
		final FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction().setCustomAnimations(
						android.R.anim.fade_in, android.R.anim.fade_out);
		
		OtpEntryFragment fragment = null;
		
		if(mobileNumber.equalsIgnoreCase(mobileNo)){
			fragment = OtpEntryFragment.newInstance(citrusUser, loginType, gotoEntryScreen);
		}else{
			fragment = OtpEntryFragment.newInstance(new CitrusUser("", mobileNumber), loginType, gotoEntryScreen);
		}
		fragment.setListener(this);
		currentStep = fragment;
		// replace removes whatever step was in the container, so only one step is shown at a time.
		transaction.replace(R.id.container_login_fragments, 
				fragment).commit();
	}

	/**
	 * Both colors come from CitrusConfig, and a null color leaves that bar as it is. Non-null
	 * values must be strings Color.parseColor accepts, such as "#RRGGBB". setStatusBarColor is
	 * reached only behind the runtime Lollipop check.
	 */
	@TargetApi(21)
	private void applyActionBarColors() {
		CitrusConfig config = CitrusConfig.getInstance();
		String primaryColor = config.getColorPrimary(), secondaryColor = config
				.getColorPrimaryDark();
		if (getActivity() != null) {
			ActionBar ab = getActivity().getActionBar();
			if (primaryColor != null && ab != null) {
				ab.setBackgroundDrawable(new ColorDrawable(Color
						.parseColor(primaryColor)));
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (secondaryColor != null) {
					Window window = getActivity().getWindow();
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(Color.parseColor(secondaryColor));
				}
			}
		}
	}

	private void hideIndicators() {
		indicator1.setVisibility(View.GONE);
		indicator2.setVisibility(View.GONE);
		indicator3.setVisibility(View.GONE);
	}

	private void showIndicators() {
		indicator1.setVisibility(View.VISIBLE);
		indicator2.setVisibility(View.VISIBLE);
		indicator3.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The overlay is added with add rather than replace, over the whole screen layout, so the
	 * current step stays underneath. It goes on the back stack, and the step is told its host is
	 * paused.
	 */
	private void showEditDetails(){
		childFragment = EditContactDetailsFragment
				.newInstance();
		childFragment.setListener(this);
		hasChildScreen = true;
		final FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in,
						android.R.anim.fade_out)
				.add(R.id.layout_citrus_login_screen,
						childFragment);
		transaction.addToBackStack(null);

		transaction.commit();
		if (currentStep != null) {
			currentStep.onHostPaused();
		}
	}
	
	/**
	 * Checks the first indicator and builds the password step from the stored user and loginType.
	 */
	private void showPasswordScreen(){
		indicator1.setChecked(true);
		final FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction().setCustomAnimations(
						android.R.anim.fade_in, android.R.anim.fade_out);
		final PasswordLoginFragment passwordLoginFragment = PasswordLoginFragment.newInstance(citrusUser,
				loginType);
		passwordLoginFragment.setListener(this);
		currentStep = passwordLoginFragment;
		transaction.replace(R.id.container_login_fragments, 
				passwordLoginFragment).commit();
	}

	@Override
	public void onSendOtp(CitrusUser user, ResponseCallback<SendOTPResponse> callback) {
		if (listener != null) {
			listener.onSendOtp(user, callback);
		}
	}

	@Override
	public void onPasswordOptionSelected(AvailableLoginType currentLoginType) {
		// The login type passed in is not used. The password step is built from the stored
		// loginType.
		showPasswordScreen();
	}

	public void showLoginError(PasswordType type, CitrusError error) {
		if (currentStep != null) {
			currentStep.showError(type, error);
		}
	}

	public void setListener(LoginDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onMobileLoginSelected(CitrusUser user,
			AvailableLoginType loginType) {
		// Passes false for gotoEntryScreen, unlike the other callers of showMobileScreen.
		showMobileScreen(user.getMobileNo(), false);
	}

	@Override
	public void onNumberSubmitted(final String mobileNumber) {
		if (listener != null) {
			// Only a successful update advances to the OTP step, using the submitted number and
			// gotoEntryScreen true. The error handler does nothing, so the current screen stays.
			listener.onUpdateMobile(mobileNumber, new ResponseCallback() {
				public void handleResponse(UpdateMobileResponse response) {
					showMobileScreen(mobileNumber, true);
				}

				@Override
				public void error(CitrusError error) {

				}

				@Override
				public void success(Object o) {
					handleResponse((UpdateMobileResponse) o);
				}
			});
		}
	}

	@Override
	public void onForgotPasswordClicked() {
		if (listener != null) {
			listener.onForgotPassword(citrusUser);
			// After requesting a password reset, the OTP step is shown for the stored mobile
			// number. Both happen only when a listener is set.
			showMobileScreen(citrusUser.getMobileNo(), true);
		}
	}

	@Override
	public void onOtpEntered(String otp) {
		notifyLogin(otp, PasswordType.MOTP);
	}

	@Override
	public void onPasswordEntered(String password) {
		notifyLogin(password, PasswordType.PASSWORD);
	}

	@Override
	public void onContactDetailsEdited(String email, String mobile) {
		if (listener != null) {
			listener.onDoLogin(email, mobile);
		}
		// Closes the dialog whether or not a listener received the new details.
		dismiss();
	}

	@Override
	public void onVerifyMobileRequested(String mobileNumber) {
		if (listener != null) {
			listener.onVerifyMobile(mobileNumber);
		}
	}
	
	/**
	 * Called by DialogLoginProcessor.onHideLoginScreen for LOGIN_WITH_EOTP_OR_PASSWORD. It checks
	 * the second indicator and asks to verify the stored mobile number.
	 */
	public void showMobileOtpScreen() {
		indicator2.setChecked(true);
		final FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction().setCustomAnimations(
						android.R.anim.fade_in, android.R.anim.fade_out);
		final MobileVerificationFragment mobileVerificationFragment = MobileVerificationFragment
				.newInstance(citrusUser.getMobileNo());
		mobileVerificationFragment.setListener(this);
		currentStep = mobileVerificationFragment;
		transaction
				.replace(R.id.container_login_fragments, 
						mobileVerificationFragment)
				.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			citrusUser = getArguments().getParcelable(
					"INTENT_EXTRA_CITRUS_USER");
			if (citrusUser != null) {
				mobileNo = citrusUser.getMobileNo();
				emailId = citrusUser.getEmailId();
			}
			String loginTypeName = getArguments().getString(
					"INTENT_EXTRA_AVAILABLE_LOGIN_TYPE");
			// A missing or empty type leaves loginType null. onCreateView then places no step in
			// the container.
			if (!TextUtils.isEmpty(loginTypeName)) {
				loginType = AvailableLoginType.valueOf(loginTypeName);
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setStyle(STYLE_NO_TITLE,android.R.style.Theme_Holo_Light_NoActionBar);
		}
		// The dialog cannot be closed by touching outside it. Back presses go to the Dialog built
		// in onCreateDialog, which decides whether to close.
		setCancelable(false);
		applyActionBarColors();
		// The current orientation must be saved before portrait is forced, or onDetach would
		// restore portrait.
		originalOrientation = getActivity().getRequestedOrientation();
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity(), getTheme()) {
			@Override
			public void onBackPressed() {
				// Back with the overlay open removes it and pops the back stack, leaving the
				// dialog open. Otherwise back closes the dialog and reports cancellation to the
				// listener.
				if (hasChildScreen) {
					final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.remove(childFragment);
					transaction.commit();
					getChildFragmentManager().popBackStack();
					hasChildScreen = false;
				} else {
					dismiss();
					if(listener!=null) {
						listener.onLoginCancelled();
					}
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_citrus_login_screen, container, false);
		emailText = (AppCompatTextView) rootView
				.findViewById(R.id.txt_input_email);
		mobileText = (AppCompatTextView) rootView
				.findViewById(R.id.txt_input_mobile);
		indicator1 = (CheckBox) rootView.findViewById(R.id.progress_indicator1);
		indicator2 = (CheckBox) rootView.findViewById(R.id.progress_indicator2);
		indicator3 = (CheckBox) rootView.findViewById(R.id.progress_indicator3);
		tncText = (TextView) rootView.findViewById(R.id.txt_tnc);
		editButton = (AppCompatButton) rootView.findViewById(R.id.btn_edit_details);

		
		// First step by type: LOGIN_WITH_PASSWORD shows the password step without indicators.
		// LOGIN_WITH_MOTP or LOGIN_WITH_MOTP_OR_PASSWORD shows OTP entry for the stored number
		// without indicators. LOGIN_WITH_EOTP_OR_PASSWORD shows indicators and the password step,
		// and mobile verification comes later.
		if (loginType == AvailableLoginType.LOGIN_WITH_PASSWORD) {
			// shows password screen first.
			hideIndicators();
			showPasswordScreen();
			mobileText.setText(mobileNo);
		} else if (loginType == AvailableLoginType.LOGIN_WITH_MOTP
				|| loginType == AvailableLoginType.LOGIN_WITH_MOTP_OR_PASSWORD) {
			hideIndicators();
			showMobileScreen(mobileNo, true);
			mobileText.setText(mobileNo);
		} else if (loginType == AvailableLoginType.LOGIN_WITH_EOTP_OR_PASSWORD) {
			showIndicators();
			showPasswordScreen();
		}
		emailText.setText(emailId);
		tncText.setMovementMethod(LinkMovementMethod.getInstance());
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditDetails();
			}
		});
		return rootView;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Puts back the orientation saved in onCreate, undoing the forced portrait.
		getActivity().setRequestedOrientation(originalOrientation);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getDialog() != null) {
			// The keyboard starts hidden. When it opens, the window pans instead of resizing.
			getDialog()
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
									| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}

}
