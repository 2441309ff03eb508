/*
 * Lists the mobile numbers stored in the local database, with the primary account's number passed
 * to the adapter, and offers a button that opens AddFragment. The list is rebuilt in onResume, so
 * it matches the database each time the screen comes back. The add button is hidden once five or
 * more numbers are stored. AppsFlyer is told about pause and resume in the lifecycle callbacks.
 */
package com.talrimex.india.screens.OtherNavigation;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.appsflyer.AppsFlyerLib;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.adapter.AddNewnumberAdapter;
import com.talrimex.india.db.DBService;
import com.talrimex.india.model.MyAccount;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;

import java.util.ArrayList;

public class AddNewNumberActivity extends AppCompatActivity {

    public static final String TAG = "LogsAddNewNoActivity";
    /**
     * Static, but assigned in onCreate and read by refreshNumberList, which runs in onResume after
     * onCreate.
     */
    public static ListView listView = null;
    static String sRemoveMobile;
    static String sSecretOtp;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_number);

        APIUtils.registerActivityEvent(this,"Add New Number");
        context = this;
        try {
            Toolbar toolbar = APIUtils.setPageTitle(this, Application.getString("title_activity_add_new_number", R.string.title_activity_add_new_number));


            setSupportActionBar(toolbar);
            // The toolbar's first child is used as the back control.
            toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }

            });

            listView = (ListView) findViewById(R.id.add_new_listview_id);
            Button addnewno = (Button) findViewById(R.id.btn_add_new_no);
            addnewno.setText(Application.getString("title_activity_add_new_number", R.string.title_activity_add_new_number));

            addnewno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.trackProductEvent(AddNewNumberActivity.this,"Add New Number","Click on Add New Number Button","Add New Number");
                    // Passing this activity lets the dialog's success path start a fresh copy of
                    // this screen and finish this one.
                    AddFragment newFragment = AddFragment.newInstance(AddNewNumberActivity.this);
                    newFragment.show(getFragmentManager(), "Dialog Fragment");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("AddNewNumberActivity", "Refreshing number list");
        refreshNumberList();
        AppsFlyerLib.onActivityResume(this);
    }

    private void refreshNumberList() {
        try {
            // Two lists are built from the same database result: the mobile strings and the full
            // account objects.
            ArrayList<MyAccount> allNumberList = (ArrayList<MyAccount>) DBService.getInstance(this).getCustomerNumbers(null);
            ArrayList<String> lstStrMobileNo = new ArrayList<String>();
            for (MyAccount account : allNumberList) {
                lstStrMobileNo.add(account.getMobile());
            }
            // The primary account's mobile is given to the adapter. getMobile is called on the
            // returned object right away, so a null result throws and is caught below, leaving the
            // list unchanged.
            MyAccount myaccount = APIUtils.getPrimaryAccount(allNumberList);
            AddNewnumberAdapter NumberListAdapter = new AddNewnumberAdapter(this, R.layout.row_add_new_number, lstStrMobileNo, allNumberList, myaccount.getMobile());
            listView.setAdapter(NumberListAdapter);
            NumberListAdapter.notifyDataSetChanged();

            //If existing number are already 5 then remove add number button
            if (allNumberList != null && allNumberList.size() >= 5) {
                findViewById(R.id.btn_add_new_no).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btn_add_new_no).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
