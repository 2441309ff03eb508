/*
 * Runs the login screen, which combines an OTP login form, a quick recharge form, two 4G promotion
 * links and an auto-rotating banner. A ten-character mobile number goes to verifyNumber, which
 * posts it and keeps the returned circle_id and secrete_otp in the circleId and secreteOtp fields.
 * The login button passes those two fields to doLogin, which writes the session into the "user"
 * preferences, removes this fragment and starts the home and product plan loads. The quick
 * recharge form calls verifyNumber with other flags, so a verified number opens the plans screen
 * or starts the recharge amount task. onCreateView must run before onResume, because onResume uses
 * the inflated views and the Handler that initBanner creates.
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
import android.view.View.OnClickListener;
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
import com.talrimex.india.screens.four4g.UpgradeTo4GActivity;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.TelephonyInfo;
import com.talrimex.india.utils.Util;
import com.talrimex.india.utils.JsonTaskBase;
import com.talrimex.india.verify.NumberVerifyListener;
import com.talrimex.india.widget.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Must be hosted by a HomeActivity that also implements FragmentInteractionListener. onCreateView
 * casts the activity to HomeActivity, and onStart casts it to the listener and throws a
 * ClassCastException if it does not implement it.
 */
public class LoginFragmentV34 extends Fragment {
    /**
     * Set in onStart and cleared in onDetach. The login button ignores taps while this is null, so
     * it does nothing before onStart or after the fragment is detached.
     */
    private FragmentInteractionListener mListener;
    private static final String TAG = "LoginFragmentLogs";
    private EditText mobEditText, nameEditText, otpEditText;
    private EditText quickRechargeNoEnterIdText, quickRechargeEnterAmountText;
    private Button quick_recharge_btn_sp_buy;
    private Button sendButton;
    TextView termsAndConditions, resendOtp;
    private ImageView checkbox;
    private View parentView;
    /**
     * Terms acceptance state. It is toggled by tapping the checkbox image and set to true when the
     * terms activity returns RESULT_OK. The login button refuses to continue while it is false.
     */
    private boolean ischecked;
    private String gcmid;
    private Handler mHandler;
    // Advances the banner pager one page (wrapping to the first) and reschedules itself
    private Runnable runnSlideShow = new Runnable() {

        public void run() {
            // While mPageScolling is true the page is left alone, but the runnable still reposts
            // itself so the loop survives. Example with 4 pages on page 3: next is 4, which is at
            // least the count, so it wraps to page 0.
            if(!mPageScolling) {
                int iCurrentItem  = bannerViewPager.getCurrentItem();
                int next = iCurrentItem+1;
                if (next >= bannerViewPager.getAdapter().getCount()) {
                    next = 0;
                }
                bannerViewPager.setCurrentItem(next,true);
            }
            // The runnable reposts itself every time it runs, so the loop keeps going until
            // pauseSlideShow removes it in onPause. resumeSlideShow restarts it in onResume.
            mHandler.postDelayed(runnSlideShow, SCREEN_DELAY);
        }
    };
    /**
     * Read by runnSlideShow on each tick; while true the banner does not advance.
     */
    private boolean mPageScolling = false;
    /**
     * Milliseconds between banner advances. It is also the delay before the first advance after
     * resumeSlideShow.
     */
    private static final long SCREEN_DELAY = 3000;
    ViewPager bannerViewPager = null;
    /**
     * Filled by the carousel request callback in getCarouselForLogin. It is null until that
     * response arrives, and initBanner hands whatever value is current to a new adapter.
     */
    ArrayList<Carousel> carousels = null;
    private ViewPager adView;
    private String sim_serial_number;
    private TextView quick_recharge_browse_plans;
    /**
     * Circle id from the last successful verifyNumber response. verifyNumber resets it to ""
     * before each request, and the login button calls doLogin directly only when it and secreteOtp
     * are both non-blank.
     */
    private String circleId;
    /**
     * Value returned by the verify request and forwarded to the login request as "secrete_otp". It
     * is cleared together with circleId when a new verification starts.
     */
    private String secreteOtp;



    TextView quick_recharge_text, info_text;


    /**
     * Request code that marks the contact picker result in onActivityResult.
     */
    private static int PICK_CONTACT = 201;
    /**
     * True after a verify response that carried a non-blank circle_id. Only then does verifyNumber
     * go on to open plans, start a recharge or focus the OTP box.
     */
    private boolean isMobileVerified;
    /**
     * Static reference set in every onCreateView. After a successful login it is used to remove
     * this fragment and to start the home details load.
     */
    private static HomeActivity parentActivity;

    /**
     * Request code for the terms activity. An OK result for it ticks the checkbox.
     */
    private static int T_AND_C_ACTION = 1000;
    /**
     * Creates a fragment with no arguments, so all state comes from the views and the "user"
     * preferences.
     */
    public static LoginFragmentV34 newInstance() {
		return new LoginFragmentV34();
	}
    private TextView tvUpgradeTo4G, tvUpgradeTo4GTitle, tvUpgradeTo4GTxt, tvBrowse4GPlansTitle, tvBrowse4GPlansTxt, tvBrowse4GPlans;
	
