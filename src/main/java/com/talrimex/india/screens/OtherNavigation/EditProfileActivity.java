/*
 * Lets the user edit a name, an email and a date of birth. onCreate copies the stored customer
 * profile from DBService into the "user" shared preferences, then fills the form from those
 * preferences, so the preferences mirror the database before the screen reads them. The date field
 * is filled only from a DatePickerDialog built in onCreateDialog and answered by pickerListener.
 * The update button checks the input according to login state, writes the profile to the database
 * and to the preferences, sends the name and email to the server through UpdateCustomerProfile
 * when logged in, and then finishes the screen.
 */
package com.talrimex.india.screens.OtherNavigation;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.db.DBService;
import com.talrimex.india.model.CustomerProfile;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;
import com.talrimex.india.utils.JsonTaskBase;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity {
    private EditText nameOfUser, emailAddress;
    private static final int DATE_PICKER_ID = 1111;
    /**
     * Static so that CalFragment, a static nested class, can write the chosen date into it;
     * onDestroy clears it only while it still points at this instance's view.
     */
    private static TextView dateOfBirth;
    SharedPreferences lSharedPreferences;
    /**
     * Date the picker opens on. It is seeded with today in onCreate, moved back in onCreateDialog
     * and overwritten by each pick.
     */
    private int year;
    private int month;
    private int day;
    ImageView lbl_my_balance_amt, name_icon_id,calender_icon_id;
    CustomerProfile profile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        lSharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Any exception while building the screen is printed below, and the rest of the setup
        // after the failing step is skipped.
        try {

            DBService dbService = DBService.getInstance(this);

            // A null profile leaves earlier preference values in place, so the form then shows
            // whatever was last stored.
            profile = dbService.getCustomerProfile(null);



            SharedPreferences.Editor lEditor = lSharedPreferences.edit();

            if (profile!=null) {
                lEditor.putString("name", profile.getName());
                lEditor.putString("email", profile.getEmails());
                lEditor.putString("dateOfBirth", profile.getDob());
                lEditor.commit();

            }
            String name = lSharedPreferences.getString("name", null);
            String email = lSharedPreferences.getString("email", null);
            // Without a stored date of birth, the field shows the text that Application.getString
            // returns for the dob key.
            String dob = lSharedPreferences.getString("dateOfBirth", Application.getString("dob", R.string.dob));


            final Typeface face = Typeface.createFromAsset(getAssets(), "fonts/TelenorFont/TelenorLight_1.otf");
            name_icon_id=(ImageView)findViewById(R.id.name_icon_id);
            lbl_my_balance_amt=(ImageView)findViewById(R.id.lbl_my_balance_amt);
            calender_icon_id=(ImageView)findViewById(R.id.calender_icon_id);

            // These icons only move focus or open the picker; they rely on nameOfUser and
            // emailAddress being assigned further down before any click arrives.
            name_icon_id.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nameOfUser.requestFocus();


                }
            });

            lbl_my_balance_amt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emailAddress.requestFocus();
                }
            });

            calender_icon_id.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(DATE_PICKER_ID);
                }
            });



            nameOfUser = (EditText) findViewById(R.id.enter_name_id);
            nameOfUser.setHint(Application.getString("name",R.string.name));
            nameOfUser.setText(name);
            nameOfUser.setTypeface(face);
            // Input is capped at 29 characters, and each inserted chunk must hold only letters and
            // spaces. Pasting "Ann2" is dropped as a whole, while "Ann Lee" goes through.
            // Deletions have an empty source and pass unchanged.
            nameOfUser.setFilters(new InputFilter[]{new InputFilter.LengthFilter(29), new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (!source.equals("") && !source.toString().matches("[a-zA-Z ]+")) {
                        return "";
                    }
                    return source;
                }
            }
            });
            emailAddress = (EditText) findViewById(R.id.enter_email_id);
            emailAddress.setHint(Application.getString("email_idtext",R.string.email_idtext));
            emailAddress.setText(email);
            emailAddress.setTypeface(face);

            final Toolbar toolbar=APIUtils.setPageTitle(this,Application.getString("edit_profile", R.string.edit_profile));
            setSupportActionBar(toolbar);
            // The toolbar's first child acts as the back control. The keyboard is hidden after
            // onBackPressed so that it does not stay open.
            toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View focused = getCurrentFocus();
                    if(imm != null && focused != null)
                        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);

                }
            });

            getWindow().getDecorView().setBackgroundColor(Color.WHITE);

            // Seeds the picker's start date with today; onCreateDialog later moves it back ten
            // years and one day before building the dialog.
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

            // show the stored date of birth
            dateOfBirth = (TextView) findViewById(R.id.dob_id);
            dateOfBirth.setText(dob);


            dateOfBirth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(DATE_PICKER_ID);

                }
            });


            Button lUpdateNow=(Button)findViewById(R.id.update_btn_id);
            lUpdateNow.setText(Application.getString("update_now",R.string.update_now));
            lUpdateNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Util.trackProductEvent(EditProfileActivity.this, "Edit Profile Screen", "Click on Update Button", "Update Profile");


                    // Without the "loggedIn" key, only a non-blank email is checked, and only for
                    // its format. A logged-in user must give a name, a valid email and a non-blank
                    // date.
                    if (lSharedPreferences.getString("loggedIn", null) == null) {
                        if (emailAddress.getText().toString().trim().length() != 0 && !android.util.Patterns.EMAIL_ADDRESS.matcher(emailAddress.getText().toString()).matches()) {
                            Toast.makeText(EditProfileActivity.this, Application.getString("plzenter_valid_email", R.string.plzenter_valid_email), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {

                        if (nameOfUser.getText().toString().trim().length() == 0) {
                            Toast.makeText(EditProfileActivity.this, Application.getString("enter_name",R.string.enter_name), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailAddress.getText().toString()).matches()) {
                            Toast.makeText(EditProfileActivity.this, Application.getString("plzenter_valid_email", R.string.plzenter_valid_email), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (dateOfBirth.getText().toString().trim().length() == 0) {
                            Toast.makeText(EditProfileActivity.this, Application.getString("enter_dob", R.string.enter_dob), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // The profile is saved to the database and to the preferences before any
                    // server call, so local data changes even if the server later rejects the
                    // update.
                    CustomerProfile profile=new CustomerProfile();
                    profile.setDob(dateOfBirth.getText().toString());
                    profile.setName(nameOfUser.getText().toString());
                    profile.setEmails(emailAddress.getText().toString());

                    dbService.saveCustomerProfile(null,profile.getName(),profile.getEmails(),profile.getDob());

                    SharedPreferences.Editor editor = lSharedPreferences.edit();

                    editor.putString("name", nameOfUser.getText().toString());
                    editor.putString("email", emailAddress.getText().toString());
                    editor.putString("dateOfBirth", dateOfBirth.getText().toString());
                    editor.apply();
                    editor.commit();
                    // handle update here
                    if (lSharedPreferences.getString("loggedIn", null) != null) {
                        HashMap<String, String> lParam = APIUtils.getCommonParam(lSharedPreferences);

                        lParam.put("customer_name", nameOfUser.getText().toString().trim());
                        lParam.put("customer_email", emailAddress.getText().toString().trim());

                        UpdateCustomerProfile lStartMobileVerificationApi = new UpdateCustomerProfile();
                        lStartMobileVerificationApi.execute("https://www.operator.example/apiv7/customeraccount/updatecustomerprofile", 2, lParam);
                    }else{

                        Toast.makeText(EditProfileActivity.this, Application.getString("profile_updated",R.string.profile_updated), Toast.LENGTH_LONG).show();

                    }

                    // Hides the keyboard and closes the screen right after the request is started,
                    // so any reply shows up only as a toast from UpdateCustomerProfile.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View focused = getCurrentFocus();
                    if(imm != null && focused != null)
                        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                    finish();

                }
            });
        }catch(Exception e){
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
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dateOfBirth != null && dateOfBirth == findViewById(R.id.dob_id)) {
            dateOfBirth = null;
        }
    }

    /**
     * Listener called when the user changes the date.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // The fields take the picked values before the age check, even when the pick is then
            // rejected.
            try {
                year = selectedYear;
                month = selectedMonth;
                day = selectedDay;

                // c1 is midnight of the picked day, and c2 is this moment ten years back. A pick
                // on that exact calendar day is therefore accepted, while any later day shows the
                // select_date message and leaves the field unchanged.
                Calendar c1 = new GregorianCalendar(year, month, day);
                Calendar c2 = new GregorianCalendar();
                c2.add(Calendar.YEAR, -10);
                if (c2.before(c1)) {
                    Toast.makeText(EditProfileActivity.this, Application.getString("select_date", R.string.select_date), Toast.LENGTH_LONG).show();
                } else {
                    // Calendar months start at 0, hence month + 1. Parts are not zero-padded, so
                    // month index 0 and day 5 give "<year>-1-5".
                    dateOfBirth.setText(year + "-" + (month + 1) + "-" + day);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        try {
            switch (id) {
                case DATE_PICKER_ID:
                    // Opens the picker ten years and one day before today, matching the max date
                    // set below. For example, month index 4 and day 15 open on day 14 of that
                    // month ten years back.
                    year -= 10;
                    day -= 1;
                    // open date picker dialog, latest selectable date is ten years and one day ago
                    Calendar min = Calendar.getInstance();
                    min.add(Calendar.YEAR, -10);
                    min.add(Calendar.DATE, -1);
                    Date last = min.getTime();

                    DatePickerDialog d = new DatePickerDialog(this, pickerListener, year, month, day);

                    // The max date blocks later days in the picker itself, which makes it one day
                    // stricter than the ten-year check in pickerListener.
                    d.getDatePicker().setMaxDate(last.getTime());
                    Log.d("MYINT", "Year:::::::: " + last.getTime());
                    return d;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Dialog fragment that shows the dialog_calender layout with a close button. Its onDateSet
     * applies an eighteen-year cutoff and writes into the shared static dateOfBirth.
     */
    public static class CalFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Static, so the context from the latest newInstance call is used by every CalFragment for
         * inflating the layout and for toasts.
         */
        static Context mContext;

        public static CalFragment newInstance(Context context) {
            mContext = context;
            return new CalFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Dialog lDialog = new Dialog((getActivity()), R.style.CustomDialogTheme);
            try {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View view = inflater.inflate(R.layout.dialog_calender, null);
                lDialog.setContentView(view);


                final DatePicker datePicker = (DatePicker) view.findViewById(R.id.calendarView);
                lDialog.show();


                final View closeButton = view.findViewById(R.id.id_close);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lDialog.dismiss();
                    }
                });

                lDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return lDialog;
        }


        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Same comparison as pickerListener, but eighteen years back. A day after
            // today-minus-eighteen-years shows "Not valid"; otherwise the field gets
            // year-month-day with a 1-based month.
            Calendar c1 = new GregorianCalendar(year, month, day);
            Calendar c2 = new GregorianCalendar();
            c2.add(Calendar.YEAR, -18);
            if (c2.before(c1)) {
                Toast.makeText(mContext, "Not valid", Toast.LENGTH_LONG).show();
            } else {
                dateOfBirth.setText(year + "-" + (month + 1) + "-" + day);
            }
        }
    }


    /**
     * Handles the reply to the profile update: the server message is shown as a toast whether or
     * not the status is "true".
     */
    class UpdateCustomerProfile extends JsonTaskBase {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onTaskComplete(JSONObject response) {

            try {

                // optString gives an empty string for a missing key, so a reply without a status
                // takes the else branch.
                String lStatus = response.optString("status");
                String lMessage = response.optString("message");
                if ("true".equalsIgnoreCase(lStatus)) {


                    Toast.makeText(EditProfileActivity.this, lMessage, Toast.LENGTH_LONG).show();


                } else {

                    Toast.makeText(EditProfileActivity.this, lMessage, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
