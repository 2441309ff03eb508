/*
 * Shows a web page and a form for requesting a 4G SIM, with state, city and area pickers filled
 * from network calls in a chain. onCreate loads the page, whose path ends with the MD5 hex of a
 * salt string, starts the state-list request and then wires the form. Picking a state fetches
 * cities into a static list, picking a city fetches areas, and picking an area sets
 * selectedAreaId, which isValidSubmit requires before submitRequest posts the form. The three
 * static lists are shared by every instance of the activity and are emptied in onBackPressed. The
 * plans button opens a number-verification dialog and, on success, the plans screen for that
 * number.
 */
package com.talrimex.india.screens.four4g;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.verify.NumberVerifyListener;
import com.talrimex.india.adapter.AreaListAdapter;
import com.talrimex.india.adapter.CityListAdapter;
import com.talrimex.india.adapter.StateListAdapter;
import com.talrimex.india.model.Area;
import com.talrimex.india.model.City;
import com.talrimex.india.model.State;
import com.talrimex.india.screens.OtherNavigation.VerifyNumberFragment;
import com.talrimex.india.screens.StoreLocator.StoreLocatorActivity;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.JsonTaskBase;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeTo4GActivity extends AppCompatActivity implements
        OnClickListener {

    /**
     * Static, so these lists outlive any one activity instance. Network callbacks fill them and
     * adapters read them when a picker dialog opens. onBackPressed empties them.
     */
    private static ArrayList<State> arrStateList = new ArrayList<State>();
    private static ArrayList<City> arrCityList = new ArrayList<City>();
    private static ArrayList<Area> arrAreaList = new ArrayList<Area>();
    StateListAdapter stateArrayAdapter;
    CityListAdapter cityArrayAdapter;
    AreaListAdapter areaArrayAdapter;
    EditText etName = null, etMobileNumber = null, etEmail = null, etAddress = null, etPincode = null;
    TextView stateView, cityView, areaView;
    /**
     * The selected ids are what submitRequest sends. The final_ ids are written only when an area
     * is picked and are not read anywhere else in this class.
     */
    String selectedCityId, selectedStateId, selectedAreaId, final_areaId, final_stateId, final_cityId;
    /**
     * One Toast is reused so that a new message replaces the one on screen instead of queueing
     * behind it.
     */
    Toast toast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_to4g);
        APIUtils.registerActivityEvent(this, "Upgrade to 4G");

        // Set Background color in page
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        // Created once with empty text; showToast sets the text before each show.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        Toolbar toolbar = APIUtils.setPageTitle(this, Application.getString("upgrade_to_4g", R.string.upgrade_to_4g));
        setSupportActionBar(toolbar);
        // The toolbar's first child is used as the back control, so tapping it goes through
        // onBackPressed and clears the static lists as well.
        toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        final WebView wv_upgraded_to_4g = (WebView) findViewById(R.id.wv_4gupgrade);
        wv_upgraded_to_4g.setWebViewClient(new MyWebViewClient());
        WebSettings ws = wv_upgraded_to_4g.getSettings();
        ws.setJavaScriptEnabled(true);
        // The last path segment is the 32-character lowercase hex MD5 of the salt string. If
        // getMD5 returns null, string concatenation appends the text "null".
        wv_upgraded_to_4g.loadUrl("https://www.operator.example/4G/"+getMD5(getString(R.string.md_4g_salt)));

        // The state request's callback enables stateView, which initUI assigns. The callback
        // therefore relies on the response arriving after initUI has run.
        getStates();

        initUI();

    }

    /**
     * Keeps navigation inside the embedded view and hides the page's progress bar after each page
     * load finishes, including loads started from links.
     */
    public class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keep every link inside this WebView
            view.loadUrl(url);
            // Returning true tells the WebView that this client has handled the URL itself, so no
            // outside app is asked to open it.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Looked up on the activity each time a page finishes. Hiding an already hidden bar
            // again has no effect.
            ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar1);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three buttons registered in initUI route here; any other id falls through the
        // switch and does nothing.
        switch (v.getId()) {
            case R.id.btn_store_locator:
                startActivity(new Intent(this, StoreLocatorActivity.class));
                break;
            case R.id.btn_send_me_sim:
                submitRequest();
                break;
            case R.id.btn_browse_4g_plans:
                showEnterNumberDialog();
                break;
        }
    }

    /**
     * This method is used to submit request for 4G sim
     */
    private void submitRequest() {
        // Nothing is sent unless every check passes; isValidSubmit has already shown the toast for
        // the first failed field.
        if (isValidSubmit()) {
            SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);

            // Starts from the common parameters stored in the "user" preferences, then adds the
            // form fields. Unlike the list requests, this map keeps the identity keys.
            HashMap<String, String> request = APIUtils.getCommonParam(sharedPreferences);

            request.put("name", etName.getText().toString().trim());
            request.put("msisdn", etMobileNumber.getText().toString().trim());
            request.put("email_id", etEmail.getText().toString().trim());
            request.put("state", selectedStateId);
            request.put("city", selectedCityId);
            // The key is area_name, but the value is the picked area's id, not the label shown on
            // screen.
            request.put("area_name", selectedAreaId);
            request.put("street_address", etAddress.getText().toString().trim());
            request.put("pincode", etPincode.getText().toString().trim());

            APIUtils.showDialog(UpgradeTo4GActivity.this, Application.getString("plz_wait", R.string.plz_wait),
                    Application.getString("loading", R.string.loading), false);

            // The callback always dismisses the progress dialog. It shows the "Message" field
            // (capital M) for a status of true or false, and shows nothing for any other status.
            // The form is left filled in either way.
            new JsonTaskBase() {
                @Override
                protected void onTaskComplete(JSONObject jsonObject) {
                    APIUtils.dismissDialog();

                    String status = jsonObject.optString("status");

                    if ("true".equalsIgnoreCase(status)) {
                        showToast(jsonObject.optString("Message"));
                    } else if ("false".equalsIgnoreCase(status)) {
                        showToast(jsonObject.optString("Message"));
                    }
                }
            }.execute("https://www.operator.example/apiv7/registration/sendmefourgsim", 2, request);

        }
    }

    /**
     * This method is used to validate filed before submit request for 4G sim
     *
     * @return true if all fields are valid
     */
    private boolean isValidSubmit() {
        // Checks run in order and stop at the first failure, which shows its own toast. For
        // example, a name "A" with mobile "98765" fails the length check (5 < 10), shows
        // enter_valid_mob_number and returns false.
        boolean isVaild = false;

        if (TextUtils.isEmpty(etName.getText())) {
            showToast(Application.getString("enter_name", R.string.enter_name));
        } else if (TextUtils.isEmpty(etMobileNumber.getText())) {
            showToast(Application.getString("enter_mob_number", R.string.enter_mob_number));
        } else if (etMobileNumber.getText().length() < 10) {
            showToast(Application.getString("enter_valid_mob_number", R.string.enter_valid_mob_number));
        } else if (TextUtils.isEmpty(etEmail.getText())) {
            showToast(Application.getString("enter_email", R.string.enter_email));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText()).matches()) {
            showToast(Application.getString("enter_valid_email", R.string.enter_valid_email));
        } else if (Application.getString("lbl_sel_state", R.string.lbl_sel_state).equalsIgnoreCase(stateView.getText().toString())) {
            showToast(Application.getString("select_state", R.string.select_state));
        } else if (Application.getString("lbl_sel_city", R.string.lbl_sel_city).equalsIgnoreCase(cityView.getText().toString())) {
            showToast(Application.getString("select_city", R.string.select_city));
        } else if (selectedAreaId == null || Application.getString("lbl_sel_area", R.string.lbl_sel_area).equalsIgnoreCase(areaView.getText().toString())) {
            showToast(Application.getString("select_area", R.string.select_area));
        } else if (TextUtils.isEmpty(etAddress.getText())) {
            showToast(Application.getString("enter_address", R.string.enter_address));
        } else if (TextUtils.isEmpty(etPincode.getText())) {
            showToast(Application.getString("enter_pincode", R.string.enter_pincode));
        } else if (etPincode.getText().length() < 6) {
            showToast(Application.getString("enter_valid_pincode", R.string.enter_valid_pincode));
        } else {
            isVaild = true;
        }

        return isVaild;
    }

    /**
     * Show toast
     *
     * @param msg
     */
    private void showToast(String msg) {
        toast.setText(msg);
        toast.show();
    }

    /**
     * Writes the UI text through Application.getString with a key and a resource fallback. The
     * three picker placeholders written here are the exact strings isValidSubmit compares against,
     * so this must run before the user picks anything.
     */
    private void setSelectedLanguage() {
        ((TextView) findViewById(R.id.tv_title)).setText(Application.getString("get_free_4g_sim", R.string.get_free_4g_sim));
        ((TextView) findViewById(R.id.tv_account_shipping)).setText(Application.getString("account_shipping_info", R.string.account_shipping_info));
        ((TextView) findViewById(R.id.tv_customer_details)).setText(Application.getString("customer_details", R.string.customer_details));

        etName.setHint(Application.getString("name", R.string.name));
        etMobileNumber.setHint(Application.getString("mobile_num", R.string.mobile_num));
        etEmail.setHint(Application.getString("email_id", R.string.email_id));
        etAddress.setHint(Application.getString("street_address", R.string.street_address));
        etPincode.setHint(Application.getString("pincod", R.string.pincod));

        stateView.setText(Application.getString("lbl_sel_state", R.string.lbl_sel_state));
        cityView.setText(Application.getString("lbl_sel_city", R.string.lbl_sel_city));
        areaView.setText(Application.getString("lbl_sel_area", R.string.lbl_sel_area));

        ((Button) findViewById(R.id.btn_store_locator)).setText(Application.getString("title_activity_store_locator",
                R.string.title_activity_store_locator));
        ((Button) findViewById(R.id.btn_browse_4g_plans)).setText(Application.getString("browse_4g_plans", R.string.browse_4g_plans));
        ((Button) findViewById(R.id.btn_send_me_sim)).setText(Application.getString("send_me4g_sim", R.string.send_me4g_sim));
    }

    private void initUI() {

        // Any exception in setup is printed and swallowed, so a failure part way leaves later
        // views or listeners unset.
        try {

            etName = (EditText) findViewById(R.id.tv_name);
            etMobileNumber = (EditText) findViewById(R.id.tv_mobile_number);
            // Fills the mobile field from the "msidn" entry of the common parameters when that key
            // is present.
            if ((APIUtils.getCommonParam(getSharedPreferences("user", MODE_PRIVATE)) != null) && (APIUtils.getCommonParam(getSharedPreferences("user", MODE_PRIVATE)).containsKey("msidn"))) {
            etMobileNumber.setText(APIUtils.getCommonParam(getSharedPreferences("user", MODE_PRIVATE)).get("msidn"));}
            etEmail = (EditText) findViewById(R.id.tv_email);
            etAddress = (EditText) findViewById(R.id.tv_address);
            etPincode = (EditText) findViewById(R.id.tv_pincode);

            ((Button) findViewById(R.id.btn_store_locator)).setOnClickListener(this);
            ((Button) findViewById(R.id.btn_browse_4g_plans)).setOnClickListener(this);
            ((Button) findViewById(R.id.btn_send_me_sim)).setOnClickListener(this);

            stateView = (TextView) findViewById(R.id.spn_state);
            cityView = (TextView) findViewById(R.id.spn_city);
            areaView = (TextView) findViewById(R.id.spn_area);

            // Must come after all the view fields are assigned, because it sets hints and text on
            // them.
            setSelectedLanguage();

            final SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);

            // Each tap builds a new dialog and adapter over the current static state list. The
            // current selectedStateId is passed in, so the adapter can mark the existing choice.
            stateView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    final Dialog dialogState = new Dialog(UpgradeTo4GActivity.this, R.style.CustomDialogTheme);
                    View view = LayoutInflater.from(UpgradeTo4GActivity.this).inflate(R.layout.dialog_select_state, null);
                    ((TextView) view.findViewById(R.id.state_id_title)).setText(Application.getString("lbl_sel_state",
                            R.string.lbl_sel_state));

                    ListView stateList = (ListView) view.findViewById(R.id.state_list_id);

                    stateArrayAdapter = new StateListAdapter(getApplicationContext(), arrStateList, selectedStateId);
                    stateArrayAdapter.notifyDataSetChanged();
                    stateList.setAdapter(stateArrayAdapter);

                    dialogState.setContentView(view);

                    stateList.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v2, int position, long id) {

                            APIUtils.showDialog(UpgradeTo4GActivity.this,
                                    Application.getString("plz_wait", R.string.plz_wait), Application.getString(
                                            "geting_city_list", R.string.geting_city_list), false);

                            // The chosen State is taken from the adapter at the tapped position.
                            State tempStateObj = stateArrayAdapter.getItem(position);

                            final String state_id = tempStateObj.getStateId();
                            // Stored before the city request is sent. The label updates and the
                            // dialog closes right away, while the city list arrives later.
                            selectedStateId = state_id;

                            String state_name = tempStateObj.getStateName();

                            stateView.setText(state_name);

                            dialogState.dismiss();

                            // The list request starts from the common parameters, adds state_id,
                            // and drops msidn, customer_id and session_token, so none of those
                            // keys are sent.
                            Map<String, String> stateRequest = APIUtils.getCommonParam(sharedPreferences);
                            stateRequest.put("state_id", state_id);

                            stateRequest.remove("msidn");
                            stateRequest.remove("customer_id");
                            stateRequest.remove("session_token");

                            new JsonTaskBase() {
                                @Override
                                protected void onPreExecute() {

                                }

                                @Override
                                protected void onTaskComplete(JSONObject jsonObject) {
                                    APIUtils.dismissDialog();

                                    String status = jsonObject.optString("status");

                                    // On success the city list is replaced. An entry that is not a
                                    // JSON object is skipped with a printed stack trace, and the
                                    // rest are still added.
                                    if ("true".equalsIgnoreCase(status)) {

                                        arrCityList.clear();

                                        JSONArray city_list = APIUtils.resultList(jsonObject, "city_list");

                                        for (int i = 0; i < city_list.length(); i++) {

                                            City tempCity = new City();

                                            JSONObject tempCityObj;

                                            try {
                                                tempCityObj = city_list.getJSONObject(i);

                                                String city_id = tempCityObj.optString("city_id");
                                                String city_name = tempCityObj.optString("city_name");

                                                tempCity.setCityId(city_id);
                                                tempCity.setCityName(city_name);
                                                // Each City keeps the state id it was fetched for,
                                                // and the city picker later sends it with the area
                                                // request.
                                                tempCity.setStateId(state_id);

                                                arrCityList.add(tempCity);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // Resets the city and area labels to their placeholders,
                                        // so validation then needs a new city and a new area. The
                                        // area picker stays disabled until a city is chosen.
                                        cityView.setEnabled(true);
                                        cityView.setText(Application.getString("lbl_sel_city", R.string.lbl_sel_city));
                                        areaView.setText(Application.getString("lbl_sel_area", R.string.lbl_sel_area));
                                        areaView.setEnabled(false);
                                        stateView.setEnabled(true);

                                    } else {
                                        // On failure the lowercase "message" field is shown and
                                        // onBackPressed closes the screen and clears the lists.
                                        final String message = jsonObject.optString("message");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(UpgradeTo4GActivity.this, message, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        onBackPressed();
                                    }

                                }
                            }.execute("https://www.operator.example/apiv7/otherservices/getcitylistwithoutlogin", 2, stateRequest);

                        }
                    });

                    view.findViewById(R.id.id_close).setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            dialogState.dismiss();
                        }
                    });

                    // A colour value of 0 is fully transparent, so only the inflated layout's own
                    // background shows around the dialog.
                    dialogState.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialogState.show();
                }
            });

            cityView.setOnClickListener(new OnClickListener() {
                public void onClick(View clickedView) {

                    final Dialog cityDialog = new Dialog(UpgradeTo4GActivity.this, R.style.CustomDialogTheme);
                    View tempView = LayoutInflater.from(UpgradeTo4GActivity.this).inflate(R.layout.dialog_select_city, null);
                    ((TextView) tempView.findViewById(R.id.dialog_title)).setText(Application.getString("lbl_sel_city",
                            R.string.lbl_sel_city));
                    ListView cityList = (ListView) tempView.findViewById(R.id.city_list_id);

                    // Built over the static city list, which is whatever the latest state response
                    // filled, or empty if none has arrived.
                    cityArrayAdapter = new CityListAdapter(getApplicationContext(), arrCityList, selectedCityId);

                    cityList.setAdapter(cityArrayAdapter);
                    cityList.setTextFilterEnabled(true);

                    // An empty filter shows the full list when the dialog opens; the search field
                    // below narrows it as the user types.
                    cityArrayAdapter.getFilter().filter("");

                    cityDialog.setContentView(tempView);

                    cityList.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v2, int position, long id) {
                            APIUtils.showDialog(UpgradeTo4GActivity.this,
                                    Application.getString("plz_wait", R.string.plz_wait), Application.getString("geting_area_list", R.string.geting_area_list), false);

                            City tempCityObj = cityArrayAdapter.getItem(position);

                            // The state id comes from the City object rather than selectedStateId,
                            // so the area request matches the state the city list was fetched for.
                            final String state_id = tempCityObj.getStateId();
                            final String city_id = tempCityObj.getCityId();

                            selectedCityId = city_id;

                            final String city_name = tempCityObj.getCityName();

                            cityView.setText(city_name);
                            // Clears the area label and id and disables the area picker until the
                            // new area list arrives. Until then, validation fails on the null id.
                            areaView.setText("");
                            areaView.setEnabled(false);
                            selectedAreaId = null;
                            cityDialog.dismiss();

                            // Same identity-key removal as the city request, plus both state_id
                            // and city_id.
                            HashMap<String, String> areaRequest = APIUtils.getCommonParam(sharedPreferences);
                            areaRequest.put("state_id", state_id);
                            areaRequest.put("city_id", city_id);

                            areaRequest.remove("msidn");
                            areaRequest.remove("customer_id");
                            areaRequest.remove("session_token");

                            new JsonTaskBase() {
                                @Override
                                protected void onPreExecute() {

                                }

                                @Override
                                protected void onTaskComplete(JSONObject jsonObject) {
                                    APIUtils.dismissDialog();
                                    // Logs the whole area response under the tag "StoreLocator".
                                    Log.i("StoreLocator", "Area List: " + jsonObject.toString());
                                    String status = jsonObject.optString("status");
                                    // Read before the branch so the failure Runnable can capture
                                    // it as a final local.
                                    final String message = jsonObject.optString("message");

                                    if ("true".equalsIgnoreCase(status)) {

                                        // On success the area list is replaced and the area picker
                                        // is enabled with its placeholder label.
                                        arrAreaList.clear();

                                        JSONArray area_listJSONArr = APIUtils.resultList(jsonObject, "area_list");

                                        for (int i = 0; i < area_listJSONArr.length(); i++) {

                                            Area areaObj = new Area();
                                            JSONObject tempAreaObj;
                                            try {
                                                tempAreaObj = area_listJSONArr.getJSONObject(i);

                                                String areaId = tempAreaObj.optString("area_id");
                                                String areaName = tempAreaObj.optString("area_name");

                                                // Each Area records the city and state it belongs
                                                // to, and the area click copies them into the final_
                                                // fields.
                                                areaObj.setCityId(city_id);
                                                areaObj.setStateId(state_id);
                                                areaObj.setAreaId(areaId);
                                                areaObj.setAreaName(areaName);

                                                arrAreaList.add(areaObj);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        areaView.setEnabled(true);
                                        cityView.setEnabled(true);
                                        stateView.setEnabled(true);

                                        areaView.setText(Application.getString("lbl_sel_area", R.string.lbl_sel_area));

                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(UpgradeTo4GActivity.this, message, Toast.LENGTH_LONG).show();
                                            }
                                        });

                                        String str_no_areaList_found = Application.getString("no_areaList_found",
                                                R.string.no_areaList_found);
                                        str_no_areaList_found = str_no_areaList_found.trim();

                                        // When the server message equals the local no-area text
                                        // (both trimmed, case ignored), the area label shows that
                                        // text and stays disabled. Any other failure leaves the
                                        // label "" and the picker disabled.
                                        if (message.trim().equalsIgnoreCase(str_no_areaList_found)) {
                                            areaView.setText(Application.getString("no_areaList_found", R.string.no_areaList_found));
                                            areaView.setEnabled(false);
                                        }
                                    }
                                }
                            }.execute("https://www.operator.example/apiv7/otherservices/getarealistwithoutlogin", 2, areaRequest);
                        }
                    });

                    tempView.findViewById(R.id.id_close).setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            cityDialog.dismiss();
                        }
                    });

                    EditText searchTextField = (EditText) tempView.findViewById(R.id.search_for_city);

                    searchTextField.setHint(Application.getString("search", R.string.search));
                    searchTextField.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            cityArrayAdapter.getFilter().filter(s);
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });

                    cityDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(0));
                    cityDialog.show();
                }
            });

            areaView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Dialog areaDialog = new Dialog(UpgradeTo4GActivity.this, R.style.CustomDialogTheme);
                    View dialogView = LayoutInflater.from(UpgradeTo4GActivity.this).inflate(R.layout.dialog_select_area, null);

                    ((TextView) dialogView.findViewById(R.id.dialog_title)).setText(Application.getString("lbl_sel_area", R.string.lbl_sel_area));
                    ListView areaList = (ListView) dialogView.findViewById(R.id.area_list_id);

                    // Passes the current selectedAreaId, which is null right after a city change.
                    areaArrayAdapter = new AreaListAdapter(getApplicationContext(), arrAreaList, selectedAreaId);

                    areaArrayAdapter.notifyDataSetChanged();

                    areaList.setAdapter(areaArrayAdapter);
                    areaList.setTextFilterEnabled(true);
                    // An empty filter shows every area at first; typing in the search field
                    // narrows the list.
                    areaArrayAdapter.getFilter().filter("");
                    areaDialog.setContentView(dialogView);

                    areaList.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v1, int position,
                                                long id) {

                            Area tempAreaObj = areaArrayAdapter.getItem(position);

                            final_stateId = tempAreaObj.getStateId();
                            final_cityId = tempAreaObj.getCityId();
                            final_areaId = tempAreaObj.getAreaId();

                            // Only selectedAreaId is read by submitRequest and isValidSubmit; the
                            // other three fields are set here only.
                            selectedAreaId = final_areaId;

                            String area_name = tempAreaObj.getAreaName();

                            areaView.setText(area_name);
                            areaDialog.dismiss();
                        }
                    });

                    dialogView.findViewById(R.id.id_close).setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            areaDialog.dismiss();
                        }
                    });

                    EditText searchTextField = (EditText) dialogView.findViewById(R.id.search_for_area);
                    searchTextField.setHint(Application.getString("search", R.string.search));
                    searchTextField.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            areaArrayAdapter.getFilter().filter(s);
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });

                    areaDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(0));
                    areaDialog.show();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the state list into arrStateList
     */
    public void getStates() {

        // The state list request drops msidn, customer_id and session_token from the common
        // parameters, as the city and area requests do.
        Map<String, String> stateRequest = APIUtils.getCommonParam(getSharedPreferences("user", MODE_PRIVATE));

        stateRequest.remove("msidn");
        stateRequest.remove("customer_id");
        stateRequest.remove("session_token");

        new JsonTaskBase() {
            @Override
            protected void onPreExecute() {
                // The progress dialog is shown in onPreExecute and dismissed first thing in
                // onTaskComplete.
                APIUtils.showDialog(UpgradeTo4GActivity.this, Application.getString("plz_wait", R.string.plz_wait),
                        Application.getString("loading_state_list", R.string.loading_state_list), false);
            }

            @Override
            protected void onTaskComplete(final JSONObject jsonObject) {
                APIUtils.dismissDialog();
                String status = jsonObject.optString("status");

                if ("true".equalsIgnoreCase(status)) {
                    // Cleared before the refill, so a repeat call replaces the states instead of
                    // appending duplicates.
                    arrStateList.clear();
                    JSONArray stateArrayJSON = APIUtils.resultList(jsonObject, "state_list");

                    for (int i = 0; i < stateArrayJSON.length(); i++) {

                        State tempStateObj = new State();

                        JSONObject obj;
                        try {
                            obj = stateArrayJSON.getJSONObject(i);

                            String stateId = obj.optString("state_id");
                            String stateName = obj.optString("state_name");

                            tempStateObj.setStateId(stateId);
                            tempStateObj.setStateName(stateName);

                            arrStateList.add(tempStateObj);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // Enables the state picker only once the list has been loaded.
                    stateView.setEnabled(true);

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UpgradeTo4GActivity.this,
                                    jsonObject.optString("message"),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                    // Without states the form cannot be completed, so a failure shows the message
                    // and leaves the screen.
                    onBackPressed();
                }

            }
        }.execute("https://www.operator.example/apiv7/otherservices/getstatelistwithoutlogin", 2, stateRequest);
    }

    private void showEnterNumberDialog() {

        // A one-element array lets the anonymous listener below refer to the fragment from a local
        // that stays effectively final.
        final VerifyNumberFragment[] verifyNumberFragmentDialog = {VerifyNumberFragment.newInstance(this)};
        verifyNumberFragmentDialog[0].show(getFragmentManager(), "Dialog Fragment");
        // The listener is attached after show(); it receives the verification result from the
        // fragment.
        verifyNumberFragmentDialog[0].setiVerifyMobile(new NumberVerifyListener() {
            @Override
            public void onVerifyNumberSuccess(HashMap<String, String> success) {
                // dismissAllowingStateLoss does not throw if the activity's state has already been
                // saved. The plans screen then receives the verified number and circle id, with
                // the category fixed to "4G".
                if (verifyNumberFragmentDialog[0] != null)
                    verifyNumberFragmentDialog[0].dismissAllowingStateLoss();
                Intent _intent = new Intent(UpgradeTo4GActivity.this, ProductPlansActivity.class);
                _intent.putExtra("source", "login");
                _intent.putExtra("mobno", success.get("mobileNumber"));
                _intent.putExtra("circleId", success.get("circle_id"));
                _intent.putExtra("catname_prodplan", "4G");
                startActivity(_intent);

            }

            @Override
            public void onVerifyNumberFail(HashMap<String, String> error) {
                // On failure only the "message" entry is toasted and the dialog is left as it is.
                Toast.makeText(UpgradeTo4GActivity.this, error.get("message"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the MD5 digest of the string as lowercase hex, or null if the MD5 algorithm is
     * unavailable. The string is encoded with the platform default charset.
     */
    private String getMD5(String pass) {
        String passwordToHash = pass;
        String generatedPassword = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(passwordToHash.getBytes());
            byte[] byteData = md.digest();
            int length = byteData.length;
            // MD5 gives 16 bytes, and two hex characters per byte gives 32, so the builder's
            // capacity is set to the byte count shifted left by one.
            StringBuilder sb = new StringBuilder(length << 1);
            for (int i = 0; i < length; i++) {
                // Masking before the shift keeps a negative byte's sign out of the result. For
                // byte 0xA3 (-93), 0xA3 & 0xf0 = 0xA0 and >> 4 gives 10, which forDigit writes as
                // 'a'. The low nibble 0x03 then gives '3', so the byte becomes "a3".
                sb.append(Character.forDigit((byteData[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(byteData[i] & 0x0f, 16));
            }
            generatedPassword = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return generatedPassword;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the AppsFlyer SDK.
        AppsFlyerLib.onActivityPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The resume report is made in both onStart and onResume, so a fresh start reports it
        // twice.
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling first, then empties the shared static lists so the next
        // instance starts empty until getStates refills them. The failure callbacks also come
        // through here.
        super.onBackPressed();
        arrStateList.clear();
        arrAreaList.clear();
        arrCityList.clear();
    }
}
