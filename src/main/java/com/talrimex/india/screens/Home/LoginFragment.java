/*
 * Drives a login screen that has two forms, a quick-recharge form (number, amount, browse plans)
 * and an OTP login form (name, mobile, OTP, terms tick), plus a banner carousel that advances on
 * its own. Both forms go through verifyNumber, which posts the number to the verify endpoint and,
 * on success, keeps the returned circle id and secret OTP in fields that the login button later
 * hands to doLogin. doLogin registers the account, writes session data to the "user"
 * SharedPreferences file, starts the referral and SIM-capture follow-up calls, removes this
 * fragment and asks APIUtils for home data. onCreateView must run before onResume, because
 * onResume reads parentView and the Handler that initBanner creates.
 */
package com.talrimex.india.screens.Home;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.adapter.AdCarasouleAdapter;
import com.talrimex.india.constant.GlobalVariables;
import com.talrimex.india.db.DBService;
import com.talrimex.india.model.Carousel;
import com.talrimex.india.screens.OtherNavigation.VerifyNumberFragment;
import com.talrimex.india.screens.Payment.utils.TaskVerifyRechargeAmount;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.JsonTaskBase;
import com.talrimex.india.utils.TelephonyInfo;
import com.talrimex.india.utils.Util;
import com.talrimex.india.widget.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginFragment extends Fragment {
	private OnFragmentInteractionListener mListener;
	/**
	 * Input views found in onCreateView. otpEditText is looked up again in onResume if it is still
	 * null.
	 */
	private EditText quickRechargeNoEnterIdText,quickRechargeEnterAmountText, nameEditText,mobEditText,otpEditText;
	private TextView quick_recharge_browse_plans,resendOtp,termsAndConditions;
	private View parentView;
	private String gcmid;
    private String circleId;
	private Button sendButton,quick_recharge_btn_sp_buy;
	/**
	 * True once the user has accepted the terms, either by tapping the tick image or by the terms
	 * screen returning RESULT_OK. The login button refuses to proceed while it is false.
	 */
	private boolean ischecked ;
	private ImageView checkbox;
	private String sim_serial_number;
	/**
	 * Set to true by verifyNumber when the server returns a non-blank circle id. No shown code
	 * sets it back to false.
	 */
	private boolean isMobileVerified;
	/**
	 * Host activity, set in onCreateView. doLogin uses its fragment manager to remove this
	 * fragment and passes it to APIUtils.getHomeDetails.
	 */
	private static HomeActivity parentActivity;
	
	TextView quick_recharge_text,info_text;
	private ViewPager adView;
	/**
	 * Secret OTP value from the last successful verify response. It is cleared when each verify
	 * request starts and is sent back unchanged to the register endpoint by doLogin.
	 */
	private String secreteOtp;
	private static final String TAG = "LoginFragmentLogs";
	private TextView tvBrowse4GPlansTxt, tvBrowse4GPlansTitle;
	private TextView tvUpgradeTo4GTxt, tvUpgradeTo4GTitle;
	private TextView tvBrowse4GPlans, tvUpgradeTo4G;
    /**
     * Request codes that let onActivityResult tell the contact picker result (201) apart from the
     * terms screen result (1000).
     */
    private static int PICK_CONTACT = 201;
    private static int T_AND_C_ACTION = 1000;


    public static LoginFragment newInstance() {
		LoginFragment fragment = new LoginFragment();
		return fragment;
		
	}
	/**
	 * Each text is read through Application.getString with a resource key and a fallback string
	 * id. The method is public, so it can be called again to reapply the texts. Any exception is
	 * printed and swallowed, so one missing view stops the remaining updates without crashing.
	 */
	public void updateViews(){
		try {
			quick_recharge_text.setText(Application.getString("quick_rech", R.string.quick_rech));
			quickRechargeNoEnterIdText.setHint(Application.getString("mobile_num", R.string.mobile_num));
			quickRechargeEnterAmountText.setHint(Application.getString("enter_amt", R.string.enter_amt));
			quick_recharge_browse_plans.setText(Application.getString("browse_plan", R.string.browse_plan));
			quick_recharge_btn_sp_buy.setText(Application.getString("recharge_now", R.string.recharge_now));
			
			info_text.setText(Application.getString("login_to_ur_acc", R.string.login_to_ur_acc));
			nameEditText.setHint(Application.getString("name", R.string.name)); 
			mobEditText.setHint(Application.getString("mobile_num", R.string.mobile_num));
			resendOtp.setText(Application.getString("resend_otp", R.string.resend_otp));
			termsAndConditions.setText(Html.fromHtml(Application.getString("termsandconditions", R.string.termsandconditions)));
			sendButton.setText(Application.getString("login", R.string.login));
			// Rebuilds the banner pager and Handler. On the first call from onCreateView the
			// carousel list is usually still null, because the carousel request has not answered
			// yet.
			initBanner();
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every new instance starts with the terms unaccepted.
		ischecked = false;
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		// Fallback lookup in case the field was not set. It relies on parentView, which
		// onCreateView creates.
		if(null == otpEditText){
			otpEditText=(EditText) parentView.findViewById(R.id.enter_otp_id);
		}
		// Gives the current OTP field to APIUtils. onDetach clears it again by passing null.
		APIUtils.setCurrentOTPTextBox(otpEditText);
		SharedPreferences settings = this.getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		// "My Operator" is the default when no name is stored. It is shown as an empty field so
		// the hint appears instead of the placeholder.
		String name = settings.getString("name", "My Operator");
		// Kept so that a later successful doLogin can store it as "pre_serialSimNumber".
		sim_serial_number = settings.getString("serialNumber", "");
		
		this.getActivity().findViewById(R.id.hdr_id_nav);
		if (name.equalsIgnoreCase("My Operator")) {
			nameEditText.setText("");
		} else {
			nameEditText.setText(name);
		} 
		// Every resume drops any stored "current_circle_id" and commits at once.
		SharedPreferences settings2 = this.getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editorr = settings2.edit();
		editorr.remove("current_circle_id");
		editorr.commit();
		// Starts the banner timer. mHandler must already exist, and it is created by initBanner
		// through updateViews at the end of onCreateView.
		resumeSlideShow();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Closes any progress dialog left open by APIUtils before the layout is built.
		APIUtils.dismissDialog();
		parentView = inflater.inflate(R.layout.fragment_login_v34, container,
				false);
		
		// The host must be a HomeActivity, or this cast throws ClassCastException.
		parentActivity = (HomeActivity) getActivity();
		
		quickRechargeNoEnterIdText = (EditText) parentView
				.findViewById(R.id.quick_recharge_no_enter_id);
		
		quickRechargeEnterAmountText = (EditText) parentView
				.findViewById(R.id.quick_recharge_enter_amount);
		nameEditText = (EditText)parentView.findViewById(R.id.enter_name_id);
		mobEditText = (EditText) parentView.findViewById(R.id.enter_mobi_no);
		otpEditText = (EditText) parentView.findViewById(R.id.enter_otp_id);
		
		resendOtp=(TextView) parentView.findViewById(R.id.otp_id);
		termsAndConditions=(TextView) parentView.findViewById(R.id.checkBoxtext);
		checkbox= (ImageView) parentView.findViewById(R.id.checkBox);
		quick_recharge_text = (TextView) parentView.findViewById(R.id.quick_recharde_text_id);
		info_text = (TextView) parentView.findViewById(R.id.info_text);
        ImageView contactButton = (ImageView) parentView.findViewById(R.id.contact_id);

        // Three typefaces are loaded from the app's assets folder: bold for titles, regular for
        // links and labels, light for input fields.
        Typeface boldFont = Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/TelenorFont/Telenor-Bold_1.otf");
		Typeface regularFont =Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/TelenorFont/Telenor_1.otf");
		Typeface lightFont =Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/TelenorFont/TelenorLight_1.otf");

		tvUpgradeTo4GTitle= (TextView) parentView.findViewById(R.id.tv_upgrade4g_title);
		tvUpgradeTo4GTxt = (TextView) parentView.findViewById(R.id.tv_upgrade4g_text);
		tvUpgradeTo4G= (TextView) parentView.findViewById(R.id.tv_upgrade4g_now);
		tvUpgradeTo4GTitle.setTypeface(boldFont);
		tvUpgradeTo4GTxt.setTypeface(regularFont);
		tvUpgradeTo4G.setTypeface(regularFont);

		tvBrowse4GPlansTitle= (TextView) parentView.findViewById(R.id.tv_browse_4g_title);
		tvBrowse4GPlansTxt = (TextView) parentView.findViewById(R.id.tv_browse_4g_text);
		tvBrowse4GPlans= (TextView) parentView.findViewById(R.id.tv_browse_4g_plan);
		tvBrowse4GPlansTitle.setTypeface(boldFont);
		tvBrowse4GPlansTxt.setTypeface(regularFont);
		tvBrowse4GPlans.setTypeface(regularFont);

		tvBrowse4GPlans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Browse plans for 4G opens the VerifyNumberFragment dialog instead of checking a
				// number here.
				VerifyNumberFragment.newInstance(getActivity()).show(getFragmentManager(), "Dialog Fragment");
			}
		});

		quick_recharge_text.setTypeface(boldFont);
		
		TextView usernameTitle = (TextView) getActivity().findViewById(R.id.hdr_id_nav).findViewById(R.id.username_title);
		
		quick_recharge_text.setTypeface(boldFont);
		info_text.setTypeface(boldFont);
		quickRechargeNoEnterIdText.setTypeface(lightFont);
		quickRechargeEnterAmountText.setTypeface(lightFont);
		nameEditText.setTypeface(lightFont);
		otpEditText.setTypeface(lightFont);
		mobEditText.setTypeface(lightFont);
		resendOtp.setTypeface(regularFont);
		termsAndConditions.setTypeface(regularFont);
		
		
		try {
			TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getActivity());
			telephonyInfo.getImsiSIM1();
			telephonyInfo.getImsiSIM2();
			telephonyInfo.isSIM1Ready();
			telephonyInfo.isSIM2Ready();
			telephonyInfo.isDualSIM();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// sendCaptureDetails sets this flag to 10 when its call succeeds, so the install-time SIM
		// capture is sent again each time the view is created until one call succeeds.
		if(GlobalVariables.app_install_first_time != 10){
			sendCaptureDetails();
		}
		
		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles acceptance and swaps the tick image to match the new state.
				if(!ischecked){
					checkbox.setImageResource(R.drawable.tick);
					ischecked=true;
				}else{
					checkbox.setImageResource(R.drawable.empty_tick);
					ischecked=false;
				}
			}
		});
		
		termsAndConditions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The terms screen is started for a result. RESULT_OK ticks the box in
				// onActivityResult.
				Intent registerA = new Intent(getActivity(),TandCActivity.class);
				startActivityForResult(registerA, T_AND_C_ACTION);
			}
		});


		// Must be found before updateViews runs, since updateViews sets this button's text.
		sendButton = (Button) parentView.findViewById(R.id.login_btn_id);

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the contact picker. The chosen number comes back to onActivityResult under
                // PICK_CONTACT.
                Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                pickContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); //Show user only contacts w/ phone numbers
                startActivityForResult(pickContact, PICK_CONTACT);
            }
        });
		
		quick_recharge_browse_plans = (TextView) parentView
				.findViewById(R.id.quick_recharge_browse_plans);
		
		quick_recharge_browse_plans
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String telephone = quickRechargeNoEnterIdText.getText()
								.toString();
						
						// Only the character count is checked. For example, "9876543210" passes,
						// while "+919876543210" (13 characters) shows the invalid-number toast.
						if (telephone.length()!= 10) {
							Toast.makeText(
									getActivity(),
									Application.getString("plzenter_valid_tele", R.string.plzenter_valid_tele),
									Toast.LENGTH_LONG).show();
							quickRechargeNoEnterIdText.requestFocus();
						} else {
							Util.trackProductEvent(getActivity(),"Recharge Home -Quick Recharge" ,"Click on Browse Plans","Recharge Initiated");
							APIUtils.showDialog(getActivity(), Application.getString("plz_wait", R.string.plz_wait), Application.getString("veryfying_no", R.string.veryfying_no), false);
							// sendOTP=false and showProductPlans=true, so a successful verify
							// opens ProductPlansActivity for this number.
							verifyNumber(quickRechargeNoEnterIdText.getText()
									.toString(), false, true,false,false);
						}
					}
				});
		quick_recharge_btn_sp_buy = (Button) parentView.findViewById(R.id.quick_recharge_btn_sp_buy);

		quick_recharge_btn_sp_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String telephone = quickRechargeNoEnterIdText.getText().toString();
					String amount = quickRechargeEnterAmountText.getText().toString();
					// The checks run in order: both fields empty, then a number that is not 10
					// characters, then an empty amount (which falls back to browse plans), then a
					// numeric amount that must be above zero.
					if (telephone.length() == 0 && amount.length() == 0) {
						Toast.makeText(getActivity(), Application.getString("plzenter_valid_tele", R.string.plzenter_valid_tele), Toast.LENGTH_LONG).show();
					}else if (telephone.length() != 10) {
						Toast.makeText(getActivity(), Application.getString("plzenter_valid_tele", R.string.plzenter_valid_tele), Toast.LENGTH_LONG).show();
						quickRechargeNoEnterIdText.requestFocus();
					}
					else if (amount.length() == 0) {
						APIUtils.showDialog(getActivity(), Application.getString("plz_wait", R.string.plz_wait), Application.getString("loading", R.string.loading), false);
						Util.trackProductEvent(getActivity(),"Recharge Home -Quick Recharge","Click on Recharge Now","Recharge Initiated");
						Util.logViewItem(getActivity(),"Recharge Initiated");
						Util.startStaticNotificationAlarm(getActivity());
						verifyNumber(telephone,false,true,false,false);
					}else {
						// A non-numeric amount throws NumberFormatException here. The outer catch
						// swallows it, so no toast appears.
						int amountInt = Integer.parseInt(amount);

						// Amounts such as "0" or "00" parse to 0 and get the invalid-amount toast.
						// "0050" parses to 50 and goes ahead.
						if(amountInt > 0){
                            Util.trackProductEvent(getActivity(),"Recharge Home -Quick Recharge","Click on Recharge Now - Rs : "+amount,"Recharge Initiated");
                            Util.logViewItem(getActivity(),"Recharge Initiated");
							// rechargeMobileNo=true makes a successful verify send the
							// quick-recharge request. The wait dialog is shown after this call
							// because the request runs asynchronously and has not answered yet.
							verifyNumber(telephone,false,false, false, true);
							APIUtils.showDialog(getActivity(), Application.getString("plz_wait", R.string.plz_wait), Application.getString("loading", R.string.loading), false);
						}else{
							Toast.makeText(getActivity(), Application.getString("plzentr_valid_amt", R.string.plzentr_valid_amt), Toast.LENGTH_LONG).show();
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		
		// Hidden until initBanner makes the same pager visible.
		adView = (ViewPager) parentView.findViewById(R.id.pager_ad);
		adView.setVisibility(View.GONE);
		
		// Fetches banner data asynchronously. When it succeeds, initBanner runs again with the
		// returned list.
		getCarouselForLogin(parentView);
		
		mobEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Reaching exactly 10 characters triggers a verify with sendOTP=true, which
					// sends an OTP. Every edit that brings the length back to 10 triggers another
					// request.
					if(s.length() == 10){
						
						String mobileNo = s.toString();
						APIUtils.showDialog(getActivity(), Application.getString("plz_wait", R.string.plz_wait),"", false);
						verifyNumber(mobileNo, true,false,false,false);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Resend uses isResendOtp=true. That changes only which confirmation dialog verifyNumber
		// shows on success.
		resendOtp.setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(View v) {
				String mobileNo = mobEditText.getText().toString();
				if (mobileNo.length() == 0) {
					Toast.makeText(getActivity(), Application.getString("plzenter_valid_tele", R.string.plzenter_valid_tele), Toast.LENGTH_LONG).show();
				} else if (mobileNo.length() != 10) {
					Toast.makeText(getActivity(), Application.getString("plzenter_valid_tele", R.string.plzenter_valid_tele), Toast.LENGTH_LONG).show();
				}else{
					APIUtils.showDialog(getActivity(), Application.getString("plz_wait", R.string.plz_wait),"", false);
					Util.trackProductEvent(getActivity(),"Login to your account" ,"Click on Resend OTP","Login");
					verifyNumber(mobileNo, true,false,true,false);
				}
			}
		});
		
		    // Allows only letters and spaces in the name field
		    InputFilter inp = new InputFilter() {
		
		    @Override
		    public CharSequence filter(CharSequence source, int start,
		      int end, Spanned dest, int dstart, int dend) {
		
		     // Each inserted chunk is kept only if every character in it is a letter or a space.
		     // Otherwise the whole chunk is dropped, so pasting "Ann2" inserts nothing. An empty
		     // source passes, so deletions still work.
		     if (source.equals("") || source.toString().matches("[a-zA-Z ]+")) {
		      return source;
		     }
		
		     return "";
		    }
		    
		   };
		    
		   // The 29-character length limit is applied together with the letter filter.
		   nameEditText.setFilters(new InputFilter[] { 
				   new InputFilter.LengthFilter(29), inp });
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try {
					String name = nameEditText.getText().toString();
					String otp = otpEditText.getText().toString();
					String mobileNo = mobEditText.getText().toString();
					
					// Hides the keyboard before validation so that toasts and dialogs are not
					// covered.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					if(imm!=null){
					    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
					}
					
					
					// mListener is set in onStart and cleared in onDetach. While it is null the
					// login button does nothing.
					if (mListener != null) {
						Log.i(TAG,"onClick listener is not null");
						
						String mobileNoTrim = mobEditText.getText().toString().trim();
						String otpTrim = otpEditText.getText().toString().trim();
						
						// Validation order: both fields empty, then a mobile length other than 10,
						// then an empty OTP, then terms not accepted, then a missing circle id or
						// secret OTP, which sends a new verify with a fresh OTP instead of logging
						// in.
						if (mobileNoTrim.length()==0 && otpTrim.length()==0) {
							Toast.makeText(getActivity().getBaseContext(),Application.getString("plzentr_details", R.string.plzentr_details),
											Toast.LENGTH_SHORT).show();
						} else if (mobileNoTrim.trim().length() != 10) {
							Toast.makeText(getActivity().getBaseContext(),Application.getString("plzenter_valid_tele", R.string.plzenter_valid_tele),Toast.LENGTH_SHORT).show();
						} else if (otpTrim.length() == 0 ) {
							Toast.makeText(getActivity().getBaseContext(), Application.getString("plzentr_otpt", R.string.plzentr_otpt),Toast.LENGTH_SHORT).show();
						} else if (!ischecked) {
							Toast.makeText( getActivity().getBaseContext(), Application.getString("plz_accept_tnc", R.string.plz_accept_tnc),Toast.LENGTH_SHORT).show();
						} else if (circleId == null || circleId.trim().isEmpty() ||
                                secreteOtp == null || secreteOtp.trim().isEmpty()) {
							//Verify number again
							verifyNumber(mobileNo, true,false,false,false);
						} else {
							Util.trackProductEvent(getActivity(),"Login to your account" ,"Click on Login","Login");
							// circleId and secreteOtp come from the last successful verifyNumber
							// response.
							doLogin(name, mobileNo, otp, circleId, secreteOtp);
						}		
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Applies the texts and builds the banner now that every view field has been assigned.
		updateViews();
		
		return parentView;
	}
	/**
	 * Sends the device's stored SIM and device details, tagged with call_at "Installation". Values
	 * come from the "user" preferences and default to empty strings. A failure to build or start
	 * the request is printed and ignored.
	 */
	public void sendCaptureDetails(){
		try {
			SharedPreferences settings = getActivity().getSharedPreferences(
					"user", Context.MODE_PRIVATE);
			
			final HashMap<String, String> params = APIUtils.getCommonParam(settings);
			
			String gcmid = settings.getString("gcm_updated", "");
			String subscriberId = settings.getString("subscriberId", "");
			String simOperator = settings.getString("simOperator", "");
			String operatorName = settings.getString("operatorName", "");
			String udid = settings.getString("udid", "");
			String networkOperatorName = settings.getString("networkOperatorName", "");
			String serialNumber = settings.getString("serialNumber", "");
			String osVersion = settings.getString("osVersion", "");
			String NetworkType = settings.getString("NetworkType", "");
			final String sim2UiId = settings.getString("sim2UdId", "");
			final String sim2OperatorName = settings.getString("sim2OperatorName", "");
			final String sim2Number = settings.getString("sim2Number", "");
			final String number = settings.getString("Number", "");
			// An empty network type is sent as "UnKnown" rather than as an empty value.
			if(NetworkType.equalsIgnoreCase("")){
				NetworkType="UnKnown";
			}
			
			params.put("number", number);
			params.put("device_type","android");
			params.put("device_token", gcmid);
			params.put("Sim1SubscriberId",subscriberId);
			params.put("Sim1SimOperator", simOperator);
			params.put("Sim1OperatorName", operatorName);
			params.put("DeviceId", udid);
			params.put("Sim1NetworkType", NetworkType);
			params.put("Sim1NetworkOperatorName", networkOperatorName);
			params.put("Sim1SerialNumber", serialNumber);
			params.put("call_at", "Installation");
    		params.put("os_version", osVersion);
			params.put("Sim2Number", sim2Number);
			params.put("Sim2OperatorName", sim2OperatorName);
			params.put("Sim2UdId", sim2UiId);
			
			new JsonTaskBase() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					Log.i(TAG, "SIM Details Parameter: " + new JSONObject(params).toString());
				}
				@Override
				protected void onTaskComplete(JSONObject jObject) {
					try { 
						jObject.toString();
						
						String status = jObject.optString("status");
						
						// Only a status of "true" (in any letter case) sets the flag that stops
						// onCreateView from sending this capture again.
						if("true".equalsIgnoreCase(status)){
							jObject.optJSONObject("result");
							GlobalVariables.app_install_first_time = 10;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}							
				}
			}.execute("https://www.operator.example/apiv7/registration/capturesimdetail", 2, params); //SimDetails Capture API	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the number to the verify endpoint. sendOTP controls send_otp_flag ("1" or "0"). The
	 * other flags pick what happens on success: showProductPlans opens the plans screen,
	 * rechargeMobileNo starts a quick recharge, isResendOtp picks the resend dialog. The caller is
	 * expected to have shown a progress dialog, which the response handler dismisses.
	 */
	private void verifyNumber(String mobileNoTrim,boolean sendOTP,boolean showProductPlans,
            boolean isResendOtp,boolean rechargeMobileNo) {
		SharedPreferences settings = getActivity().getSharedPreferences(
				"user", Context.MODE_PRIVATE);
		
		HashMap<String, String> params = APIUtils.getCommonParam(settings);
		// The caller is not logged in yet, so the session fields are removed from the common
		// parameters.
		params.remove("customer_id");
		params.remove("session_token");
		
		if(sendOTP){
			params.put("send_otp_flag", "1");
		}else{
			params.put("send_otp_flag", "0");
		}
		
		params.put("msidn",mobileNoTrim);
		
		new JsonTaskBase() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Clears the previous pair while the request is pending, so the login button
				// re-verifies instead of logging in with stale values.
				secreteOtp = "";
                circleId = "";
			}
			
			@Override
			protected void onTaskComplete(JSONObject jObject) {
				
				APIUtils.dismissDialog();

				try {

                    String status = jObject.optString("status");

                    if ("true".equalsIgnoreCase(status)) {
                        Map<String, String> responseMap = APIUtils.getverifyMobResponse(jObject);
                        // When an OTP was sent, shows a confirmation dialog: DFragment for a
                        // resend, DDFragment for the first send.
                        if (sendOTP) {
                            if(isResendOtp){
								DialogFragment dialogFrag = DFragment.newInstance(getActivity()); 
		        			    dialogFrag.show(getFragmentManager(), "Dialogg Fragment");
							}
                            else {
								DialogFragment dialogFragment = DDFragment.newInstance(getActivity());
								dialogFragment.show(getFragmentManager(), "Dialog Fragment");
							}
                        }// end of send OTP if

                        // The circle id is written to the "circle_id" preference even when the
                        // response lacks it. A non-blank value marks the mobile as verified.
                        circleId = responseMap.get("circle_id");

                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("circle_id", circleId);
                        if (circleId != null && circleId.trim().length() > 0) {
                            isMobileVerified = true;
                        }
                        secreteOtp = responseMap.get("secrete_otp");
                        editor.commit();

                        // Without an OTP request, the flags choose plans or recharge, and plans
                        // wins if both are set. With an OTP request, focus moves to the OTP field.
                        if (isMobileVerified) {
                            if (!sendOTP) {
                                if (showProductPlans) {
                                    Intent productPlanCallr = new Intent(
                                            getActivity(),
                                            ProductPlansActivity.class);
                                    productPlanCallr.putExtra("source", "login");
                                    // Concatenating with "" turns both values into strings for the
                                    // intent extras.
                                    productPlanCallr.putExtra("mobno", ""
                                            + mobileNoTrim);
                                    productPlanCallr.putExtra("circleId", ""
                                            + circleId);
                                    startActivity(productPlanCallr);
                                    APIUtils.dismissDialog();
                                } else if (rechargeMobileNo) {
									String rechargeMobile, rechargeAmount;
                                    rechargeAmount = quickRechargeEnterAmountText.getText().toString();
									// strip leading zeros from the amount
									while(rechargeAmount.length() > 0 && rechargeAmount.charAt(0) == '0')
										rechargeAmount = rechargeAmount.substring(1, rechargeAmount.length());
                                    rechargeMobile = mobileNoTrim;
									SharedPreferences settingss = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
									HashMap<String, String> params = APIUtils.getCommonParam(settingss);
									params.remove("customer_id");
									params.remove("session_token");
									params.put("recharge_amount", rechargeAmount);
									params.put("selected_mobile_no", rechargeMobile);
									params.put("msidn", rechargeMobile);
									params.put("circle_id", circleId);

									// Sends amount, number and circle id to the quick-recharge
									// endpoint. The verify-style parameters again have no session
									// fields.
									new TaskVerifyRechargeAmount(getActivity(), settingss, params).execute("https://www.operator.example/apiv7/rechargenumber/quickrechargedetailswithgentr", 2, params);
									APIUtils.dismissDialog();
								}
                            } else {
                                // autofocus OTP field
                                otpEditText.requestFocus();
                            }
                        }
                    }else{
						// The server's message is shown, or a generic fallback if it has none. A
						// failed OTP request also empties the OTP field.
						String message = jObject.optString("message", "Unable to process your request. Please try again later.");
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						if (sendOTP) {
							otpEditText.setText("");
						}
					}

                }catch (Exception e){
                    e.printStackTrace();

                }

			}
		}.execute("https://www.operator.example/apiv7/registration/verifymobilenumber", 2,params); //registration API
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onStart() {
		super.onStart();
		try {
			// The host activity must implement the listener interface, or the rethrown
			// ClassCastException names the activity in its message.
			mListener = (OnFragmentInteractionListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the host reference and stops APIUtils from writing into this fragment's OTP field.
		mListener = null;
		APIUtils.setCurrentOTPTextBox(null);
	}

	/**
	 * Has no methods. It is only used to check the host's type in onStart.
	 */
	public static interface OnFragmentInteractionListener {
	
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// For a picked contact, reads the number column from the first row of the result.
		if(reqCode == PICK_CONTACT) {
			if (resultCode == Activity.RESULT_OK) {
				String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};

				Uri uri = data.getData();

				Cursor c = getActivity().getContentResolver().query(uri, projection,null, null, null);
				int phoneIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

				c.moveToFirst();
				String telephone = c.getString(phoneIndex);
				if(telephone != null){
					// Removes spaces and a leading "+91". For example, "+91 98765 43210" becomes
					// "+919876543210" and then "9876543210". Other separators such as dashes are
					// kept.
					telephone = telephone.trim().replaceAll(" ", "");
					if(telephone.startsWith("+91")){
						telephone = telephone.substring(3);
					}
					quickRechargeNoEnterIdText.setText(telephone);
					c.close();
				}
			}
		} else if (reqCode == T_AND_C_ACTION){
			// Returning RESULT_OK from the terms screen counts as accepting the terms.
			if (resultCode == Activity.RESULT_OK){
				checkbox.setImageResource(R.drawable.tick);
				ischecked=true;

			}
		}
	}
	/**
	 * Confirmation dialog shown after a resend OTP succeeds. newInstance stores the context in a
	 * static field, and onCreateDialog uses it to inflate the layout.
	 */
	public static class DFragment extends DialogFragment {
		static Context  mContext;
		public static DFragment newInstance(Context mContext) {
			DFragment.mContext = mContext;
			DFragment dFragment = new DFragment();
			return dFragment;
		}
		@Override  
		public Dialog onCreateDialog(Bundle savedInstanceState) { 
			final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
			View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_nav_access_alert, null);
			TextView dialogMessage = (TextView) dialogView.findViewById(R.id.call_id);
			TextView dialogTitle = (TextView) dialogView.findViewById(R.id.title_dialog_id);
			dialogTitle.setText(Application.getString("otp_notification_title", R.string.otp_notification_title));
			dialogMessage.setText(Application.getString("otp_notification_text", R.string.otp_notification_text));
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setContentView(dialogView);
			TextView yesButton = (TextView) dialogView.findViewById(R.id.alert_ok_button);
			yesButton.setText(Application.getString("ok", R.string.ok));

			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			return dialog;	    
		}
	}
	/**
	 * Same dialog structure as DFragment, but with the OTP-sent layout and the beeped message. It
	 * is shown after the first OTP send.
	 */
	public static class DDFragment extends DialogFragment {
		static Context  mContext;
		public static DDFragment newInstance(Context mContext) {
			DDFragment.mContext = mContext;
			DDFragment dFragment = new DDFragment();
			return dFragment;
		}
		@Override  
		public Dialog onCreateDialog(Bundle savedInstanceState) { 
			final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
			View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_otp_send, null);
			TextView dialogMessage = (TextView) dialogView.findViewById(R.id.otp_message_id);
			TextView dialogTitle = (TextView) dialogView.findViewById(R.id.title_dialog_id);
			dialogTitle.setText(Application.getString("otp_notification_title", R.string.otp_notification_title));
			dialogMessage.setText(Application.getString("beeped_text", R.string.beeped_text));
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setContentView(dialogView);
			TextView yesButton = (TextView) dialogView.findViewById(R.id.alert_ok_button);
			yesButton.setText(Application.getString("ok", R.string.ok));

			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return dialog;	    
		}
	}
	
	/*
	 * 
	 * 		Code for login 
	 * 
	 */
	
	public void doLogin(final String name, final String mob, final String otp,final String circleId,final String secreteOtp) {
		final SharedPreferences settings = getActivity().getBaseContext().getSharedPreferences(
				"user", Context.MODE_PRIVATE);
		// Also kept in the gcmid field, because sendCaptureDetailsAfterLogin reads the field
		// rather than the preference.
		gcmid = settings.getString("gcm_updated", "");
		
		// Sends the typed OTP together with the secret OTP and circle id from verifyNumber. The
		// session fields are removed because no session exists yet.
		final HashMap<String, String> params = APIUtils.getCommonParam(settings);
		
		params.remove("customer_id");
		params.remove("session_token");
		params.put("msidn",mob);
		params.put("device_type","android");
		params.put("device_token",gcmid);
		params.put("otp",otp);
		params.put("secrete_otp", secreteOtp);
		params.put("circle_id", circleId);
		
		new JsonTaskBase() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				APIUtils.showDialog(getActivity(), Application.getString("plz_wait", R.string.plz_wait),
						Application.getString("loading_acc_details", R.string.loading_acc_details), false);
			
				Log.i(TAG, "Login Parameter: " + params.keySet());
			}
			@Override
			protected void onTaskComplete(JSONObject jObject) {
				jObject.toString();
				final DBService dbService = DBService.getInstance(getActivity());
				String status = jObject.optString("status");
				
				// On success the session token, customer id and login markers are committed before
				// the follow-up calls, because those calls read the same preferences.
				if("true".equalsIgnoreCase(status)){
					
					JSONObject result = jObject.optJSONObject("result");
					String session_token = result.optString("session_token");
					String customer_id = result.optString("customer_id");

					SharedPreferences.Editor editor = settings.edit();
					editor.putString("name", name);
					editor.putString("msidn", mob);
					editor.putString("loggedIn", "yes");
					editor.putString("session_token", session_token);
					editor.putString("customer_id", customer_id);
					editor.putString("circle_id", circleId);
					editor.putString("selected_mobile_no", mob);
					editor.putString("platform", "mobile");
					editor.putString("logintelenornumber", mob);
					editor.putString("pre_serialSimNumber", sim_serial_number);
					editor.commit();
					// Both follow-ups run asynchronously. sendCaptureDetailsAfterLogin relies on
					// the "msidn" just committed and on gcmid set at the start of doLogin.
					checkAndReferBenefit();
					sendCaptureDetailsAfterLogin();
					// A new common parameter map is built after the commit, with the circle id and
					// selected number added for the home and plan requests.
					final HashMap<String, String> params = APIUtils.getCommonParam(settings);
					
					if (circleId != null && circleId.trim().length() > 0) {
						params.put("circle_id", circleId);
					}
					
					params.put("selected_mobile_no", mob);
					dbService.getProductPlanTimestamp();
					Log.i(TAG, "*************** Calling HOME API service");
					Log.i(TAG, "*************** Parameters sent to the server :: " + params.keySet());

                    try {
                        // Removes this fragment from the host. A failure is printed so that
                        // loading home data still runs.
                        parentActivity.getFragmentManager()
                                .beginTransaction().remove(LoginFragment.this)
                                .commit();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

					try {
						// Loads home details through the host activity and product plans for the
						// same circle and number.
						APIUtils.getHomeDetails(parentActivity,dbService,mob,params,2);
						APIUtils.getProductPlans(null,dbService,circleId,mob,params);

					}catch (Exception e){
						e.printStackTrace();
					}
					
					
				}else{
					// On failure the server message (or a fallback) is shown and the progress
					// dialog is closed.
					Log.e(TAG, "Register Account Params : " + params.keySet());
					String message = jObject.optString("message", "Unable to process your request. Please try again later.");
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					APIUtils.dismissDialog();
					Log.e(TAG, "Login User. onTaskComplete api error- " +  jObject.optString("message"));
				}
			}
			
			
		}.execute("https://www.operator.example/apiv7/registration/registeraccount", 2, params);
	}

	/**
	 * Runs only when a non-blank REFERRAL_CODE is stored. A "true" status removes the code, so it
	 * is not sent again after a later login.
	 */
	private void checkAndReferBenefit() {
		final SharedPreferences userPrefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		String refer_code = userPrefs.getString("REFERRAL_CODE", "");
		if(!refer_code.trim().isEmpty()) {
			HashMap<String, String> loginParams = APIUtils.getCommonParam(userPrefs);
			loginParams.put("platform", "mobile");
			loginParams.put("refer_code", refer_code.trim());

			new JsonTaskBase() {
				@Override
				protected void onTaskComplete(JSONObject jsonObject) {
					String status = jsonObject.optString("status");
					String message = jsonObject.optString("message");
					
					if("true".equalsIgnoreCase(status)){
						Log.e(TAG, "Login onTaskComplete refer benefit applied successfully - " + message);
						SharedPreferences.Editor editor = userPrefs.edit();
						editor.remove("REFERRAL_CODE");
						editor.apply();
					} else{
						Log.e(TAG, "Login onTaskComplete refer benefit error- " + message);
					}
				}
			}.execute("https://www.operator.example/apiv7/mergecustomeraccount/checkreferbenefit", 2, loginParams);
		}
	}

	/**
	 * Banner pager and the carousel list from the server. The list stays null until
	 * getCarouselForLogin succeeds.
	 */
	ViewPager bannerViewPager= null;
	ArrayList< Carousel> carousels=null;
	/**
	 * Requests carousel data with the common parameters. On a "true" status it parses the result
	 * through APIUtils and rebuilds the banner.
	 */
	private  void getCarouselForLogin(View parentView) {
		SharedPreferences userPrefs = getActivity().getSharedPreferences(
				"user", Context.MODE_PRIVATE);
		HashMap<String, String> params = APIUtils.getCommonParam(userPrefs);

		System.out.println(params);


		new JsonTaskBase() {
			@Override
			protected void onTaskComplete(JSONObject jsonObject) {
				String status = jsonObject.optString("status");
				String message = jsonObject.optString("message");

				if("true".equalsIgnoreCase(status)){
					try{
						JSONObject result = jsonObject.optJSONObject("result");
						 carousels = (ArrayList<Carousel>) APIUtils.getCarousel(result);
						 initBanner();
					}catch (Exception e){
						e.printStackTrace();
					}

				} else{
					Log.e(TAG, "Login onTaskComplete refer benefit error- " + message);
				}
			}
		}.execute("https://www.operator.example/apiv7/mergecustomeraccount/getcarasoule", 2, params);

	}
	/**
	 * Sends the same SIM and device details as the install capture, tagged with call_at
	 * "Registration" and with the logged-in number as msidn1. A "true" status sets the login-time
	 * flag to 10.
	 */
	public void sendCaptureDetailsAfterLogin(){
		try {
			SharedPreferences settings = getActivity().getSharedPreferences(
					"user", Context.MODE_PRIVATE);

			String subscriberId = settings.getString("subscriberId", "");
			String simOperator = settings.getString("simOperator", "");
			String operatorName = settings.getString("operatorName", "");
			String udid = settings.getString("udid", "");
			String networkOperatorName = settings.getString("networkOperatorName", "");
			String serialNumber = settings.getString("serialNumber", "");
			String msidn1 = settings.getString("msidn", "");
			String NetworkType = settings.getString("NetworkType", "");
			String osVersion = settings.getString("osVersion", "");
			String sim2UiId = settings.getString("sim2UdId", "");
			String sim2OperatorName = settings.getString("sim2OperatorName", "");
			String sim2Number = settings.getString("sim2Number", "");
			String number = settings.getString("Number", "");
			
			final HashMap<String, String> params = APIUtils.getCommonParam(settings);
			params.put("number", number);
			params.put("device_type","android");
			params.put("device_token", gcmid);
			params.put("Sim1SubscriberId",subscriberId);
			params.put("Sim1SimOperator", simOperator);
			params.put("Sim1OperatorName", operatorName);
			params.put("DeviceId", udid);
			params.put("Sim1NetworkType", NetworkType);
			params.put("Sim1NetworkOperatorName", networkOperatorName);
			params.put("Sim1SerialNumber", serialNumber);
			params.put("call_at", "Registration");
			params.put("msidn1", msidn1);
    		params.put("os_version", osVersion);
			params.put("Sim2Number", sim2Number);
			params.put("Sim2OperatorName", sim2OperatorName);
			params.put("Sim2UdId", sim2UiId);
			
			new JsonTaskBase() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					Log.i(TAG, "Login Parameter: " + params.keySet());
				}
				@Override
				protected void onTaskComplete(JSONObject jObject) {
					jObject.toString();
					
					String status = jObject.optString("status");
					
					if("true".equalsIgnoreCase(status)){
						jObject.optJSONObject("result");
						GlobalVariables.app_login_first_time_valid_no = 10;
					}
				}
			}.execute("https://www.operator.example/apiv7/registration/capturesimdetail", 2, params); //SimDetails Capture API	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the banner timer while the screen is not visible. onResume starts it again.
		pauseSlideShow();
	}
	/**
	 * Created in initBanner. The slideshow runnable posts itself through this field.
	 */
	Handler mHandler;
	private boolean mPageScolling = false;

    // Advances the banner to the next page and reschedules itself
    private Runnable runnSlideShow = new Runnable() {

        @Override
        public void run() {
            if (!mPageScolling) {
                int nextPage = bannerViewPager.getCurrentItem() + 1;
                if (nextPage >= bannerViewPager.getAdapter().getCount())
                    nextPage = 0;
                bannerViewPager.setCurrentItem(nextPage, true);

            }
            mHandler.postDelayed(runnSlideShow, SCREEN_DELAY);
        }
    };
	/**
	 * Makes the pager visible, wraps the current carousel list in a new adapter and binds the page
	 * indicator to the pager.
	 */
	private void initBanner() {

        mHandler = new Handler();
		bannerViewPager= (ViewPager) parentView.findViewById(R.id.pager_ad);
		bannerViewPager.setVisibility(View.VISIBLE);

		CirclePageIndicator circlePageIndicatorIndicator = (CirclePageIndicator) parentView.findViewById(R.id.pager_indicator);


		AdCarasouleAdapter adCarasouleAdapter = new AdCarasouleAdapter(getActivity(), carousels);
		bannerViewPager.setAdapter(adCarasouleAdapter);
		circlePageIndicatorIndicator.setViewPager(bannerViewPager);
	}

	/**
	 * The first advance happens SCREEN_DELAY after resume, and every later one after the same
	 * delay.
	 */
	private void resumeSlideShow() {
        mHandler.postDelayed(runnSlideShow, SCREEN_DELAY);

    }

    /**
     * Removes pending slideshow ticks from the current handler.
     */
    private void pauseSlideShow() {
        mHandler.removeCallbacks(runnSlideShow);

    }
    /**
     * 3000 ms, so each banner page stays for three seconds.
     */
    private static final long SCREEN_DELAY = 3000;
}
