/*
 * Hosts the app's main screen: a toolbar with a language switch, a notification badge and a drawer
 * icon; a side drawer of menu entries; and a fragment container that shows either a login fragment
 * or a home dashboard. onCreate wires the views, reads the private "user" preferences file and
 * starts a session check. That check's reply decides which fragment fills the container and
 * whether cached home data is shown before a server refresh. Every drawer click goes through
 * onClick, which gates many entries on the "loggedIn" preference and then shows a login alert,
 * opens a deep link, the store, a share sheet or a dial dialog. Language changes flow through
 * Application.appLanguage, then reloadDrawer and the visible fragment's updateViews.
 */
package com.talrimex.india.screens.Home;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.kyleduo.switchbutton.SwitchButton;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.db.APIResponse;
import com.talrimex.india.db.DBService;
import com.talrimex.india.refer.OfflineConversionSender;
import com.talrimex.india.screens.Notifications.NotificationActivity;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.DebugLog;
import com.talrimex.india.utils.JsonTaskBase;
import com.talrimex.india.utils.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, LoginFragmentV34.FragmentInteractionListener {

    /**
     * Request code for a contact pick; for this code onActivityResult reads the picked entry's
     * phone number column and logs it.
     */
    private static final int PICK_CONTACT = 1;
    /**
     * Request code used when the toolbar's notification title opens NotificationActivity; a
     * RESULT_OK reply for it hides the unread count badge.
     */
    private static final int NOTI_COUNT = 10;

    private Toolbar toolbar;
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavigationView nvDrawer;
    /**
     * Toolbar views assigned in onCreate only when a support action bar exists; hideIcon and
     * showLoggedInDashboard dereference them, so they rely on that branch having run.
     */
    ImageView iconView, notifView;
    View noView;
    /**
     * The private "user" preferences file, assigned in onCreate; throughout this class a null
     * "loggedIn" value means logged out and any stored value means logged in.
     */
    SharedPreferences lSharedPreferences;
    TextView notification_count;
    private TextView textViewHdg;
    private TextView mytelenorno;
    ImageView logoView;
    private SwitchButton langSwitchButton;
    private String TAG = "HomeActivityLogs";

    /**
     * Set by the first back press on the main screen and cleared by a delayed task two seconds
     * later; a second press while it is set leaves the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Number read from the "msidn" preference once in onCreate and reused by the dashboard
     * requests, so a later change to that preference is not seen until onCreate runs again.
     */
    private String msidn;
    private boolean switchFromCode = false;
    /**
     * Language picked in the first-run dialog but not yet applied; it is seeded from
     * Application.appLanguage, so pressing OK without touching the dialog switch keeps the current
     * language.
     */
    private String selectedLanguage = "en";

    /**
     * Has an empty body, so permission results that reach this activity are not acted on here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Relabels the drawer menu and header through Application.getString, passing a key and a
     * resource id, so it must run again after every language change. All steps share one try
     * block: if any lookup fails, for example because logoView is still null when no action bar
     * was set up, the exception skips every later label, here the terms text and the version.
     */
    private void reloadDrawer() {
        View headerView = findViewById(R.id.hdr_id_nav);
        try {
            View view = findViewById(R.id.drawer_id);
            ((TextView) view.findViewById(R.id.menu_recharge)).setText(Application.getString("recharge", R.string.recharge));
            ((TextView) view.findViewById(R.id.menu_myaccount)).setText(Application.getString("title_activity_my_account", R.string.title_activity_my_account));
            ((TextView) view.findViewById(R.id.menu_viewplans)).setText(Application.getString("view_plans", R.string.view_plans));
            ((TextView) view.findViewById(R.id.menu_notifications)).setText(Application.getString("title_activity_notification", R.string.title_activity_notification));
            ((TextView) view.findViewById(R.id.menu_4gupgrade)).setText(Application.getString("upgrade_to_4g", R.string.upgrade_to_4g));
            ((TextView) view.findViewById(R.id.menu_storeloc)).setText(Application.getString("title_activity_store_locator", R.string.title_activity_store_locator));
            ((TextView) view.findViewById(R.id.menu_clicktocall)).setText(Application.getString("title_activity_click_to_call", R.string.title_activity_click_to_call));
            ((TextView) view.findViewById(R.id.menu_feedback)).setText(Application.getString("title_activity_feed_back", R.string.title_activity_feed_back));
            ((TextView) view.findViewById(R.id.menu_referapp)).setText(Application.getString("hdr_lbl_refer", R.string.hdr_lbl_refer));
            ((TextView) view.findViewById(R.id.menu_rate)).setText(Application.getString("rate_this_app", R.string.rate_this_app));
            ((TextView) view.findViewById(R.id.menu_insurance)).setText(Application.getString("insurance", R.string.insurance));

            ((TextView) headerView.findViewById(R.id.add_new_id)).setText(Application.getString("add_new_no_text", R.string.add_new_no));
            ((TextView) headerView.findViewById(R.id.edit_profile_id)).setText(Application.getString("edit_profile", R.string.edit_profile));
            logoView.setImageResource(Application.appLanguage.equalsIgnoreCase("en") ? R.drawable.home_main_logo : R.drawable.home_main_logo);
            ((TextView) view.findViewById(R.id.tandc_text)).setText(Application.getString("tandc_text", R.string.tandc_text));
            ((TextView) view.findViewById(R.id.version)).setText(Application.getString("version", R.string.version));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Runs before the layout is set, so the conversion send starts even if later view
            // setup fails. The outer try catches only IOException, so unchecked exceptions from
            // these steps still propagate out of onCreate.
            OfflineConversionSender.sendConversionToServer(getApplicationContext());

            setContentView(R.layout.activity_home);
            try {
                // Event registration and dialog dismissal get their own try, so a failure there
                // does not skip the rest of the setup.
                APIUtils.registerActivityEvent(this, "Home");
                APIUtils.dismissDialog();
            }
            catch (Exception e){
                e.printStackTrace();
            }

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Tapping the notification title opens NotificationActivity for a result;
            // onActivityResult hides the count badge when it returns RESULT_OK.
            toolbar.findViewById(R.id.notif_title_id).setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     Intent intent = new Intent(getApplicationContext(),NotificationActivity.class);
                     startActivityForResult(intent, NOTI_COUNT);
                 }
             });
            mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            final ActionBar ab = getSupportActionBar();
            noView = toolbar.findViewById(R.id.notif_id);
            // The language switch, the toolbar icons, logoView and the drawer toggle are all set
            // up only inside this block; reloadDrawer, hideIcon and showLoggedInDashboard later
            // use those fields.
            if (ab != null) {
                ab.setTitle("");
                ab.setDisplayHomeAsUpEnabled(false);
                ab.setDisplayShowHomeEnabled(false);
                langSwitchButton = (SwitchButton) toolbar.findViewById(R.id.sb_toggleLanguage);
                // The switch mirrors the current language: it is unchecked for "en", compared
                // ignoring case, and checked for any other value.
                if (Application.appLanguage.equalsIgnoreCase("en"))
                    langSwitchButton.setChecked(false);
                else
                    langSwitchButton.setChecked(true);
                langSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checked selects "hi" and unchecked selects "en"; each choice is tracked
                        // as a product event before the language is switched.
                        if (isChecked) {
                            Application.appLanguage = "hi";
                            Util.trackProductEvent(HomeActivity.this, "Hindi/English Button Header", "Selected Language Hindi", "Home Container");
                        }//hi

                        else {
                            Application.appLanguage = "en";
                            Util.trackProductEvent(HomeActivity.this, "Hindi/English Button Header", "Selected Language English", "Home Container");
                        }//en
                        // Order matters here: appLanguage is written first, switchLanguage applies
                        // it, and only then do the drawer labels and the fragment views read the
                        // new strings.
                        Application.switchLanguage();
                        reloadDrawer();
                        // The fragment to refresh is found by the tag it was added with:
                        // "loginFragment" when no loggedIn value is stored, "homeFragment"
                        // otherwise. If that fragment is not attached, nothing else is refreshed.
                        String value = lSharedPreferences.getString("loggedIn", null);
                        if (value == null) {
                            Log.d("FirstloginFragment", "loginFragment");
                            LoginFragmentV34 f = (LoginFragmentV34) getFragmentManager().findFragmentByTag("loginFragment");
                            if (f != null) {
                                f.updateViews();
                            }

                        } else {
                            Log.d("FirsthomeFragment", "homeFragment");
                            HomeFragment f = (HomeFragment) getFragmentManager().findFragmentByTag("homeFragment");
                            if (f != null) {
                                f.updateViews();
                            }
                        }
                    }
                });

                iconView = (ImageView) toolbar.findViewById(R.id.drawer_logo_id);
                notifView = (ImageView) toolbar.findViewById(R.id.notif_title_id);
                notification_count = (TextView) toolbar.findViewById(R.id.noti_count);
                logoView = (ImageView) toolbar.findViewById(R.id.home_logo_id);

                // Opening the drawer also hides the soft keyboard from whichever view has focus,
                // and fills the drawer header from the stored "name" and "msidn" values each time.
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDrawer.openDrawer(GravityCompat.START);


                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null && getCurrentFocus() != null)
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                        // The name defaults to a localized label; a stored but blank name also
                        // falls back to that label in both branches below.
                        String mytele = lSharedPreferences.getString("name", Application.getString("my_telenor", R.string.my_telenor));
                        String numTxt = lSharedPreferences.getString("msidn", "");
                        try {
                            String value = lSharedPreferences.getString("loggedIn", null);
                            // When logged out, the number line shows the name or label and the
                            // heading is made INVISIBLE, which keeps its space. When logged in,
                            // the heading shows the name or label and the number line shows the
                            // stored number, which may be empty.
                            if (value == null) {
                                if (mytele.trim().length() == 0)
                                    mytelenorno.setText(Application.getString("my_telenor", R.string.my_telenor));
                                else
                                    mytelenorno.setText(mytele);
                                textViewHdg.setVisibility(View.INVISIBLE);

                            } else {
                                textViewHdg.setVisibility(View.VISIBLE);
                                mytelenorno.setText(numTxt);
                                if (mytele.trim().length() == 0)
                                    textViewHdg.setText(Application.getString("my_telenor", R.string.my_telenor));
                                else
                                    textViewHdg.setText(mytele);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The toggle only invalidates the options menu when the drawer opens or closes;
                // its own indicator is disabled below, so the toolbar's drawer icon is the tap
                // target that opens it.
                mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                    @Override
                    public void onDrawerClosed(View v) {

                        supportInvalidateOptionsMenu();
                    }

                    @Override
                    public void onDrawerOpened(View v) {

                        supportInvalidateOptionsMenu();
                    }
                };

                mDrawerToggle.setDrawerIndicatorEnabled(false);

                // Registering the toggle as the drawer listener and syncing its state lets it
                // receive the open and close callbacks above.
                mDrawer.setDrawerListener(mDrawerToggle);
                mDrawerToggle.syncState();
            }

            // Every drawer row and header control below is routed to this activity's onClick,
            // which switches on the view id.
            nvDrawer = (NavigationView) findViewById(R.id.nvView);
            View vieww = findViewById(R.id.hdr_id_nav);
            View view = findViewById(R.id.drawer_id);
            view.findViewById(R.id.nav_menu_recharge).setOnClickListener(this);
            view.findViewById(R.id.nav_menu_myaccount).setOnClickListener(this);
            view.findViewById(R.id.nav_menu_viewplans).setOnClickListener(this);
            view.findViewById(R.id.nav_menu_notifications).setOnClickListener(this);
            view.findViewById(R.id.nav_menu_storeloc).setOnClickListener(this);
            view.findViewById(R.id.nav_menu_clicktocall).setOnClickListener(this);
            view.findViewById(R.id.nav_menu_feedback).setOnClickListener(this);
            view.findViewById(R.id.nav_menu_referapp).setOnClickListener(this);
            view.findViewById(R.id.nav_menu_rate).setOnClickListener(this);
            view.findViewById(R.id.nav_menu_insurance).setOnClickListener(this);
            vieww.findViewById(R.id.add_new_id).setOnClickListener(this);
            vieww.findViewById(R.id.edit_profile_id).setOnClickListener(this);
            vieww.findViewById(R.id.add_new_no_icon).setOnClickListener(this);
            vieww.findViewById(R.id.editprofile_icon).setOnClickListener(this);
            // The header text views are kept in fields because the drawer-icon listener rewrites
            // them each time the drawer opens.
            mytelenorno = (TextView) vieww.findViewById(R.id.mytelenorno);
            textViewHdg = (TextView) vieww.findViewById(R.id.username_title);
            view.findViewById(R.id.nav_menu_4gupgrade).setOnClickListener(this);
            setupDrawerContent(nvDrawer);
            // The listeners created above read lSharedPreferences only when they are invoked,
            // after onCreate has assigned it here. validateSession below also needs it, so this
            // assignment must stay before that call.
            lSharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
             msidn = lSharedPreferences.getString("msidn", "");

            // Common request params are built from the stored preferences. The session check runs
            // asynchronously, so which fragment fills the container is decided only when its reply
            // arrives.
            HashMap<String, String> params = APIUtils.getCommonParam(lSharedPreferences);
            validateSession(params);
            // only the keys are logged, the values carry session data
            Log.d("paramter", params.keySet().toString());

            // The flag is cleared before the dialog is built. A later refresh() through recreate()
            // therefore re-enters onCreate with the flag false and does not show the language
            // dialog again.
            if (Application.firstRun) {
                Application.firstRun = false;
                final Dialog dialog = new Dialog(HomeActivity.this, R.style.CustomDialogTheme);
                LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
                View dialogView = inflater.inflate(R.layout.dialog_select_language, null);
                // A transparent window background leaves only the inflated layout visible.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(dialogView);
                selectedLanguage = Application.appLanguage;
                TextView msg = (TextView) dialogView.findViewById(R.id.alert_ok_button);
                msg.setText(Application.getString("ok", R.string.ok));

                msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // OK applies the pending choice: it writes selectedLanguage into
                        // appLanguage, aligns the toolbar switch, switches the language, relabels
                        // the drawer and refreshes the login fragment if it is attached. The home
                        // fragment is not refreshed here.
                        if (dialog != null)
                            dialog.dismiss();
                        switchFromCode = true;
                        Application.appLanguage = selectedLanguage;
                        if (Application.appLanguage.equalsIgnoreCase("en")) {
                            langSwitchButton.setChecked(false);
                        } else {
                            langSwitchButton.setChecked(true);
                        }
                        Application.switchLanguage();
                        reloadDrawer();
                        LoginFragmentV34 f = (LoginFragmentV34) getFragmentManager().findFragmentByTag("loginFragment");
                        if (f != null) {
                            f.updateViews();
                        }

                    }
                });
                // Closing the dialog discards the pending choice, so appLanguage stays as it was.
                dialogView.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
                // The dialog switch only updates selectedLanguage, checked mapping to "hi" and
                // unchecked to "en"; nothing is applied until OK is tapped.
                SwitchButton switchButton = (SwitchButton) dialogView.findViewById(R.id.sb_toggleLanguage);

                switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked)
                            selectedLanguage = "hi";
                        else
                            selectedLanguage = "en";
                    }
                });
                // show() is guarded so that a failure to display the dialog does not abort
                // onCreate before reloadDrawer runs.
                if (dialog != null) {
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // Runs last, so the labels reflect the language already in effect and logoView has
            // been found.
            reloadDrawer();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any item chosen from the NavigationView menu only closes the drawers; returning true marks
     * the item as handled and selected.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                selectDrawerItem(menuItem);
                return true;
            }
        });
    }

    /**
     * Back handling runs in priority order: an open drawer is closed first, then an expanded
     * floating menu in HomeFragment is withdrawn, and only then does the two-press exit apply.
     * Example: a first press at t=0 shows a toast and sets the flag; a second press before t=2000
     * ms calls super and leaves; a press after that starts the cycle again.
     */
    @Override
    public void onBackPressed() {
        try {
            if (isNavDrawerOpen()) {
                closeNavDrawer();
            } else if (HomeFragment.isExpanded()) {
                HomeFragment.withdrawFABMenu();
            } else {
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    return;
                }
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, Application.getString("plz_click_bkbutton", R.string.plz_click_bkbutton), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
            // Runs after whichever branch was taken above, except the exiting return; when logged
            // out it only logs the press.
            String value = lSharedPreferences.getString("loggedIn", null);
            if (value == null) {
                Log.i(TAG, "Back Pressed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the start-side drawer, and returns false when the drawer layout was never found.
     */
    protected boolean isNavDrawerOpen() {
        return mDrawer != null && mDrawer.isDrawerOpen(GravityCompat.START);
    }

    protected void closeNavDrawer() {
        if (mDrawer != null) {
            mDrawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Does not open anything for the chosen item; the actual navigation lives in onClick.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        // Close the navigation drawer
        mDrawer.closeDrawers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop ");

    }

    /**
     * Only the two request codes declared above are handled; any other code falls through the
     * switch with no action.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case (PICK_CONTACT):
                try {
                    if (resultCode == Activity.RESULT_OK) {

                        // Queries the returned contact URI for the phone number column alone,
                        // takes the first row and logs it; the cursor is closed in finally even if
                        // reading throws.
                        Uri contactData = data.getData();
                        String[] contact_projection = {
                                ContactsContract.CommonDataKinds.Phone.NUMBER
                        };
                        Cursor cursor = getContentResolver().query(contactData, contact_projection, null, null, null);
                        String contactNumber = null;
                        try {
                            int column = cursor.getColumnIndex(contact_projection[0]);
                            cursor.moveToFirst();
                            contactNumber = cursor.getString(column);
                            Log.i(TAG, "onActivityResult phonenumber is " + contactNumber);
                        } finally {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            // A RESULT_OK from the notification screen hides the unread count badge; any other
            // result leaves it as it is.
            case (NOTI_COUNT):
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        notification_count.setVisibility(View.INVISIBLE);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }


        }


    }

    /**
     * Hides the notification views and the drawer icon and centers the logo at 140 by 140, in
     * pixels because Toolbar.LayoutParams takes pixel sizes. It uses fields set only in the
     * action-bar branch of onCreate.
     */
    public void hideIcon() {
        noView.setVisibility(View.GONE);
        notifView.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        Toolbar.LayoutParams layParam = new Toolbar.LayoutParams(140, 140);
        layParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        logoView.setLayoutParams(layParam);
    }

    /**
     * recreate() runs onCreate again, so a refresh repeats the conversion send, the session check
     * and the drawer relabelling. The first-run dialog does not return because its flag is already
     * cleared.
     */
    public void refresh() {
        recreate();
    }

    @Override
    public void onClick(View v) {
        // The drawer is closed before any action, so every case below starts with the drawer shut.
        // An exception from any branch is caught and printed at the end.
        closeNavDrawer();
        try {
            switch (v.getId()) {
                // The add-number icon and label behave the same: a logged-out user gets the login
                // alert, and a logged-in user is tracked and sent to the add-number deep link.
                case R.id.add_new_no_icon:
                    String value = lSharedPreferences.getString("loggedIn", null);
                    if (value == null) {
                        // newInstance keeps only the application context; the dialog itself is
                        // built from getActivity() when the fragment manager shows it.
                        DFragment dFragment = DFragment.newInstance(HomeActivity.this);
                        dFragment.show(getFragmentManager(), "Dialog Fragment");
                    } else {
                        Util.trackProductEvent(HomeActivity.this, "Home Screen", "Click on Add new number", "Add new number button");
                        APIUtils.redirectToDeepLink(HomeActivity.this, "ADDNEWNUM", false, null);
                    }
                    break;
                case R.id.add_new_id:
                    String value1 = lSharedPreferences.getString("loggedIn", null);
                    if (value1 == null) {
                        DFragment dFragment = DFragment.newInstance(HomeActivity.this);
                        dFragment.show(getFragmentManager(), "Dialog Fragment");
                    } else {
                        Util.trackProductEvent(HomeActivity.this, "Home Screen", "Click on Add new number", "Add new number button");
                        APIUtils.redirectToDeepLink(HomeActivity.this, "ADDNEWNUM", false, null);
                    }
                    break;
                // The edit-profile icon acts only when no loggedIn value exists, so for a
                // logged-in user this case does nothing. The edit-profile label below opens the
                // same deep link in both states.
                case R.id.editprofile_icon:
                    String value2 = lSharedPreferences.getString("loggedIn", null);
                    if (value2 == null) {
                        APIUtils.redirectToDeepLink(HomeActivity.this, "EDITPROF", false, null);
                        Util.trackProductEvent(HomeActivity.this, "Without login Home Screen", "Click on edit profile", "Edit profile button");
                    }
                    break;
                case R.id.edit_profile_id:
                    Util.trackProductEvent(HomeActivity.this, "Home Screen", "Click on edit profile", "Edit profile button");
                    APIUtils.redirectToDeepLink(HomeActivity.this, "EDITPROF", false, null);
                    break;
                // Recharge is open to everyone: the deep link opens first, then the event is
                // tracked.
                case R.id.nav_menu_recharge:
                    APIUtils.redirectToDeepLink(HomeActivity.this, "RECHGANY", false, null);
                    Util.trackProductEvent(HomeActivity.this, "Without login Home Screen", "Recharge", "Side menu recharge button ");
                    break;
                case R.id.nav_menu_viewplans:
                    String value3 = lSharedPreferences.getString("loggedIn", null);
                    if (value3 == null) {
                        DFragment dFragment = DFragment.newInstance(HomeActivity.this);
                        dFragment.show(getFragmentManager(), "Dialog Fragment");
                    } else {
                        Util.trackProductEvent(HomeActivity.this, "Side Navigation Menu", "Click on View Plan", "Side menu View Plan button");
                        APIUtils.redirectToDeepLink(HomeActivity.this, "PROMOCODE", false, null);
                    }
                    break;
                // For a logged-in user, two events are tracked and a view item is logged before
                // the deep link. Those tracking calls have their own try, so a failure there still
                // opens the account screen.
                case R.id.nav_menu_myaccount:
                    String value4 = lSharedPreferences.getString("loggedIn", null);
                    if (value4 == null) {
                        DFragment dFragment = DFragment.newInstance(HomeActivity.this);
                        dFragment.show(getFragmentManager(), "Dialog Fragment");
                    } else {
                        Util.trackProductEvent(HomeActivity.this, "Side Navigation Menu", "Click on My Account", "Side menu My Account button");
                        try{
                            Util.trackProductEvent(HomeActivity.this, "Side Navigation Menu","Click on My Account - Initiated","Recharge Initiated");
                            Util.logViewItem(HomeActivity.this,"Recharge Initiated");
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                        APIUtils.redirectToDeepLink(HomeActivity.this, "MYACC", false, null);

                    }
                    break;
                case R.id.nav_menu_notifications:
                    String value5 = lSharedPreferences.getString("loggedIn", null);
                    if (value5 == null) {
                        DFragment dFragment = DFragment.newInstance(HomeActivity.this);
                        dFragment.show(getFragmentManager(), "Dialog Fragment");
                    } else {
                        Util.trackProductEvent(HomeActivity.this, "Side Navigation Menu", "Click on Notification", "Side menu Notification button");
                        APIUtils.redirectToDeepLink(HomeActivity.this, "NOTIF", false, null);
                    }
                    break;
                case R.id.nav_menu_4gupgrade:
                    Util.trackProductEvent(HomeActivity.this, "Side Navigation Menu", "Click on Upgrade to 4G", "Side menu Upgrade to 4G button");
                    APIUtils.redirectToDeepLink(HomeActivity.this, "4G", false, null);
                    break;
                case R.id.nav_menu_storeloc:
                    // The store locator needs Google Play services; any result other than SUCCESS
                    // shows an upgrade toast instead of opening the deep link.
                    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) != ConnectionResult.SUCCESS) {
                        Toast.makeText(HomeActivity.this, Application.getString("googlePlay_upgrade", R.string.googlePlay_upgrade), Toast.LENGTH_SHORT).show();
                    } else {
                        Util.trackProductEvent(HomeActivity.this, "Side Navigation Menu", "Click on Store locator", "Side menu Store locator button");
                        APIUtils.redirectToDeepLink(HomeActivity.this, "STORELOC", false, null);
                    }
                    break;
                // Click to call decides the number to dial. A logged-out user first picks a circle
                // from a list, and a logged-in user gets either a number from the server or the
                // default "121".
                case R.id.nav_menu_clicktocall:
                    String value6 = lSharedPreferences.getString("loggedIn", null);
                    if (value6 == null) {
                        ClickTOCallPreLoginFragment clickTOCallFragment = ClickTOCallPreLoginFragment.newInstance(HomeActivity.this, "121");
                        clickTOCallFragment.show(getFragmentManager(), "Dialogg Fragment");
                    } else if (value6 != null) {//When user is logged in
                        Util.trackProductEvent(HomeActivity.this, "Side Navigation Menu", "Click on Click to Call", "Side menu Click to call button");

                        // The SIM operator name is checked first, and the network operator name
                        // only when that name is blank; see isTelenor.
                        final TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        String carrierName = telManager.getSimOperatorName();
                        String networkOperator = telManager.getNetworkOperatorName();

                        // a SIM of another operator needs the circle's full care number
                        if (telManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT && (!isTelenor(carrierName, networkOperator))) {
                            // The app asks the server only when a SIM is present and neither name
                            // matches; an absent SIM or a matching name goes straight to "121"
                            // below. The request carries the stored number and circle id, and
                            // either may be empty.
                            Map<String, String> mParams = APIUtils.getCommonParam(lSharedPreferences);
                            String msisdn = lSharedPreferences.getString("msidn", "");
                            mParams.put("selected_mobile_no", msisdn);
                            String circle_id = lSharedPreferences.getString("circle_id", "");
                            mParams.put("circle_id", circle_id);
                            new JsonTaskBase() {
                                @Override
                                protected void onPreExecute() {
                                    APIUtils.showDialog(HomeActivity.this,
                                            Application.getString("getting_serviceno", R.string.getting_serviceno),
                                            Application.getString("plz_wait", R.string.plz_wait), false);
                                }

                                @Override
                                protected void onTaskComplete(JSONObject pJsonObject) {
                                    // Any reply other than status "true" falls back to "121". With
                                    // "true", the number comes from result.circle_contact;
                                    // optString makes a missing key an empty string, and the call
                                    // dialog then dials "121" instead.
                                    APIUtils.dismissDialog();
                                    String status = pJsonObject.optString("status");
                                    if ("true".equalsIgnoreCase(status)) {
                                        JSONObject resultObj = pJsonObject.optJSONObject("result");
                                        String service_no = resultObj.optString("circle_contact");
                                        ClickTOCallFragment clickTOCallFragment = ClickTOCallFragment.newInstance(HomeActivity.this, service_no);
                                        clickTOCallFragment.show(getFragmentManager(), "Dialogg Fragment");
                                    } else {
                                        ClickTOCallFragment clickTOCallFragment = ClickTOCallFragment.newInstance(HomeActivity.this, "121");
                                        clickTOCallFragment.show(getFragmentManager(), "Dialogg Fragment");
                                    }
                                }
                            }.execute("https://www.operator.example/apiv7/otherservices/getcirclecustomercarecontactlist", 2, mParams);
                        } else {
                            ClickTOCallFragment clickTOCallFragment = ClickTOCallFragment.newInstance(HomeActivity.this, "121");
                            clickTOCallFragment.show(getFragmentManager(), "Dialogg Fragment");
                        }
                    }
                    break;
                case R.id.nav_menu_feedback:
                    Util.trackProductEvent(HomeActivity.this, "Side Navigation Menu", "Click on Feedback", "Side menu Feedback button");
                    APIUtils.redirectToDeepLink(HomeActivity.this, "FDBCK", false, null);

                    break;
                case R.id.nav_menu_referapp:
                    String value8 = lSharedPreferences.getString("loggedIn", null);
                    if (value8 == null) {
                        DFragment dFragment = DFragment.newInstance(HomeActivity.this);
                        dFragment.show(getFragmentManager(), "Dialog Fragment");
                    } else {
                        Util.trackProductEvent(HomeActivity.this, "Side Navigation Menu", "Click on Refer this APP", "Side menu Refer this APP button");
                        referThisApp();
                    }
                    break;
                case R.id.nav_menu_insurance:
                    String value7 = lSharedPreferences.getString("loggedIn", null);
                    if (value7 == null) {
                        DFragment dFragment = DFragment.newInstance(HomeActivity.this);
                        dFragment.show(getFragmentManager(), "Dialog Fragment");
                    } else {
                        Util.trackProductEvent(HomeActivity.this, "Side Navigation Menu", "Click on Insurance", "Side menu Insurance button");
                        APIUtils.redirectToDeepLink(HomeActivity.this, "INSURANCE", false, null);
                }
                    break;
                case R.id.nav_menu_rate:
                    Util.trackProductEvent(HomeActivity.this, "Side Navigation Menu", "Click on Rate This APP", "Side menu Rate This APP button");

                    // The market scheme targets an installed store app; if none handles it,
                    // ActivityNotFoundException triggers the web fallback with the same package
                    // id.
                    final String SCHEME = "market";
                    String uriString = SCHEME + "://details?id=" + getPackageName();

                    Uri uri = Uri.parse(uriString);

                    Intent in = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store screen out of the history stack, and NEW_DOCUMENT
                    // together with MULTIPLE_TASK starts it in a separate task.
                    in.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(in);
                    } catch (android.content.ActivityNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(intent);
                    }
                    break;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Lets a logged-out user choose one of six circles, then hands that circle's number to
     * ClickTOCallFragment. The context and contact are static, so all instances share them and the
     * most recent newInstance call wins; a dialog rebuilt later reads whatever value is stored at
     * that time.
     */
    public static class ClickTOCallPreLoginFragment extends DialogFragment {
        static Context mContext;
        static String serviceContact;

        public static ClickTOCallPreLoginFragment newInstance(Context context, String message) {
            // Only the application context is kept. The message is a default contact that
            // onItemClick replaces once a circle is chosen.
            mContext = context.getApplicationContext();
            serviceContact = message;
            ClickTOCallPreLoginFragment f = new ClickTOCallPreLoginFragment();

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialogView = inflater.inflate(R.layout.dialog_clicktocall_choose_circle, null);
            ((TextView) dialogView.findViewById(R.id.circle_id_title)).setText(Application.getString("select_circle", R.string.select_circle));
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(dialogView);

            ListView listView = (ListView) dialogView.findViewById(R.id.circle_list_id);
            List<String> circleListValues = new ArrayList<String>();
            // The order of this list defines the positions tested in onItemClick, so adding or
            // reordering entries needs a matching change there.
            circleListValues.add(Application.getString("state_ap", R.string.state_ap));
            circleListValues.add(Application.getString("state_bihar", R.string.state_bihar));
            circleListValues.add(Application.getString("state_gj", R.string.state_gj));
            circleListValues.add(Application.getString("state_mh", R.string.state_mh));
            circleListValues.add(Application.getString("state_upw", R.string.state_upw));
            circleListValues.add(Application.getString("state_upe", R.string.state_upe));
            ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, circleListValues);
            listView.setAdapter(arrayAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Each position from 0 to 5 sets its own number. The checks are
                        // independent, so their order, with 5 tested before 4, has no effect; a
                        // position outside that range keeps the previous value.
                        if (position == 0)
                            serviceContact = "+910000000001";
                        if (position == 1)
                            serviceContact = "+910000000002";
                        if (position == 2)
                            serviceContact = "+910000000003";
                        if (position == 3)
                            serviceContact = "+910000000004";
                        if (position == 5)
                            serviceContact = "+910000000006";
                        if (position == 4)
                            serviceContact = "+910000000005";
                        // The list dialog is dismissed before the call dialog is shown, so only
                        // one of them is on screen.
                        dialog.dismiss();


                        // This fragment's own activity is passed on.
                        ClickTOCallFragment clickTOCallFragment = ClickTOCallFragment.newInstance(getActivity(), serviceContact);
                        clickTOCallFragment.show(getFragmentManager(), "Dialogg Fragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialogView.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            return dialog;
        }
    }

    /**
     * Confirms a number before dialing: the title shows serviceContact and Call opens the dialer
     * with it. As in the pre-login fragment, the context and number are static fields shared by
     * all instances.
     */
    public static class ClickTOCallFragment extends DialogFragment {
        static Context mContext;
        static String serviceContact;

        public static ClickTOCallFragment newInstance(Context context, String message) {
            mContext = context.getApplicationContext();
            serviceContact = message;
            ClickTOCallFragment f = new ClickTOCallFragment();

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
            try {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogView = inflater.inflate(R.layout.dialog_clicktocall, null);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Touches outside do not dismiss this dialog; the user must choose Cancel or Call.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(dialogView);

                ((TextView) dialogView.findViewById(R.id.title_dialog_id)).setText(serviceContact);
                TextView msg = (TextView) dialogView.findViewById(R.id.cancel_id);
                msg.setText(Application.getString("cancel", R.string.cancel));

                msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                TextView mesg = (TextView) dialogView.findViewById(R.id.call_id);
                mesg.setText(Application.getString("call", R.string.call));

                mesg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // A null or blank number falls back to "121" at dial time, while the title
                        // above still shows the original value. ACTION_DIAL only fills in the
                        // dialer, so no call permission is needed.
                        if (serviceContact == null || serviceContact.trim().isEmpty())
                            serviceContact = "121";
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + serviceContact));
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dialog;
        }
    }

    /**
     * Login-required alert shown for drawer entries that need a signed-in user. OK only dismisses
     * it, and touches outside are ignored.
     */
    public static class DFragment extends DialogFragment {
        static Context mContext;

        public static DFragment newInstance(Context context) {
            mContext = context.getApplicationContext();
            DFragment f = new DFragment();

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
            try {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogView = inflater.inflate(R.layout.dialog_nav_access_alert, null);
                ((TextView) dialogView.findViewById(R.id.title_dialog_id)).setText(Application.getString("login", R.string.login));
                ((TextView) dialogView.findViewById(R.id.call_id)).setText(Application.getString("login_alert", R.string.login_alert));
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(dialogView);
                dialog.setCanceledOnTouchOutside(false);
                TextView msg = (TextView) dialogView.findViewById(R.id.alert_ok_button);
                msg.setText(Application.getString("ok", R.string.ok));
                msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
            return dialog;
        }
    }

    /**
     * Asks the server to validate the stored session. Both "true" and "noInternet" lead to
     * showLoggedInDashboard, so an offline start still tries the cached data; any other status
     * clears the session keys and puts the login fragment in the container.
     */
    private void validateSession(Map<String, String> params) {
        new JsonTaskBase() {

            @Override
            protected void onPreExecute() {
                APIUtils.showDialog(HomeActivity.this, Application.getString("plz_wait", R.string.plz_wait), "", false);
            }

            @Override
            protected void onTaskComplete(JSONObject pJsonObject) {
                try {
                    String status = pJsonObject.optString("status");
                    if ("true".equalsIgnoreCase(status)) {
                        DebugLog.log("internet present - true" + pJsonObject.toString());
                        showLoggedInDashboard();
                    } else if ("noInternet".equalsIgnoreCase(status)) {
                        DebugLog.log("noInternetCase" + pJsonObject.toString());
                        showLoggedInDashboard();
                    } else {
                        DebugLog.log("internet present - false" + pJsonObject.toString());

                        // These seven keys match the ones removed in showLoggedInDashboard's
                        // logged-out branch. commit() writes them synchronously before the login
                        // fragment is shown.
                        SharedPreferences.Editor lEditor = lSharedPreferences.edit();
                        lEditor.remove("loggedIn");
                        lEditor.remove("msidn");
                        lEditor.remove("session_token");
                        lEditor.remove("customer_id");
                        lEditor.remove("circle_id");
                        lEditor.remove("selected_mobile_no");
                        lEditor.remove("copypromocode");
                        lEditor.commit();

                        try {
                            LoginFragmentV34 loginFragment = new LoginFragmentV34();
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.container_body, loginFragment, "loginFragment");
                            // The reply arrives asynchronously and may come after the activity has
                            // saved its state, when commit() would throw IllegalStateException;
                            // commitAllowingStateLoss accepts that this change may be lost on
                            // restore.
                            fragmentTransaction.commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute("https://www.operator.example/apiv7/registration/validatesession", 2, params);
    }

    /**
     * <p>This method is response when user is logged in</p>
     * Here show dashboard if previously response is present otherwise sync from server and show dashboard
     */
    private void showLoggedInDashboard() {
        // Three outcomes are possible. A cached home response is shown at once in HomeFragment and
        // then refreshed; with no cache but a stored loggedIn value, only the refresh starts; with
        // neither, the session is cleared and the login fragment is shown.
        DBService lDbService = DBService.getInstance(HomeActivity.this);
        APIResponse loginResp = lDbService.getHomePageResponse(null);
        if (loginResp != null) {
            HomeFragment lHomeFragment = HomeFragment.newInstance(loginResp.getRespone());
            try {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container_body, lHomeFragment, "homeFragment");
                fragmentTransaction.commitAllowingStateLoss();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            notifView.setVisibility(View.VISIBLE);
            // The params gain the circle id only when a nonblank one is stored, and always the
            // number cached in msidn. The last argument to getHomeDetails is 0 here and 2 in the
            // no-cache branch.
            Map<String, String> lParms = APIUtils.getCommonParam(lSharedPreferences);
            String circleId = lSharedPreferences.getString("circle_id", "");
            if (circleId != null && circleId.trim().length() > 0) {
                lParms.put("circle_id", circleId);
            }
            lParms.put("selected_mobile_no", msidn);
            APIUtils.getHomeDetails(HomeActivity.this, lDbService, msidn, lParms, 0);
            String timeStamp = null;

            //Get Product Plans based on circle
            lParms.put("list_type", "all");
            // The plan request reuses the same map with list_type "all" added. A stored plan
            // timestamp is sent only when it is nonblank, so a first sync carries none.
            timeStamp = lDbService.getProductPlanTimestamp();
            if (timeStamp != null && timeStamp.trim().length() > 0)
                lParms.put("timestamp", timeStamp);
            APIUtils.getProductPlans(null, lDbService, circleId, msidn, lParms);

        } else {
            // Without a cached response, no dashboard fragment is added here; this branch only
            // makes the notification view visible and starts the same two requests.
            String loggedIn = lSharedPreferences.getString("loggedIn", null);
            if (loggedIn != null) {
                Log.d("jsonObject", loggedIn);
                notifView.setVisibility(View.VISIBLE);
                Map<String, String> lParms = APIUtils.getCommonParam(lSharedPreferences);
                String circleId = lSharedPreferences.getString("circle_id", "");
                if (circleId != null && circleId.trim().length() > 0) {
                    lParms.put("circle_id", circleId);
                }
                lParms.put("selected_mobile_no", msidn);
                APIUtils.getHomeDetails(HomeActivity.this, lDbService, msidn, lParms, 2);

                //Get Product Plans based on circle
                lParms.put("list_type", "all");
                String timeStamp = lDbService.getProductPlanTimestamp();
                if (timeStamp != null && timeStamp.trim().length() > 0)
                    lParms.put("timestamp", timeStamp);
                APIUtils.getProductPlans(null, lDbService, circleId, msidn, lParms);
            } else {
                // A missing login flag also clears the other session keys, so no stored number or
                // token remains once the flag is gone.
                SharedPreferences.Editor lEditor = lSharedPreferences.edit();
                lEditor.remove("loggedIn");
                lEditor.remove("msidn");
                lEditor.remove("session_token");
                lEditor.remove("customer_id");
                lEditor.remove("circle_id");
                lEditor.remove("selected_mobile_no");
                lEditor.remove("copypromocode");
                lEditor.commit();

                notifView.setVisibility(View.INVISIBLE);
                if (noView != null) {
                    noView.setVisibility(View.GONE);
                }
                try {
                    LoginFragmentV34 loginFragment = new LoginFragmentV34();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container_body, loginFragment, "loginFragment");
                    fragmentTransaction.commitAllowingStateLoss();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls the refer-code endpoint and, on success, shares a store link. Its referrer is built
     * from the local "udid" preference, not from any value in the reply.
     */
    private void referThisApp() {
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        final String refer_code = sharedPreferences.getString("udid", "");
        Map<String, String> params = APIUtils.getCommonParam(sharedPreferences);
        params.put("platform", "mobile");


        new JsonTaskBase() {
            // Progress dialog created in onPreExecute and dismissed first thing in onTaskComplete.
            // Both steps are guarded, so a window error does not stop the reply from being
            // handled.
            ProgressDialog mDialog = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try{
                    mDialog = ProgressDialog.show(HomeActivity.this, Application.getString("plz_wait", R.string.plz_wait), Application.getString("processing_req", R.string.processing_req), true);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            protected void onTaskComplete(JSONObject pJsonObject) {
                try{
                    if (mDialog != null) mDialog.dismiss();
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                String status = pJsonObject.optString("status");
                String statusMessage = pJsonObject.optString("message");
                Log.i("HomeFragment", " getrefercode request params: " + pJsonObject.toString());
                if ("true".equalsIgnoreCase(status)) {
                    // Example: udid "abc" gives "rmasrc=abc", which URL-encodes to "rmasrc%3Dabc",
                    // so the link ends with "&referrer=rmasrc%3Dabc". Every Java platform must
                    // support UTF-8, so the fallback encode is reached only if that charset were
                    // missing.
                    String code = "rmasrc=" + refer_code;
                    try {
                        code = URLEncoder.encode(code, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        code = URLEncoder.encode(code);
                    }

                    String message = "Example Mobile App- Quick Recharge, Exclusive Offers, My\n" +
                            "Account & much more.\n" +
                            "\n" +
                            "Download Example Mobile APP\r\n$LINK$";
                    String link = "https://play.google.com/store/apps/details?id=$PACKAGE_NAME$&referrer=$REFER_STRING$";

                    // The link uses a fixed package id, and the message's $LINK$ placeholder is
                    // replaced with this link when the share intent is built.
                    link = link.replace("$PACKAGE_NAME$", "com.talrimex.india").replace("$REFER_STRING$", code);

                    Intent intent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, message.replace("$LINK$", link));
                    // The chooser lets the user pick any app that accepts plain text.
                    Intent chooser = Intent.createChooser(intent, "Refer this App");
                    startActivity(chooser);
                } else if ("false".equalsIgnoreCase(status) && "session_expired".equalsIgnoreCase(statusMessage.trim())) {
                    final Dialog alertdialog = new Dialog(HomeActivity.this, R.style.CustomDialogTheme);
                    LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
                    View dialogView = inflater.inflate(R.layout.dialog_vas_deactivate, null);

                    alertdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    alertdialog.setContentView(dialogView);
                    alertdialog.setCanceledOnTouchOutside(false);

                    TextView titleTxt = (TextView) alertdialog.findViewById(R.id.title_dialog_id);
                    TextView messageTxt = (TextView) alertdialog.findViewById(R.id.otp_message_id);
                    titleTxt.setText(Application.getString("session_expired_title", R.string.session_expired_title));
                    messageTxt.setText(Application.getString("session_expired", R.string.session_expired));

                    TextView okBtn = (TextView) dialogView.findViewById(R.id.alert_ok_button);
                    okBtn.setText(Application.getString("ok", R.string.ok));
                    // OK removes only the loggedIn key, restarts this activity with CLEAR_TOP and
                    // finishes the current instance; the other session keys stay stored.
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            //Navigate to login
                            alertdialog.dismiss();
                            SharedPreferences lPrefs = getSharedPreferences("user", MODE_PRIVATE);
                            SharedPreferences.Editor e = lPrefs.edit();
                            e.remove("loggedIn");
                            e.apply();
                            Intent myIntent = new Intent(HomeActivity.this, HomeActivity.class);//for now login is populated via homepage
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            HomeActivity.this.startActivity(myIntent);
                            finish();
                        }
                    });

                    alertdialog.show();
                } else {
                    // Any other reply shows the server's message, or the built-in English text
                    // when the reply has no message key.
                    Toast.makeText(HomeActivity.this, pJsonObject.optString("message", "Unable to process your request. Please try again later."), Toast.LENGTH_SHORT).show();
                }

            }
        }.execute("https://www.operator.example/apiv7/mergecustomeraccount/getrefercode", 2, params);
    }

    /**
     * Returns true when the SIM operator name contains either of two lowercase substrings, or, if
     * that name is null or blank, when the network operator name does; the match is
     * case-sensitive. Example: a nonblank SIM name without the substrings returns false without
     * looking at the network name, while a blank SIM name with a matching network name returns
     * true. Any exception leaves the result false.
     */
    private boolean isTelenor(String carrierName, String networkOperator) {
        boolean isTelenor = false;
        try {
            if (carrierName != null && !carrierName.trim().isEmpty())
                isTelenor = (carrierName.contains("telenor") || carrierName.contains("uninor"));
            else if (networkOperator != null && !networkOperator.trim().isEmpty()) {
                isTelenor = (networkOperator.contains("telenor") || networkOperator.contains("uninor"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTelenor;
    }

    /**
     * Opens the URL in a Custom Tab with the primary color on both the main and the secondary
     * toolbar; launchUrl starts it from this activity.
     */
    private void redirectUsingCustomTab(String URL) {
        Uri uri = Uri.parse(URL);
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        /**
         * To apply Toolbar color
         */
        intentBuilder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        /**
         * To apply Secondary Toolbar color
         */
        intentBuilder.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        CustomTabsIntent customTabsIntent = intentBuilder.build();
        customTabsIntent.launchUrl(this, uri);
    }
}
