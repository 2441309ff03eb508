/*
 * Shows account details for one of the customer's stored mobile numbers as six swipeable pages.
 * onCreate saves the number passed in the intent to the "user" preferences, loads the stored
 * numbers from DBService, picks the matching account (or the first), and calls
 * getMyAccountDataFor. That method builds a pager adapter from a cached API response, or shows a
 * wait dialog and starts an API fetch. refreshMyAccountView dismisses that dialog and rebuilds the
 * pager from the cache. The static numberList and selectedMobileNumber are shared with the nested
 * number-picker dialog, which changes the selection and calls getMyAccountDataFor again.
 */
package com.talrimex.india.screens.MyAccount;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.adapter.ChoseNumberAdapter;
import com.talrimex.india.db.APIResponse;
import com.talrimex.india.db.DBService;
import com.talrimex.india.model.MyAccount;
import com.talrimex.india.model.MyAccountSectionWrapper;
import com.talrimex.india.utils.APIUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MyAccountActivity extends AppCompatActivity implements MyAccountFragmentBalance.BalanceFragmentListener {

	/**
	 * Replaced by a new adapter every time account data is loaded for a number.
	 */
	BalCheckPagerAdapter mSectionsPagerAdapter;

	ViewPager mViewPager;
	PagerTabStrip pagerTabStrip;
	/**
	 * Static so the nested ChoseNumberFragment can read it; filled in onCreate in DB order, and
	 * the picker's row positions index straight into it.
	 */
	static ArrayList<String> numberList;

	/**
	 * Number currently shown: taken from the intent, replaced by the matching stored number, and
	 * changed by the picker; also passed to the picker to mark the preselected row.
	 */
	private static String selectedMobileNumber = "";

	private Toolbar toolbar;
	private MyAccount chosenAccount;
	static Application thisApplication;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		APIUtils.registerActivityEvent(MyAccountActivity.this,"View My Account");

		getWindow().getDecorView().setBackgroundColor(Color.WHITE);

		try {
			Intent intent = getIntent();
			String mobNo = intent.getStringExtra("mobno");
			// The raw intent value is what gets persisted under "my_account_selected_no", before
			// any lookup, so it is saved even when it matches no stored number; commit writes
			// synchronously.
			selectedMobileNumber = mobNo;
			SharedPreferences preferences = getSharedPreferences("user", 0);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("my_account_selected_no", selectedMobileNumber);
			edit.commit();

			DBService instance = DBService.getInstance(this);

			mViewPager = (ViewPager) findViewById(R.id.pager);
			pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
			pagerTabStrip.setDrawFullUnderline(false);

			thisApplication = (Application) getApplication();

			List<MyAccount> customerNumbers = instance.getCustomerNumbers(null);
			numberList = new ArrayList<String>();
			if (customerNumbers != null) {
				// The first stored account is the default; the loop replaces it with the account
				// whose mobile equals the intent number ignoring case, and with no intent number
				// the first one stays.
				chosenAccount = customerNumbers.get(0);

				for (MyAccount acc : customerNumbers) {
					String mob = acc.getMobile();
					numberList.add(mob);
					if (mobNo != null && mobNo.equalsIgnoreCase(mob)) {
						chosenAccount = acc;
						selectedMobileNumber = mob;
					}
				}
			}

			//-------- Set Toolbar
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			TextView titleTextView = (TextView) toolbar.findViewById(R.id.my_accounts_activity_title);
			String title = Application.getString("title_activity_my_account", R.string.title_activity_my_account);
			titleTextView.setText(title);

			setSupportActionBar(toolbar);

			View viewById = toolbar.findViewById(R.id.ic_back);
			viewById.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					onBackPressed();
				}
			});

			View dropDownView = toolbar.findViewById(R.id.chooose_no);
			dropDownView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// The picker is shown with the framework FragmentManager from
					// getFragmentManager, not the support manager that the pager uses.
					ChoseNumberFragment.newInstance(MyAccountActivity.this, selectedMobileNumber)
							.show(getFragmentManager(), "Dialog Fragment");
				}
			});

			// With a single number the picker is hidden; INVISIBLE still keeps its space in the
			// toolbar layout.
			if (numberList.size() == 1) {
				dropDownView.setVisibility(View.INVISIBLE);
			}

			// Loads the pages for the chosen account's number.
			getMyAccountDataFor(instance, chosenAccount.getMobile());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override protected void onPause() {
		super.onPause();
		// Paired with the AppsFlyer resume calls made in onStart and onResume.
		AppsFlyerLib.onActivityPause(this);
	}


	@Override protected void onStart() {
		super.onStart();
        AppsFlyerLib.onActivityResume(this);
	}

	@Override protected void onResume() {
		super.onResume();
		AppsFlyerLib.onActivityResume(MyAccountActivity.this);
	}

	/**
	 * Required by BalanceFragmentListener, which MyAccountFragmentBalance enforces in onAttach;
	 * does nothing here.
	 */
	@Override public void onFragmentInteraction(Uri uri) {

	}

	/**
	 * Dialog listing numberList; tapping a row dismisses it, sets the activity's
	 * selectedMobileNumber and reloads the pages for that number.
	 */
	public static class ChoseNumberFragment extends DialogFragment {

		MyAccountActivity mContext;
		/**
		 * Static, so the value set in newInstance is still there when onCreateDialog runs; each
		 * newInstance call overwrites it.
		 */
		static String preSelectedMobileNumber;

		public static ChoseNumberFragment newInstance(MyAccountActivity context, String selectedMobileNumber) {
			ChoseNumberFragment rechargeFragment = new ChoseNumberFragment();
			// Replaced in onCreateDialog by getActivity(), so the dialog works with whichever
			// activity currently hosts it.
			rechargeFragment.mContext = context;
			preSelectedMobileNumber = selectedMobileNumber;
			return rechargeFragment;
		}

		@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
			mContext = (MyAccountActivity) getActivity();
			DBService.getInstance(mContext);
			final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
			try {
				View view =
						LayoutInflater.from(mContext).inflate(R.layout.dialog_choose_account, null);

				// A transparent window background makes only the inflated layout's own background
				// visible.
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.setContentView(view);
				final View closeButton = view.findViewById(R.id.id_close);
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						dialog.dismiss();
					}
				});

				final ListView numberViewList = (ListView) view.findViewById(R.id.my_account_popup_list_id);
				numberViewList.setAdapter(
						new ChoseNumberAdapter(mContext, R.layout.row_dialog_choose_no_layout, numberList,
								preSelectedMobileNumber));

				numberViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
						dialog.dismiss();
						// Position i maps directly onto numberList because this list has no header
						// view and the adapter was given the same list.
						String selectedNumber = numberList.get(i);
						// Written to the outer static field, so the next time the picker opens it
						// preselects this number.
						selectedMobileNumber = selectedNumber;
						DBService instance = DBService.getInstance(mContext);
						mContext.getMyAccountDataFor(instance, selectedNumber);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return dialog;
		}
	}

	/**
	 * If the DB has a cached response for mobileNumber, builds and shows the pages at once;
	 * otherwise it shows a wait dialog and starts APIUtils.getMyAccountDetails, leaving the
	 * current pages unchanged.
	 */
	public void getMyAccountDataFor(DBService instance, String mobileNumber) {
		APIResponse myAccountResponse = instance.getMyAccountResponse(null, mobileNumber);
		try {
			if (myAccountResponse != null) {
				String respone = myAccountResponse.getRespone();
				// A new adapter is built each time; because getItemPosition returns POSITION_NONE,
				// notifyDataSetChanged drops the old pages and recreates them from this response.
				mSectionsPagerAdapter = new BalCheckPagerAdapter(getSupportFragmentManager(), respone, mobileNumber);
				mViewPager = (ViewPager) findViewById(R.id.pager);
				mViewPager.setAdapter(mSectionsPagerAdapter);
				mSectionsPagerAdapter.notifyDataSetChanged();
				// Applied after each load, so switching numbers also returns to the tab requested
				// in the intent.
				showSelectedTab();
			} else {
				// Make API Call
				HashMap<String, String> commonParam =
						APIUtils.getCommonParam(this.getSharedPreferences("user", 0));
				APIUtils.showDialog(MyAccountActivity.this, Application.getString("plz_wait", R.string.plz_wait),
						Application.getString("loading_acc_details", R.string.loading_acc_details), false);

				// Nothing here updates the pager; refreshMyAccountView later re-reads the cache
				// and builds it.
				APIUtils.getMyAccountDetails(MyAccountActivity.this, instance, mobileNumber, commonParam);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same rebuild as the cached branch of getMyAccountDataFor, but it first dismisses the wait
	 * dialog; if the DB still has no response, only the dismissal happens.
	 */
	public void refreshMyAccountView(DBService instance, String mobileNumber) {
		try {
			APIUtils.dismissDialog();
			APIResponse myAccountResponse = instance.getMyAccountResponse(null, mobileNumber);

			if (myAccountResponse != null) {
				String respone = myAccountResponse.getRespone();

				mSectionsPagerAdapter = new BalCheckPagerAdapter(getSupportFragmentManager(), respone, mobileNumber);
				mViewPager = (ViewPager) findViewById(R.id.pager);
				mViewPager.setAdapter(mSectionsPagerAdapter);
				mSectionsPagerAdapter.notifyDataSetChanged();

				showSelectedTab();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showSelectedTab() {
		// "tabToShow" must be a string extra holding a page index; for example "2" selects the
		// usage page, and a value that is not a number throws NumberFormatException, which the
		// callers' catch blocks print.
		if (getIntent().hasExtra("tabToShow")) {
			if (mViewPager != null) {
				mViewPager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("tabToShow")), true);
			}
		}
	}


	/**
	 * Six pages; each getItem call passes one section of the parsed JSON, looked up by key, to
	 * that page's fragment, and a missing key yields a null section.
	 */
	public class BalCheckPagerAdapter extends FragmentStatePagerAdapter {

		private String jsonResponseMyAccount = null;
		String selectedMob;

		public BalCheckPagerAdapter(FragmentManager fm, String jsonResponseMyAcckunt, String selMob) {
			super(fm);
			this.jsonResponseMyAccount = jsonResponseMyAcckunt;
			this.selectedMob = selMob;
		}

		@Override
		public Fragment getItem(int position) {

			// The whole response is parsed again every time a page fragment is created.
			HashMap<String, MyAccountSectionWrapper> listHashMap = APIUtils.getSubAPIResult(jsonResponseMyAccount);

			((TextView) pagerTabStrip.getChildAt(0)).setTextColor(getResources().getColor(android.R.color.darker_gray));
			((TextView) pagerTabStrip.getChildAt(2)).setTextColor(getResources().getColor(android.R.color.darker_gray));
			((TextView) pagerTabStrip.getChildAt(1)).setTextColor(getResources().getColor(R.color.colorPrimary));

			((TextView) pagerTabStrip.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			((TextView) pagerTabStrip.getChildAt(2)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			((TextView) pagerTabStrip.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

			Fragment fragmentforSection;
			// The default case is reached only for positions outside 0 to 5, which getCount
			// excludes.
			switch (position) {
				case 0:
					MyAccountFragmentBalance fragment = MyAccountFragmentBalance
							.newInstance(listHashMap.get("getcustomerbalancenew"), MyAccountActivity.this);
					fragmentforSection = fragment;
					break;
				case 1:
					MyAccountFragmentDND fragmentSetDND = MyAccountFragmentDND
							.newInstance(listHashMap.get("getdndlist"), selectedMob, MyAccountActivity.this);
					fragmentforSection = fragmentSetDND;
					break;
				case 2:
					MyAccountFragmentUsage fragmentUsage = MyAccountFragmentUsage
							.newInstance(listHashMap.get("getmyusagesdetails"), MyAccountActivity.this);
					fragmentforSection = fragmentUsage;
					break;
				case 3:
					MyAccountFragmentTransactions fragmentTransaction = MyAccountFragmentTransactions
							.newInstance(listHashMap.get("getpasttransaction"), selectedMob, MyAccountActivity.this);
					fragmentforSection = fragmentTransaction;
					break;
				case 4:
					MyAccountFragmentItemisedBills fragmentItemisedBills = MyAccountFragmentItemisedBills
							.newInstance(listHashMap.get("getitemisedbill"), selectedMob, MyAccountActivity.this);
					fragmentforSection = fragmentItemisedBills;
					break;
				case 5:
					MyAccountFragmentVAS fragmentVas = MyAccountFragmentVAS
							.newInstance(listHashMap.get("getvaslist"), selectedMob, MyAccountActivity.this);
					fragmentforSection = fragmentVas;
					break;

				default:
					MyAccountFragmentBalance fragmentDefault = MyAccountFragmentBalance
							.newInstance(listHashMap.get("getcustomerbalancenew"), MyAccountActivity.this);
					fragmentforSection = fragmentDefault;
					break;
			}

			return fragmentforSection;
		}

		@Override
		public int getCount() {
			// Must match the cases handled in getItem and getPageTitle.
			return 6;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Title keys do not follow page order (position 2 uses title_section7, position 5 uses
		 * title_section3); other positions return null.
		 */
		@Override public CharSequence getPageTitle(int position) {

			Locale l = Locale.getDefault();
			String stringToReturn = null;
			switch (position) {
				case 0:
					stringToReturn = Application.getString("title_section1", R.string.title_section1);
					break;
				case 1:
					stringToReturn = Application.getString("title_section2", R.string.title_section2);
					break;
				case 2:
					stringToReturn = Application.getString("title_section7", R.string.title_section7);
					break;
				case 3:
					stringToReturn = Application.getString("title_section6", R.string.title_section6);
					break;
				case 4:
					stringToReturn = Application.getString("title_section5", R.string.title_section5);
					break;
				case 5:
					stringToReturn = Application.getString("title_section3", R.string.title_section3);
					break;

			}
			return stringToReturn;
		}
	}

	/**
	 * PagerTabStrip that sets the INDICATOR_HEIGHT field to 1 by reflection before every draw;
	 * getField finds only public fields, and if the lookup or write throws, the trace is printed
	 * and super.onDraw still draws.
	 */
	public class MyPagerTabStrip extends PagerTabStrip {

		public MyPagerTabStrip(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			try {
				Field mIndicatorHeight = PagerTabStrip.class.getField("INDICATOR_HEIGHT");
				mIndicatorHeight.setAccessible(true);
				mIndicatorHeight.set(this, 1); // 1 pixel
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			super.onDraw(canvas);
		}
	}
}
