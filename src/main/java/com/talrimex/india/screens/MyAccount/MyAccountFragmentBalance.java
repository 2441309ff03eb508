/*
 * Balance page. newInstance keeps the host activity and the section in static fields and parses
 * the section into a static balance list. onCreateView reads that list to show either a vertical
 * RecyclerView of entries or a "no available packs" message. Because this state is static, the
 * latest newInstance call decides what every instance shows. onAttach requires the host to
 * implement BalanceFragmentListener, and onButtonPressed forwards to it.
 */
package com.talrimex.india.screens.MyAccount;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.adapter.BalanceCheckAdapter;
import com.talrimex.india.model.BalanceCheck;
import com.talrimex.india.model.MyAccountSectionWrapper;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;

import java.util.ArrayList;

public class MyAccountFragmentBalance extends Fragment {

	private BalanceFragmentListener mListener;
	/**
	 * Static and shared by every instance, so creating a new fragment replaces the data of any
	 * existing one.
	 */
	private static MyAccountSectionWrapper wrapper;
	private static ArrayList<BalanceCheck> balList;
	private static final String TAG = "MYACCOUNT BALANCE";
	static Activity activity;

	public static MyAccountFragmentBalance newInstance(MyAccountSectionWrapper accSectionWarpper, Activity activity) {

		MyAccountFragmentBalance fragment = new MyAccountFragmentBalance();
		try {

			MyAccountFragmentBalance.activity = activity;
			wrapper = accSectionWarpper;
			if (wrapper != null) {
				// With a null wrapper, balList is not touched and keeps the list from the previous
				// call.
				balList = APIUtils.getBalanceCheckList(wrapper.getApiResult());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fragment;
	}

	public MyAccountFragmentBalance() {
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_my_account_balance, container, false);

		try {
			// A failure to report the screen view is printed; the early return below happens only
			// if printing the trace itself throws.
			Util.sendScreenView(getActivity(), "InsuranceStatus");
		} catch (Exception e1) {
			try {
				e1.printStackTrace();
			}catch (Exception e2){
				e2.printStackTrace();
				return view;
			}
		}

		try {
			TextView alertText = (TextView) view.findViewById(R.id.no_available_packs);
			alertText.setText(Application.getString("no_available_packs",R.string.no_available_packs));


			RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.my_account_balance_drawerList_id);
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
			mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			mRecyclerView.setLayoutManager(mLayoutManager);

			// A null or empty list shows the message and hides the RecyclerView.
			if (balList != null && balList.size() > 0) {

				alertText.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.VISIBLE);

				BalanceCheckAdapter mAdapter = new BalanceCheckAdapter(balList);
				mRecyclerView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else {
				alertText.setVisibility(View.VISIBLE);
				mRecyclerView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		return view;
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host that does not implement the listener fails here with a ClassCastException
			// that names the context.
			mListener = (BalanceFragmentListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so onButtonPressed does nothing after detach.
		mListener = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume ");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart ");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop ");
	}

	@Override
	public void onDestroy() {
		// The static activity is cleared only if it is this fragment's own host, so a reference
		// set by a newer newInstance for another activity is left alone.
		if (activity == getActivity()) {
			activity = null;
		}
		super.onDestroy();
	}

	public interface BalanceFragmentListener {

		void onFragmentInteraction(Uri uri);
	}

}
