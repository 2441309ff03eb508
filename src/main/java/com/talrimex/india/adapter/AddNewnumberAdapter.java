/*
 * List adapter that shows each linked mobile number with its circle and a remove button, with
 * labels taken from Application.getString. The numbers come from mobilenumbers, which also sets
 * the row count, while each circle comes from the account at the same index, so the two lists must
 * line up. Tapping remove shows a wait dialog and opens a RemoveFragment for that number.
 */
package com.talrimex.india.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.model.MyAccount;
import com.talrimex.india.screens.OtherNavigation.AddNewNumberActivity;
import com.talrimex.india.screens.OtherNavigation.RemoveFragment;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;

import java.util.ArrayList;

public class AddNewnumberAdapter extends ArrayAdapter {
	private static final String TAG = "LogsAddNewNoAdapter";
	private AddNewNumberActivity activity;
	private ArrayList<String> mobilenumbers;
	private ArrayList<MyAccount> mobileAccounts;
	String priNumber;
	int res;

	/**
	 * No list is passed to ArrayAdapter; the rows come from the lists kept here, which getCount
	 * and getView read directly.
	 */
	public AddNewnumberAdapter(AddNewNumberActivity activity, int res,
			ArrayList<String> mobilenumbers, ArrayList<MyAccount> accountList,
			String priNumber) {
		super(activity, res);
		this.activity = activity;
		this.mobilenumbers = mobilenumbers;
		this.mobileAccounts = accountList;
		this.res = res;
		this.priNumber = priNumber;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Read outside the try, so an accountList shorter than mobilenumbers throws here instead
		// of being logged.
		final MyAccount myAcc = mobileAccounts.get(position);
		LayoutInflater inflater = LayoutInflater.from(activity);
		// A fresh row is inflated on every call; convertView is not reused.
		View view = inflater.inflate(res, parent, false);
		try {
			TextView mobil_view = (TextView) view.findViewById(R.id.mobileView);
			TextView noIdView = (TextView) view
					.findViewById(R.id.no_id_add_new_no);
			TextView circleView = (TextView) view.findViewById(R.id.circle);
			noIdView.setText(Application.getString("number",
					R.string.number));
			circleView.setText(Application.getString("circle",
					R.string.circle));
			mobil_view.setText(mobilenumbers.get(position));
			Button remove_btn = (Button) view.findViewById(R.id.btn_remove_1);
			TextView circle = (TextView) view.findViewById(R.id.circle_id);
			circle.setText(myAcc.getCircle());
			// Hiding Remove button for Primary Number
			if (mobilenumbers.get(position).equalsIgnoreCase(priNumber)) {
				// INVISIBLE keeps the button's space, so all rows stay aligned; the primary-number
				// match ignores case.
				remove_btn.setVisibility(View.INVISIBLE);
			}
			remove_btn.setText(Application.getString("remove",
					R.string.remove));
			remove_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.trackProductEvent(activity, "Add New Number",
							"Click on Remove Number Button", "Remove Number");
					String selectedMobile = mobilenumbers.get(position);
					APIUtils.showDialog(activity, Application.getString("plz_wait",
							R.string.plz_wait), "", false);
					// The dialog is built for the tapped number, and its verification starts
					// before the dialog is shown.
					RemoveFragment removeFragment = RemoveFragment.newInstance(
							activity, selectedMobile);
					removeFragment.verifyMobileForDelete(selectedMobile);

					removeFragment.show(activity.getFragmentManager(),
							"Dialog Fragment");

				}
			});

		} catch (Exception e) {
			// Any failure while filling the row is only logged, and the partly filled view is
			// still returned.
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public int getCount() {
		if (mobilenumbers == null)
			return 0;
		else
			return mobilenumbers.size();
	}

}