	/**
	 * Sets every visible label and hint through Application.getString, which takes a key and a
	 * resource fallback, and then rebuilds the banner. An exception at any step is printed, and
	 * the labels after that point keep their previous text.
	 */
	public void updateViews() {
        try {
            quick_recharge_text.setText(Application.getString("quick_rech",R.string.quick_rech));
            quickRechargeNoEnterIdText.setHint(Application.getString("mobile_num",R.string.mobile_num));
            quickRechargeEnterAmountText.setHint(Application.getString("enter_amt",R.string.enter_amt));
            quick_recharge_browse_plans.setText(Application.getString("browse_plan",R.string.browse_plan));
            quick_recharge_btn_sp_buy.setText(Application.getString("recharge_now",R.string.recharge_now));
            info_text.setText(Application.getString("login_to_ur_acc",R.string.login_to_ur_acc));
            nameEditText.setHint(Application.getString("name",R.string.name));
            mobEditText.setHint(Application.getString("mobile_num",R.string.mobile_num));
            resendOtp.setText(Application.getString("resend_otp",R.string.resend_otp));
            // Html.fromHtml makes any markup in the terms string render as formatted text instead
            // of raw tags.
            termsAndConditions.setText(Html.fromHtml(Application.getString("termsandconditions",R.string.termsandconditions)));
            sendButton.setText(Application.getString("login",R.string.login));
            // Besides binding the adapter, initBanner creates mHandler here. That Handler must
            // exist before onResume calls resumeSlideShow.
            initBanner();
            // The 4G labels are looked up again by id into locals, so their text is set whether or
            // not the same views are stored in fields.
            final TextView tvUpgradeTo4GTxt = (TextView) parentView.findViewById(R.id.tv_upgrade4g_title);
            tvUpgradeTo4GTxt.setText(Application.getString("upgrade_to_4g",R.string.upgrade_to_4g));
            final TextView tvUpgradeTo4GSubTxt = (TextView) parentView.findViewById(R.id.tv_upgrade4g_text);
            tvUpgradeTo4GSubTxt.setText(Application.getString("upgrade_to_4g_text",R.string.upgrade_to_4g_text));
            final TextView tvUpgradeTo4G = (TextView) parentView.findViewById(R.id.tv_upgrade4g_now);
            tvUpgradeTo4G.setText(Application.getString("upgrade_now",R.string.upgrade_now));
            final TextView tvBrowse4GPlansTxt = (TextView) parentView.findViewById(R.id.tv_browse_4g_title);
            tvBrowse4GPlansTxt.setText(Application.getString("browse_4g_plans",R.string.browse_4g_plans));
            final TextView tvBrowse4GPlansSubTxt = (TextView) parentView.findViewById(R.id.tv_browse_4g_text);
            tvBrowse4GPlansSubTxt.setText(Application.getString("browse_4g_plans_text",R.string.browse_4g_plans_text));
            final TextView tvBrowse4GPlans = (TextView) parentView.findViewById(R.id.tv_browse_4g_plan);
            tvBrowse4GPlans.setText(Application.getString("browse_now",R.string.browse_now));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new fragment instance starts with the terms unaccepted, whatever the user chose
        // before.
        ischecked =false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Looks the OTP box up again if the field is null, so APIUtils is always handed a view
        // from the current layout.
        if(otpEditText == null)
            otpEditText = (EditText) parentView.findViewById(R.id.enter_otp_id);
        // Registers the OTP box with APIUtils while the screen is visible. onDetach passes null to
        // unregister it.
        APIUtils.setCurrentOTPTextBox(otpEditText);

        SharedPreferences prefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // When no name is stored, the fallback placeholder is returned, and the check below shows
        // an empty name field instead of that placeholder.
        String fullName = prefs.getString("name", "My Telenor");
        // Kept in a field so doLogin can store it as "pre_serialSimNumber" after a successful
        // login.
        sim_serial_number = prefs.getString("serialNumber","");

        getActivity().findViewById(R.id.hdr_id_nav);
        if(fullName.equalsIgnoreCase("My Telenor"))
            nameEditText.setText("");
        else
            nameEditText.setText(fullName);

        SharedPreferences.Editor editor = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        // Clears any stored "current_circle_id" every time the screen resumes. The login flow
        // itself uses the separate "circle_id" key.
        editor.remove("current_circle_id");
        editor.commit();
        // Starts the banner loop. This relies on mHandler created by initBanner during
        // onCreateView.
        resumeSlideShow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
    	
    	// Closes any progress dialog still showing from an earlier screen before the login layout
    	// is built.
    	APIUtils.dismissDialog();
    	
        parentView = inflater.inflate(R.layout.fragment_login_v34, container,
                false);
		// Fails with a ClassCastException if the host activity is not a HomeActivity.
		parentActivity = (HomeActivity)getActivity();

        quickRechargeNoEnterIdText = (EditText)parentView.findViewById(R.id.quick_recharge_no_enter_id);
        quickRechargeEnterAmountText = (EditText)parentView.findViewById(R.id.quick_recharge_enter_amount);
        nameEditText = (EditText) parentView.findViewById(R.id.enter_name_id);
        mobEditText = (EditText) parentView.findViewById(R.id.enter_mobi_no);
        otpEditText = (EditText) parentView.findViewById(R.id.enter_otp_id);
        resendOtp = (TextView) parentView.findViewById(R.id.otp_id);
        termsAndConditions = (TextView) parentView.findViewById(R.id.checkBoxtext);
        checkbox = (ImageView) parentView.findViewById(R.id.checkBox);
        quick_recharge_text = (TextView) parentView.findViewById(R.id.quick_recharde_text_id);
        info_text = (TextView) parentView.findViewById(R.id.info_text);
        ImageView contactButton = (ImageView) parentView.findViewById(R.id.contact_id);

        // Three weights of one font family: bold for titles, regular for links and labels, light
        // for input fields.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TelenorFont/Telenor-Bold_1.otf");
        Typeface tf1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TelenorFont/Telenor_1.otf");
        Typeface tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TelenorFont/TelenorLight_1.otf");

        tvUpgradeTo4GTitle = (TextView) parentView.findViewById(R.id.tv_upgrade4g_title);
        tvUpgradeTo4GTxt = (TextView) parentView.findViewById(R.id.tv_upgrade4g_text);
        tvUpgradeTo4G = (TextView) parentView.findViewById(R.id.tv_upgrade4g_now);

        tvUpgradeTo4GTitle.setTypeface(tf);
        tvUpgradeTo4GTxt.setTypeface(tf1);
        tvUpgradeTo4G.setTypeface(tf1);

        // The upgrade link opens UpgradeTo4GActivity directly, without checking the number first.
        tvUpgradeTo4G.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UpgradeTo4GActivity.class));
            }
        });

        tvBrowse4GPlansTitle = (TextView) parentView.findViewById(R.id.tv_browse_4g_title);
        tvBrowse4GPlansTxt = (TextView) parentView.findViewById(R.id.tv_browse_4g_text);
        tvBrowse4GPlans = (TextView) parentView.findViewById(R.id.tv_browse_4g_plan);

        tvBrowse4GPlansTitle.setTypeface(tf);
        tvBrowse4GPlansTxt.setTypeface(tf1);
        tvBrowse4GPlans.setTypeface(tf1);


        // The browse 4G link asks for a number in a dialog first, and only then opens the plans
        // screen.
        tvBrowse4GPlans.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showEnterNumberDialog();
            }
        });


        quick_recharge_text.setTypeface(tf);
        TextView tv = (TextView)getActivity().findViewById(R.id.hdr_id_nav).findViewById(R.id.username_title);

        quick_recharge_text.setTypeface(tf);
        info_text.setTypeface(tf);
        quickRechargeNoEnterIdText.setTypeface(tf2);
        quickRechargeEnterAmountText.setTypeface(tf2);
        nameEditText.setTypeface(tf2);
        otpEditText.setTypeface(tf2);

        mobEditText.setTypeface(tf2);
        resendOtp.setTypeface(tf1);
        termsAndConditions.setTypeface(tf1);

        // Telephony lookups are wrapped so that any failure reading SIM state is printed and does
        // not stop the view setup.
        try {
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getActivity());

            telephonyInfo.getImsiSIM1();
            telephonyInfo.getImsiSIM2();

            telephonyInfo.isSIM1Ready();
            telephonyInfo.isSIM2Ready();

            telephonyInfo.isDualSIM();
        }catch (Exception e){
            e.printStackTrace();
        }

        // sendCaptureDetails sets this flag to 10 only on a successful response. Until one capture
        // request succeeds in this process, every creation of the view sends another one.
        if (GlobalVariables.app_install_first_time != 10) {
            sendCaptureDetails();
        }

        // Each tap flips both the image and ischecked, so the two always match.
        checkbox.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!ischecked) {
                    checkbox.setImageResource(R.drawable.tick);
                    ischecked = true;
                }
                else{
                    checkbox.setImageResource(R.drawable.empty_tick);
                    ischecked = false;
                }
            }
        });

        termsAndConditions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TandCActivity.class);
                // The result comes back in onActivityResult. An OK result ticks the checkbox, but
                // a cancel leaves it as it was.
                startActivityForResult(intent,T_AND_C_ACTION);
            }
        });



        sendButton = (Button) parentView.findViewById(R.id.login_btn_id);
        contactButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                // The chosen contact comes back in onActivityResult under PICK_CONTACT.
                startActivityForResult(contactPickerIntent, PICK_CONTACT);

            }
        });

		quick_recharge_browse_plans  = (TextView) parentView.findViewById(R.id.quick_recharge_browse_plans);
		
		quick_recharge_browse_plans.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the length is checked here. Any 10-character entry goes on to the server
				// check.
				if(quickRechargeNoEnterIdText.getText().toString().length()!=10){
					Toast.makeText(getActivity(), Application.getString("plzenter_valid_tele",R.string.plzenter_valid_tele), Toast.LENGTH_LONG).show();
					quickRechargeNoEnterIdText.requestFocus();
				}else {
					Util.trackProductEvent(getActivity(), "Recharge Home -Quick Recharge", "Click on Browse Plans", "Recharge Initiated");
					APIUtils.showDialog(getActivity(), Application.getString("plz_wait",R.string.plz_wait),
							Application.getString("veryfying_no",R.string.veryfying_no), false);
					// Flags: no OTP, browsePlan true. When the number is verified, the callback
					// opens ProductPlansActivity for it.
					verifyNumber(quickRechargeNoEnterIdText.getText().toString(), false, true, false,false);
				}
			}
		});
		
		quick_recharge_btn_sp_buy = (Button) parentView.findViewById(R.id.quick_recharge_btn_sp_buy);
		quick_recharge_btn_sp_buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					String mobileNoEneter = quickRechargeNoEnterIdText.getText().toString();
					String mobileEnterAmount = quickRechargeEnterAmountText.getText().toString();
					
					// Checks run in order: both fields empty, then a number that is not 10
					// characters, then an empty amount (which behaves like browse plans), then a
					// positive amount (which starts a quick recharge). Example: "100" recharges,
					// "0" shows the invalid amount toast, and "abc" throws NumberFormatException,
					// which shows the same toast.
					if(mobileNoEneter.length()==0 && mobileEnterAmount.length()==0){
						Toast.makeText(getActivity(), Application.getString("plzenter_valid_tele",R.string.plzenter_valid_tele), Toast.LENGTH_LONG).show();
					}else if((mobileNoEneter.length()!=10)){
						Toast.makeText(getActivity(), Application.getString("plzenter_valid_tele",R.string.plzenter_valid_tele), Toast.LENGTH_LONG).show();
						quickRechargeNoEnterIdText.requestFocus();
					}else if(mobileEnterAmount.length()==0){

						APIUtils.showDialog(getActivity(), Application.getString("plz_wait",R.string.plz_wait),
								Application.getString("loading",R.string.loading), false);
						Util.trackProductEvent(getActivity(), "Recharge Home -Quick Recharge", "Click on Recharge Now", "Recharge Initiated");
						Util.logViewItem(getActivity(), "Recharge Initiated");
						// The notification alarm is started only on the empty-amount path, not on
						// the path with an amount.
						Util.startStaticNotificationAlarm(getActivity());
						verifyNumber(mobileNoEneter, false, true, false, false);
					}else if(Integer.parseInt(mobileEnterAmount)>0){
						Util.trackProductEvent(getActivity(), "Recharge Home -Quick Recharge", "Click on Recharge Now - Rs : "+mobileEnterAmount, "Recharge Initiated");
						Util.logViewItem(getActivity(), "Recharge Initiated");
						// Flags: isquickRecharge true. When the number is verified, the callback
						// strips leading zeros from the amount and starts
						// TaskVerifyRechargeAmount.
						verifyNumber(mobileNoEneter, false, false, false, true);
						APIUtils.showDialog(getActivity(), Application.getString("plz_wait",R.string.plz_wait),
								Application.getString("loading",R.string.loading), false);
					}else{
						Toast.makeText(getActivity(), Application.getString("plzentr_valid_amt",R.string.plzentr_valid_amt), Toast.LENGTH_LONG).show();
					}
				}catch (NumberFormatException ex) {
					Toast.makeText(getActivity(), Application.getString("plzentr_valid_amt",R.string.plzentr_valid_amt), Toast.LENGTH_LONG).show();
				}catch (Exception ex) {
					ex.printStackTrace();
				}
				
				
			}
		});
		
        // This is the same view id that initBanner uses. It is hidden here, but updateViews,
        // called at the end of this method, runs initBanner and makes it visible again.
        adView = (ViewPager)parentView.findViewById(R.id.pager_ad);
        adView.setVisibility(View.GONE);
        // Requests the carousel items; the response callback fills carousels and binds the banner
        // again.
        getCarouselForLogin(parentView);

        mobEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try{
                    // Every time the text reaches exactly 10 characters, the number is verified
                    // and an OTP requested. Deleting one digit and typing it again sends a new
                    // request.
                    if(s.length() == 10) {
                        String mobileNoForVerification = s.toString();
                        APIUtils.showDialog(getActivity(), Application.getString("plz_wait",R.string.plz_wait),"", false);
                        verifyNumber(mobileNoForVerification, true, false, false,false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s, int start, int before, int count){}
        });


        // Checks the same length rules as login, then verifies with url_Otp true. On success that
        // shows DFragment instead of DDFragment.
        resendOtp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileNoForVerification = mobEditText.getText().toString();
                if(mobileNoForVerification.length()==0){
                    Toast.makeText(getActivity(),Application.getString("plzenter_valid_tele", R.string.plzenter_valid_tele), Toast.LENGTH_LONG).show();
                } else if(mobileNoForVerification.length()!=10){
                    Toast.makeText(getActivity(), Application.getString("plzenter_valid_tele",R.string.plzenter_valid_tele), Toast.LENGTH_LONG).show();
                } else {
                    APIUtils.showDialog(getActivity(), Application.getString("plz_wait",R.string.plz_wait),"", false);
                    Util.trackProductEvent(getActivity(),"Login to your account","Click on Resend OTP","Login");
                    verifyNumber(mobileNoForVerification, true, false, true,false);
                }
            }
        });

        // Only letters and spaces are accepted in the name field
        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // An empty source is allowed through so deletions work. Any chunk containing a
                // character other than a letter or space is rejected whole, not stripped; a pasted
                // "Ann2" inserts nothing.
                if (!source.equals("") && !source.toString().matches("[a-zA-Z ]+")) {
                    return "";
                }
                return source;
            }
        };
        
        // The 29-character length cap runs before the letter filter.
        nameEditText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(29), filter });

        sendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try
                {
                    String subscriberName = nameEditText.getText().toString();
                    String subscriberOTP = otpEditText.getText().toString();
                    String msidn = mobEditText.getText().toString();

                    // Hides the soft keyboard before any toast or request, if a view currently has
                    // focus.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focused = getActivity().getCurrentFocus();
                    if(imm!=null && focused!=null)
                        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);

                    // Validation and login happen only while the host listener is attached.
                    if (mListener != null) {
                        Log.i(TAG,"onClick listener is not null");
                        String mobile = mobEditText.getText().toString().trim();
                        String otpValue = otpEditText.getText().toString().trim();
                        // Checks run in order: both fields empty, mobile not 10 characters, OTP
                        // empty, then terms not accepted. Only the first failing check shows a
                        // message.
                        if(mobile.length() == 0 && otpValue.length()== 0){
                            Toast.makeText(getActivity().getBaseContext(),Application.getString("plzentr_details", R.string.plzentr_details), Toast.LENGTH_SHORT).show();
                        }else if(mobile.trim().length() != 10){
                            Toast.makeText(getActivity().getBaseContext(),Application.getString("plzenter_valid_tele", R.string.plzenter_valid_tele), Toast.LENGTH_SHORT).show();
                        }else if(otpValue.length()== 0){
                            Toast.makeText(getActivity().getBaseContext(),Application.getString("plzentr_otpt", R.string.plzentr_otpt), Toast.LENGTH_SHORT).show();
                        }else if(ischecked ==false){
                            Toast.makeText(getActivity().getBaseContext(), Application.getString("plz_accept_tnc", R.string.plz_accept_tnc), Toast.LENGTH_SHORT).show();
                        }else {
                            // Uses the circleId and secreteOtp kept from the last verify response.
                            // If either is blank, the number is verified again with sendOtp true,
                            // which sends a new OTP, and the user has to tap login again.
                            if (circleId != null && !circleId.trim().isEmpty() && secreteOtp != null && !secreteOtp.trim().isEmpty()) {
                                Util.trackProductEvent(getActivity(), "Login to your account", "Click on Login", "Login");
                                // The name is sent untrimmed, while the number and OTP were only
                                // trimmed for the checks above.
                                doLogin(subscriberName, msidn, subscriberOTP, circleId, secreteOtp);
                            } else {
                                verifyNumber(msidn, true, false, false, false);
                            }
                        }
                    }

                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        updateViews();

        return parentView;
    }

    /**
     * Posts device and SIM details read from the "user" preferences with call_at "Installation".
     * The only effect of a successful response is setting app_install_first_time to 10; the result
     * object itself is not used.
     */
    public void sendCaptureDetails() {
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
            final HashMap<String, String> params = APIUtils.getCommonParam(prefs);
            String gcmid = prefs.getString("gcm_updated", "");
            String subscriberId = prefs.getString("subscriberId", "");
            String simOperator = prefs.getString("simOperator", "");
            String operatorName = prefs.getString("operatorName", "");
            String udid = prefs.getString("udid", "");
            String networkOperatorName = prefs.getString("networkOperatorName", "");
            String sim_serial_number = prefs.getString("serialNumber", "");
            String osVersion = prefs.getString("osVersion", "");
            String NetworkType = prefs.getString("NetworkType", "");
            String sim2UdId = prefs.getString("sim2UdId", "");
            String sim2OperatorName = prefs.getString("sim2OperatorName", "");
            String sim2Number = prefs.getString("sim2Number", "");
            String Number = prefs.getString("Number", "");


            // An empty stored network type is sent as "UnKnown" instead of an empty value.
            if (NetworkType.equalsIgnoreCase(""))
                NetworkType = "UnKnown";

            params.put("number", Number);
            params.put("device_type", "android");
            // The device token is read from the "gcm_updated" preference, falling back to an empty
            // string.
            params.put("device_token", gcmid);
            params.put("Sim1SubscriberId", subscriberId);
            params.put("Sim1SimOperator", simOperator);
            params.put("Sim1OperatorName", operatorName);
            params.put("DeviceId", udid);
            params.put("Sim1NetworkType", NetworkType);
            params.put("Sim1NetworkOperatorName", networkOperatorName);
            params.put("Sim1SerialNumber", sim_serial_number);
            params.put("call_at", "Installation");
            params.put("os_version", osVersion);
            params.put("Sim2Number", sim2Number);
            params.put("Sim2OperatorName", sim2OperatorName);
            params.put("Sim2UdId", sim2UdId);

            new JsonTaskBase() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Logs only the parameter names, not their values.
                    Log.i(TAG, "SIM Details Parameter: " + params.keySet());
                }

                @Override
                protected void onTaskComplete(JSONObject response) {
                    try {
                        String rsp = response.toString();
                        String status = response.optString("status");
                        if ("true".equalsIgnoreCase(status)) {
                            JSONObject result = response.optJSONObject("result");
                            GlobalVariables.app_install_first_time = 10;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute("https://www.operator.example/apiv7/registration/capturesimdetail", 2, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flags choose what a verified number leads to: sendOtp with url_Otp shows DFragment,
     * sendOtp alone shows DDFragment, and both then focus the OTP box. Without sendOtp, browsePlan
     * opens plans and isquickRecharge starts the recharge. Callers: typing and login fallback pass
     * (true,false,false,false), resend passes (true,false,true,false), browse or empty amount
     * passes (false,true,false,false), and an amount passes (false,false,false,true).
     */
    private void verifyNumber(final String msidn, final boolean sendOtp,
                              boolean browsePlan, final boolean url_Otp, final boolean isquickRecharge) {

        final SharedPreferences prefs = getActivity().getSharedPreferences(
                "user", Context.MODE_PRIVATE);
        HashMap<String, String> params = APIUtils.getCommonParam(prefs);

            // Drops customer_id and session_token from the common parameters, so the verify
            // request is sent without them.
            params.remove("customer_id");
            params.remove("session_token");
            if (sendOtp) {
                // send_otp_flag is "1" only for the typing, resend and login fallback callers.
                params.put("send_otp_flag", "1");
            } else {
                params.put("send_otp_flag", "0");
            }
            final boolean showProductPlans = browsePlan;
            params.put("msidn", msidn);
            final boolean showTermsAndConditions = url_Otp;
            final boolean gotoPaymentOptions = isquickRecharge;
            new JsonTaskBase() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Clears the pair before each request. A login tap during or after a failed
                    // verify then falls back to verifying again instead of using values from an
                    // older number.
                    secreteOtp = "";
                    circleId = "";
                }

                @Override
                protected void onTaskComplete(JSONObject response) {
                    // The progress dialog is dismissed first, whatever the outcome.
                    APIUtils.dismissDialog();
                    try {
                        String status = response.optString("status");
                        if ("true".equalsIgnoreCase(status)) {
                            Map<String, String> responseMap = APIUtils.getverifyMobResponse(response);
                            // The OTP dialogs are shown on any "true" status, before the circle id
                            // is checked.
                            if (sendOtp && showTermsAndConditions) {
                                DFragment d = DFragment.newInstance(getActivity());
                                d.show(getFragmentManager(), "Dialogg Fragment");
                            } else if (sendOtp) {
                                DDFragment dd = DDFragment.newInstance(getActivity());
                                dd.show(getFragmentManager(), "Dialog Fragment");
                            }
                            // The circle id is stored in the field and under "circle_id" in the
                            // preferences, even before deciding whether the number counts as
                            // verified.
                            circleId = responseMap.get("circle_id");
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("circle_id", circleId);
                            isMobileVerified = circleId != null && circleId.trim().length() > 0;
                            secreteOtp = responseMap.get("secrete_otp");

                            editor.commit();
                            // With a blank circle_id nothing further happens: no plans, no
                            // recharge and no OTP focus.
                            if (isMobileVerified) {
                                if (!sendOtp) {
                                    if (showProductPlans) {
                                        Intent intent = new Intent(getActivity(), ProductPlansActivity.class);
                                        intent.putExtra("source", "login");
                                        intent.putExtra("mobno", "" + msidn);
                                        intent.putExtra("circleId", "" + circleId);
                                        startActivity(intent);
                                        APIUtils.dismissDialog();
                                    } else if (gotoPaymentOptions) {
                                        // Strip leading zeros from the entered amount
                                        String enteredAmount = quickRechargeEnterAmountText.getText().toString();
                                        // Example: "0050" becomes "50", and "000" becomes an empty
                                        // string, which is then sent as the recharge amount.
                                        while (enteredAmount.length() > 0 && enteredAmount.charAt(0) == '0') {
                                            enteredAmount = enteredAmount.substring(1, enteredAmount.length());
                                        }
                                        SharedPreferences pref = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
                                        HashMap<String, String> param = APIUtils.getCommonParam(pref);
                                        param.remove("customer_id");
                                        param.remove("session_token");
                                        param.put("recharge_amount", enteredAmount);
                                        param.put("selected_mobile_no", msidn);
                                        param.put("msidn", msidn);
                                        param.put("circle_id", circleId);
                                        // From here on the payment flow is driven by
                                        // TaskVerifyRechargeAmount, using the same preferences and
                                        // parameters.
                                        TaskVerifyRechargeAmount rechargeTask = new TaskVerifyRechargeAmount(getActivity(), pref, param);
                                        rechargeTask.execute("https://www.operator.example/apiv7/rechargenumber/quickrechargedetailswithgentr", 2, param);
                                        APIUtils.dismissDialog();
                                    }
                                } else
                                    otpEditText.requestFocus();
                            }
                        } else {
                            // Shows the server message, or a fixed fallback text when there is
                            // none. In the OTP flows the OTP box is also emptied.
                            Toast.makeText(getActivity(), response.optString("message", "Unable to process your request. Please try again later.")
                                    , Toast.LENGTH_SHORT).show();
                            if (sendOtp)
                                otpEditText.setText("");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute("https://www.operator.example/apiv7/registration/verifymobilenumber", 2, params);

        }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * The cast is repeated on every onStart, so mListener is set again after each restart.
     */
    public void onStart() {
        super.onStart();
        try {
            mListener = (FragmentInteractionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Declares no methods. It only serves as the type that onStart checks the host activity
     * against.
     */
    public interface FragmentInteractionListener {

    }

     /**
      * Clears the listener and unregisters the OTP box, so a detached fragment no longer reacts to
      * login taps or OTP input.
      */
     public void  onDetach() {
        super.onDetach();
        mListener = null;
        APIUtils.setCurrentOTPTextBox(null);
    }
     
     @Override
 	public void onActivityResult(int reqCode, int resultCode, Intent data) {
 		super.onActivityResult(reqCode, resultCode, data);
 		// Handles only successful results. A cancelled picker or terms screen changes nothing.
 		if(reqCode == PICK_CONTACT && resultCode == Activity.RESULT_OK){
 			
 			String [] proj={ContactsContract.CommonDataKinds.Phone.NUMBER};
            Uri contactData =  data.getData();
            // Reads only the NUMBER column of the picked contact. An empty cursor gives a null
            // number and leaves the field unchanged.
            Cursor c = getActivity().getContentResolver().query(contactData, proj, null, null, null);
            int column = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String number = c.moveToFirst() ? c.getString(column) : null;
            c.close();
            
            if(number != null){

                // Removes spaces and a leading "+91". Example: "+91 98765 43210" becomes
                // "+919876543210" and then "9876543210". Other characters such as dashes are kept.
                String numberToshow = number.trim().replaceAll(" ","");
                if(numberToshow.startsWith("+91"))
                    numberToshow = numberToshow.substring(3,numberToshow.length());

                // Fills only the quick recharge number, not the login mobile field.
                quickRechargeNoEnterIdText.setText(numberToshow);
            }
 		}else if(reqCode == T_AND_C_ACTION && resultCode == Activity.RESULT_OK){
                checkbox.setImageResource(R.drawable.tick);
                ischecked = true;

 		}

 	}

    /**
     * Posts the number, the typed OTP, secrete_otp, circle id and device token to the registration
     * endpoint. On success it saves the session, runs the referral and post-login capture
     * requests, removes this fragment, and loads home details and product plans.
     */
    public void doLogin(final String name, final String msidn, String otp, String circleid, String secrete_otp) {

        final SharedPreferences prefs = getActivity().getBaseContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Stored in the gcmid field rather than a local, because sendCaptureDetailsAfterLogin
        // reads this field for its device token. doLogin therefore has to run before it.
        gcmid = prefs.getString("gcm_updated", "");

        HashMap<String, String> rootparam = APIUtils.getCommonParam(prefs);

            rootparam.remove("customer_id");
            rootparam.remove("session_token");
            rootparam.put("msidn", msidn);
            rootparam.put("device_type", "android");
            rootparam.put("device_token", gcmid);
            rootparam.put("otp", otp);
            rootparam.put("secrete_otp", secrete_otp);
            rootparam.put("circle_id", circleid);


            final HashMap<String, String> params = rootparam;
            final String circle_id = circleid;
            new JsonTaskBase() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The dialog is opened when the request starts. In this method only the
                    // failure branch dismisses it.
                    APIUtils.showDialog(getActivity(), Application.getString("plz_wait",R.string.plz_wait)
                            , Application.getString("loading_acc_details",R.string.loading_acc_details)
                            , false);

                    Log.i(TAG, "Login Parameter: " + params.keySet());

                }

                @Override
                protected void onTaskComplete(JSONObject response) {
                    String rsp = response.toString();
                    DBService dbIns = DBService.getInstance(getActivity());
                    String status = response.optString("status");
                    if ("true".equalsIgnoreCase(status)) {
                        JSONObject infoTag = response.optJSONObject("result");
                        // Session token and customer id are read from the "result" object of the
                        // response.
                        String token = infoTag.optString("session_token");
                        String customerId = infoTag.optString("customer_id");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("name", name);
                        editor.putString("msidn", msidn);
                        // Marks the user as logged in. The session values that follow are what
                        // later requests can read from these preferences.
                        editor.putString("loggedIn", "yes");
                        editor.putString("session_token", token);
                        editor.putString("customer_id", customerId);
                        editor.putString("circle_id", circle_id);
                        editor.putString("selected_mobile_no", msidn);
                        editor.putString("platform", "mobile");
                        editor.putString("logintelenornumber", msidn);
                        // Saves the SIM serial number that onResume read, so it can be compared
                        // with a later SIM.
                        editor.putString("pre_serialSimNumber", sim_serial_number);
                        editor.commit();
                        // Both calls below read the "user" preferences, so the commit above has to
                        // happen before them.
                        checkAndReferBenefit();
                        sendCaptureDetailsAfterLogin();
                        final HashMap<String, String> prodParams = APIUtils.getCommonParam(prefs);
                        String product_timestamp = null;
                        // The if guards only the circle_id put. The selected_mobile_no put and the
                        // timestamp read on the next lines run in every case.
                        if (circle_id != null && circle_id.trim().length() > 0)
                            prodParams.put("circle_id", circle_id);

                            prodParams.put("selected_mobile_no", msidn);
                            product_timestamp = dbIns.getProductPlanTimestamp();

                        Log.i(TAG, "*************** Calling HOME API service");
                        Log.i(TAG, "*************** Parameters sent to the server :: " + prodParams.keySet());

                        try
                        {
                        	// Removes this fragment through the static parentActivity. A failure
                        	// is printed, and the data loads below still run.
                        	parentActivity.getFragmentManager().beginTransaction().remove(LoginFragmentV34.this).commit();
                        } catch(Exception e){e.printStackTrace();}
                        
                        try{
	                        // Starts the home details and product plan loads with the parameters
	                        // just built.
	                        APIUtils.getHomeDetails(parentActivity, dbIns, msidn, prodParams, 2);
	                        APIUtils.getProductPlans(null, dbIns, circle_id, msidn, prodParams);
                        } catch(Exception e){e.printStackTrace();}
                    } else {
                        Log.e(TAG, "Register Account Params : " + params.keySet());
                        Toast.makeText(getActivity(), response.optString("message", "Unable to process your request. Please try again later."), Toast.LENGTH_SHORT).show();
                        APIUtils.dismissDialog();
                        Log.e(TAG, "Login User. onTaskComplete api error- " + response.optString("message"));
                    }
                }
            }.execute("https://www.operator.example/apiv7/registration/registeraccount", 2, params);

        }

    /**
     * Runs only when a non-blank REFERRAL_CODE is stored. On success the code is removed, so it is
     * sent once; on failure it stays and is sent again at the next login.
     */
    private void checkAndReferBenefit()
    {
        final SharedPreferences prefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        String refer_code = prefs.getString("REFERRAL_CODE", "");
        if(!refer_code.trim().isEmpty()) {
            final Map<String, String> params = APIUtils.getCommonParam(prefs);
            params.put("platform", "mobile");
            params.put("refer_code", refer_code.trim());
            new JsonTaskBase()
            {
                @Override
                protected void onTaskComplete(JSONObject response)
                {
                    String status = response.optString("status");
                    String message = response.optString("message");
                    if("true".equalsIgnoreCase(status))
                    {
                        Log.e(TAG,"Login onTaskComplete refer benefit applied successfully - "+message);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("REFERRAL_CODE");
                        // apply writes the removal in the background instead of blocking like
                        // commit.
                        editor.apply();
                    }
                    else
                    {
                        Log.e(TAG,"Login onTaskComplete refer benefit error- "+message);
                    }
                }
            }.execute("https://www.operator.example/apiv7/mergecustomeraccount/checkreferbenefit", 2, params);
        }
    }
    /**
     * Posts the common parameters to the carousel endpoint. On success it parses the result into
     * carousels and rebuilds the banner; on failure it only logs the server message.
     */
    private void getCarouselForLogin(View view) {
        final SharedPreferences prefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);

        final Map<String, String> params = APIUtils.getCommonParam(prefs);
        System.out.println(params.keySet());
        new JsonTaskBase()
        {
            @Override
            protected void onTaskComplete(JSONObject response)
            {
                String status = response.optString("status");
                String message = response.optString("message");
                if("true".equalsIgnoreCase(status))
                {
                    try {

                        JSONObject result = response.optJSONObject("result");
                        // The list returned by APIUtils.getCarousel is cast to ArrayList. Any
                        // exception while parsing is printed and leaves the banner as it was.
                        carousels = (ArrayList<Carousel>) APIUtils.getCarousel(result);
                        initBanner();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else
                {
                    Log.e(TAG,"Login onTaskComplete refer benefit error- "+message);
                }
            }
        }.execute("https://www.operator.example/apiv7/mergecustomeraccount/getcarasoule", 2, params);
    }

    /**
     * Sends the same device and SIM details as the install capture, but with call_at
     * "Registration" and the logged-in number as "msidn1". An empty network type is sent as is
     * here. A successful response sets app_login_first_time_valid_no to 10.
     */
    public void sendCaptureDetailsAfterLogin() {
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
            String subscriberId = prefs.getString("subscriberId", "");
            String simOperator = prefs.getString("simOperator", "");
            String operatorName = prefs.getString("operatorName", "");
            String udid = prefs.getString("udid", "");
            String networkOperatorName = prefs.getString("networkOperatorName", "");
            String sim_serial_number = prefs.getString("serialNumber", "");
            String number = prefs.getString("msidn", "");
            String NetworkType = prefs.getString("NetworkType", "");

            String osVersion = prefs.getString("osVersion", "");
            String sim2UdId = prefs.getString("sim2UdId", "");
            String sim2OperatorName = prefs.getString("sim2OperatorName", "");
            String sim2Number = prefs.getString("sim2Number", "");
            String Number = prefs.getString("Number", "");

            final HashMap<String,String> params = APIUtils.getCommonParam(prefs);

            params.put("number", Number);
            params.put("device_type", "android");
            // The device token comes from the gcmid field, which doLogin fills just before this
            // method is called.
            params.put("device_token", gcmid);
            params.put("Sim1SubscriberId", subscriberId);
            params.put("Sim1SimOperator", simOperator);
            params.put("Sim1OperatorName", operatorName);
            params.put("DeviceId", udid);
            params.put("Sim1NetworkType", NetworkType);
            params.put("Sim1NetworkOperatorName", networkOperatorName);
            params.put("Sim1SerialNumber", sim_serial_number);
            params.put("call_at", "Registration");
            params.put("msidn1", number);
            params.put("os_version", osVersion);
            params.put("Sim2Number", sim2Number);
            params.put("Sim2OperatorName", sim2OperatorName);
            params.put("Sim2UdId", sim2UdId);

            new JsonTaskBase()
            {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    Log.i(TAG, "Login Parameter: "+ params.keySet());
                }

                @Override
                protected void onTaskComplete(JSONObject response) {
                    String rsp = response.toString();
                    String status = response.optString("status");
                    if ("true".equalsIgnoreCase(status)) {
                        JSONObject infoTag = response.optJSONObject("result");
                        GlobalVariables.app_login_first_time_valid_no = 10;
                    }
                }
            }.execute("https://www.operator.example/apiv7/registration/capturesimdetail", 2, params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stops the banner loop so it does not run while the screen is not visible.
     */
    public void onPause() {
        super.onPause();
        pauseSlideShow();
    }

    /**
     * Creates mHandler on first use only. Each call builds a new adapter with the current
     * carousels and rebinds the indicator; it runs once from updateViews and again when the
     * carousel response arrives.
     */
    private void initBanner() {
        if (mHandler == null)
            mHandler = new Handler();

        bannerViewPager = (ViewPager) parentView.findViewById(R.id.pager_ad);
        bannerViewPager.setVisibility(View.VISIBLE);
        CirclePageIndicator indicator = (CirclePageIndicator) parentView.findViewById(R.id.pager_indicator);
        AdCarasouleAdapter adapter = new AdCarasouleAdapter(getActivity(), carousels);
        bannerViewPager.setAdapter(adapter);
        indicator.setViewPager(bannerViewPager);
    	
    }

    /**
     * The first advance happens SCREEN_DELAY after resume.
     */
    private void resumeSlideShow() {
        mHandler.postDelayed(runnSlideShow, SCREEN_DELAY);
    }

    /**
     * Removes every pending post of the banner runnable, which ends the self-repost loop.
     */
    private void pauseSlideShow() {
        mHandler.removeCallbacks(runnSlideShow);
    }

    /**
     * Shows the number dialog, then attaches the listener to it. On success it dismisses the
     * dialog and opens the plans screen with the verified number and circle id, filtered to the
     * "4G" category. On failure it shows the message it receives.
     */
    private void showEnterNumberDialog() {
        final VerifyNumberFragment verifyNumberFragmentDialog = VerifyNumberFragment.newInstance(getActivity());
        verifyNumberFragmentDialog.show(getFragmentManager(), "Dialog Fragment");
        verifyNumberFragmentDialog.setiVerifyMobile(new NumberVerifyListener() {
            @Override
            public void onVerifyNumberSuccess(HashMap<String, String> params) {
                if(verifyNumberFragmentDialog != null){
                    verifyNumberFragmentDialog.dismissAllowingStateLoss();
                }
                Intent intent = new Intent(getActivity(), ProductPlansActivity.class);
                intent.putExtra("source","login");
                intent.putExtra("mobno",params.get("mobileNumber"));
                intent.putExtra("circleId",params.get("circle_id"));
                intent.putExtra("catname_prodplan","4G");
                startActivity(intent);
            }

            @Override
            public void onVerifyNumberFail(HashMap<String, String> params) {
                Toast.makeText(getActivity(), params.get("message"), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The dialog shown after an OTP is sent, with a title, the beeped_text message and an OK
     * button that closes it. newInstance stores the application context in the static mContext
     * shared by every instance.
     */
    public static class DDFragment extends DialogFragment {

        static Context mContext;
        public static DDFragment newInstance(Context context) {
            DDFragment dl = new DDFragment();
            mContext = context.getApplicationContext();
            return dl;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // create a dialog object
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
            // get the Refernces of views
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_otp_send, null);
            TextView mtextOK = (TextView) dialogView.findViewById(R.id.otp_message_id);
            TextView heading_id = (TextView) dialogView.findViewById(R.id.title_dialog_id);
            heading_id.setText(Application.getString("otp_notification_title",R.string.otp_notification_title));
            mtextOK.setText(Application.getString("beeped_text",R.string.beeped_text));

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Set the dialogView layout
            dialog.setContentView(dialogView);
            // get the Reference of the Button
            TextView mOkButton = (TextView) dialogView
                    .findViewById(R.id.alert_ok_button);
            mOkButton.setText(Application.getString("ok",R.string.ok));
            mOkButton.setOnClickListener(new View.OnClickListener() {
                // On clicking the OK button
                public void onClick(View v)
                {
                    dialog.dismiss();

                }
            });
            // return the dialog
            return dialog;
        }

    }
    /**
     * Follows the same pattern as DDFragment, but uses the dialog_nav_access_alert layout and the
     * otp_notification_text message. verifyNumber shows it after a resend.
     */
    public static class DFragment extends DialogFragment {

        static Context mContext;
        public static DFragment newInstance(Context context) {
            DFragment dl = new DFragment();
            mContext = context.getApplicationContext();
            return dl;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // create a dialog object
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
            // get the Refernces of views
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_nav_access_alert, null);
            TextView mtextOK = (TextView) dialogView.findViewById(R.id.call_id);
            TextView heading_id = (TextView) dialogView.findViewById(R.id.title_dialog_id);
            heading_id.setText(Application.getString("otp_notification_title",R.string.otp_notification_title));
            mtextOK.setText(Application.getString("otp_notification_text",R.string.otp_notification_text));

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Set the dialogView layout
            dialog.setContentView(dialogView);
            // get the Reference of the Button
            TextView mOkButton = (TextView) dialogView
                    .findViewById(R.id.alert_ok_button);
            mOkButton.setText(Application.getString("ok",R.string.ok));
            mOkButton.setOnClickListener(new View.OnClickListener() {
                // On clicking the OK button
                public void onClick(View v)
                {
                    dialog.dismiss();

                }
            });
            // return the dialog
            return dialog;
        }

    }
}
