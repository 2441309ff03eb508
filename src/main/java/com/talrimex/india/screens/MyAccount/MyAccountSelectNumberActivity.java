/*
 * Lets the user pick one of the registered mobile numbers before My Account opens. onCreate reads
 * the numbers from DBService. With exactly one number it skips the UI, passes that number to
 * APIUtils.redirectToDeepLink under the key MYACCSELNO and sets the static redirected flag, which
 * onResume then uses to finish this activity. With any other count it shows a list built by
 * refreshNumberList and SelectNumberAdapter, and tapping a row redirects the same way with the
 * chosen number. In both paths, circleId and tabToShow from the launching intent are forwarded
 * only when both are present.
 */
package com.talrimex.india.screens.MyAccount;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.db.DBService;
import com.talrimex.india.model.MyAccount;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAccountSelectNumberActivity extends AppCompatActivity
{
    private static String TAG = "MyAccountSelectNumberActivity";
    public static ListView listView;

    /**
     * Static: set in onCreate and read in onResume to decide whether to finish.
     */
    private static ArrayList<MyAccount> myAccounts;

    static String sRemoveMobile,sSecretOtp;

    Context context;

    /**
     * Reset at the start of each onCreate, so a redirect done by an earlier launch does not finish
     * a later one.
     */
    private static boolean redirected         = false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        //If only one registered number
        redirected = false;
        // The count read here decides between redirecting straight away and showing the picker.
        myAccounts = (ArrayList<MyAccount>)DBService.getInstance(MyAccountSelectNumberActivity.this).getCustomerNumbers(null);
        try {
            if (myAccounts.size() == 1) {
                HashMap<String, String> extraParam = new HashMap<String, String>();
                extraParam.put("mobno", myAccounts.get(0).getMobile());
                // Both extras must be present; if only one is, neither is forwarded.
                if ((getIntent().hasExtra("circleId")) && (getIntent().hasExtra("tabToShow"))) {
                    extraParam.put("circleId", getIntent().getStringExtra("circleId"));
                    extraParam.put("tabToShow", getIntent().getStringExtra("tabToShow"));
                }

                APIUtils.redirectToDeepLink(this, "MYACCSELNO", false, extraParam);
                redirected = true;
                // Returning before setContentView leaves the activity without a layout; onResume
                // then finishes it because redirected is now true.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_myacc_select_number);
        try {
            APIUtils.registerActivityEvent(this, "View My Account Select Number");
            context=this;

            Toolbar toolbar = APIUtils.setPageTitle(this, Application.getString("title_activity_my_account", R.string.title_activity_my_account));
            setSupportActionBar(toolbar);
            // The toolbar's first child gets a click handler that acts like the back button.
            View toolBar = toolbar.getChildAt(0);
            toolBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(Application.getString("select_your_no", R.string.select_your_no));

        refreshNumberList();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {

        super.onResume();

        //If only one registered number
        try
        {
            // On the resume that follows a single-number redirect, this finishes the activity that
            // served only as a pass-through.
            if(myAccounts.size() == 1 && redirected)
            {
                finish();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Filled by refreshNumberList in database order; its positions match the list rows and are
     * what the click handler indexes.
     */
    private ArrayList<String> numberList = new ArrayList<>();

    private void refreshNumberList() {

        // Reads the numbers again into a local variable that shadows the static field.
        List<MyAccount> myAccounts = DBService.getInstance(this).getCustomerNumbers(null);
        try {

            // Copies each mobile number into numberList in the order the database returned them.
            for (MyAccount myAccount : myAccounts) {
                String number = myAccount.getMobile();
                numberList.add(number);
            }

            // The primary account's mobile number is handed to the adapter, which stores it as
            // priNumber.
            MyAccount primaryNumber = APIUtils.getPrimaryAccount(myAccounts);

            SelectNumberAdapter adapter = new SelectNumberAdapter(MyAccountSelectNumberActivity.this, R.layout.row_myacc_select_number, numberList, primaryNumber.getMobile());
            listView = (ListView) findViewById(R.id.select_number_listview);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // A row's position indexes numberList directly because the adapter draws its rows from
            // that same list.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                    DebugLog.log(TAG + " Selected number :: " + numberList.get(position));

                    HashMap<String, String> extraParams = new HashMap<String, String>();
                    extraParams.put("mobno", numberList.get(position));

                    if ((getIntent().hasExtra("circleId")) && (getIntent().hasExtra("tabToShow")))
                    {
                        extraParams.put("circleId", getIntent().getStringExtra("circleId"));
                        extraParams.put("tabToShow", getIntent().getStringExtra("tabToShow"));
                    }

                    APIUtils.redirectToDeepLink(MyAccountSelectNumberActivity.this, "MYACCSELNO", false, extraParams);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Row adapter over the number strings. Its superclass is given no items, so getCount is
     * overridden to report the list's own size.
     */
    class SelectNumberAdapter extends ArrayAdapter
    {

        private MyAccountSelectNumberActivity activity;
        ArrayList<String> mobilenumbers;
        int res;
        String priNumber;

        public SelectNumberAdapter(MyAccountSelectNumberActivity a, int textViewResourceId, ArrayList<String> numbers, String priNumber) {
            super(a, textViewResourceId);
            this.activity = a;
            this.mobilenumbers = numbers;
            this.res = textViewResourceId;
            this.priNumber = priNumber;
        }

        /**
         * Inflates a new row on every call without reusing the old view. Row 0 keeps the layout's
         * default icon, rows 1 to 4 get mob_icon2 to mob_icon5, and rows from 5 on also keep the
         * default; for example, position 3 shows mob_icon4.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(activity);
            View rowView = inflater.inflate(res, parent, false);

            TextView tv2 = (TextView) rowView.findViewById(R.id.mobile_number);
            TextView select_button = (TextView) rowView.findViewById(R.id.button);

            select_button.setText(Application.getString("select", R.string.select));

            tv2.setText(mobilenumbers.get(position));

            ImageView icon=(ImageView)rowView.findViewById(R.id.mob_icon_image);

            if(position==1)
            {
                icon.setImageResource(R.drawable.mob_icon2);
            }

            if(position==2)
            {
                icon.setImageResource(R.drawable.mob_icon3);
            }
            if(position==3)
            {
                icon.setImageResource(R.drawable.mob_icon4);
            }
            if(position==4)
            {
                icon.setImageResource(R.drawable.mob_icon5);
            }
            return rowView;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows, so the adapter never reads a missing list.
            return mobilenumbers == null ? 0 : mobilenumbers.size();
        }

    }



}
