/*
 * Walks the user from a location prompt to a store map, either straight from GpsDialogFragment or
 * through manual state, city and area picks. On creation it may request location permission and
 * shows GpsDialogFragment. That fragment's callbacks open location settings, recreate the
 * activity, start the map, or call goToManualStoreSelection, which reveals the pickers and loads
 * the states. Each pick fetches the next level into static lists that the adapters read, and
 * resets the labels below it. The search button checks each label against its placeholder, then
 * requests stores for the ids from the last area pick and hands the raw JSON to MapsActivity.
 */
package com.talrimex.india.screens.StoreLocator;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.adapter.AreaListAdapter;
import com.talrimex.india.adapter.CityListAdapter;
import com.talrimex.india.adapter.StateListAdapter;
import com.talrimex.india.model.Area;
import com.talrimex.india.model.City;
import com.talrimex.india.model.State;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.JsonTaskBase;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a state, city and area and opens the store list for that area on a map.
 */
public class StoreLocatorActivity extends AppCompatActivity
        implements GpsDialogFragment.OnStoreSelectionListener {

    /**
     * Request code passed with the location permission request made in onCreate.
     */
    static final private int MY_PERMISSIONS_REQUEST_GPS = 1;
    private static final String TAG = "LogsStoreLocator";
    /**
     * Application context kept in a static field; the store-list callback uses it as the Context
     * of the MapsActivity intent.
     */
    static Context applContext;
    /**
     * The state, city and area lists are static, so they outlive a single activity instance. Each
     * successful fetch clears and refills its own list in place, and onBackPressed clears all
     * three. The adapters are built over these same list objects.
     */
    private static ArrayList<State> arrStateList = new ArrayList<>();
    private static ArrayList<City> arrCityList = new ArrayList<>();
    private static ArrayList<Area> arrAreaList = new ArrayList<>();
    /**
     * Rebuilt each time the area dialog opens; the item click and search box handlers in that
     * dialog use the current instance.
     */
    AreaListAdapter areaArrayAdapter;
    TextView areaView;
    Button btnSearch;
    CityListAdapter cityArrayAdapter;
    TextView cityView;
    /**
     * Ids copied from the Area picked in the area dialog. They are the ids sent with the
     * store-list request.
     */
    String final_areaId;
    String final_cityId;
    String final_stateId;
    /**
     * Id of the latest pick at each level, passed to the matching adapter whenever its dialog is
     * opened.
     */
    String selectedAreaId;
    String selectedCityId;
    String selectedStateId;
    StateListAdapter stateArrayAdapter;
    TextView stateView;
    /**
     * Container of the manual state, city and area pickers; it stays invisible until
     * goToManualStoreSelection shows it.
     */
    LinearLayout selectionL = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_locator);
        APIUtils.registerActivityEvent(StoreLocatorActivity.this,"View Stores");
        applContext = getApplicationContext();
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        Toolbar toolbar = APIUtils.setPageTitle(this, Application.getString("title_activity_store_locator", R.string.title_activity_store_locator));

        setSupportActionBar(toolbar);
        // The toolbar's first child acts as a back control and goes through onBackPressed, which
        // also clears the cached lists.
        toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        selectionL = (LinearLayout)findViewById(R.id.manual_selection);
        stateView = (TextView) findViewById(R.id.spn_state);
        stateView.setText(Application.getString("lbl_sel_state", R.string.lbl_sel_state));
        cityView = (TextView) findViewById(R.id.spn_city);
        cityView.setText(Application.getString("lbl_sel_city", R.string.lbl_sel_city));
        areaView = (TextView) findViewById(R.id.spn_area);
        areaView.setText(Application.getString("lbl_sel_area", R.string.lbl_sel_area));
        btnSearch = (Button) findViewById(R.id.str_btn_search);
        btnSearch.setText(Application.getString("go", R.string.go));
        // The pickers and the search button start invisible, so nothing can be chosen until
        // goToManualStoreSelection runs.
        selectionL.setVisibility(View.INVISIBLE);

        btnSearch.setVisibility(View.INVISIBLE);

        // The request is made only when neither coarse nor fine location is granted; holding
        // either one skips it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(StoreLocatorActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_GPS);
        }

        // The GPS dialog is shown on every creation unless a restored one is already present,
        // whatever the permission result. Its choices come back through the
        // OnStoreSelectionListener methods below.
        if (getFragmentManager().findFragmentByTag("Dialog Fragment") == null) {
            GpsDialogFragment dialog = new GpsDialogFragment();
            dialog.show(getFragmentManager(), "Dialog Fragment");
        }
        // The same "user" preferences feed APIUtils.getCommonParam for every request built in the
        // listeners below.
        final SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);

        // State picker: opens a dialog over arrStateList, which stays empty until the state fetch
        // in goToManualStoreSelection succeeds.
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(StoreLocatorActivity.this, R.style.CustomDialogTheme);
                View layoutView = LayoutInflater.from(StoreLocatorActivity.this).inflate(R.layout.dialog_select_state, null);
                TextView dialogTitleView = (TextView) layoutView.findViewById(R.id.state_id_title);
                dialogTitleView.setText(Application.getString("lbl_sel_state", R.string.lbl_sel_state));
                ListView lstStates = (ListView) layoutView.findViewById(R.id.state_list_id);
                // A fresh adapter over the shared static list is made on each open, with the last
                // picked state id passed in.
                stateArrayAdapter = new StateListAdapter(getApplicationContext(), arrStateList, selectedStateId);
                stateArrayAdapter.notifyDataSetChanged();


                lstStates.setAdapter(stateArrayAdapter);

                dialog.setContentView(layoutView);

                lstStates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The wait dialog opens before the request and is dismissed as the first
                        // step of onTaskComplete.
                        APIUtils.showDialog(StoreLocatorActivity.this, Application.getString("plz_wait", R.string.plz_wait),
                                Application.getString("geting_city_list", R.string.geting_city_list), false);

                        State state = stateArrayAdapter.getItem(position);
                        final String stateId6 = state.getStateId();
                        // The id and name are stored, and the dialog is closed before the request
                        // is sent.
                        selectedStateId = stateId6;
                        stateView.setText(state.getStateName());
                        btnSearch.setClickable(true);
                        dialog.dismiss();

                        Map<String, String> map = APIUtils.getCommonParam(sp);
                        map.put("state_id", stateId6);

                        // These three keys are stripped from the common parameters before every
                        // request in this class, so only state_id and the remaining common values
                        // are sent.
                        map.remove("msidn");
                        map.remove("customer_id");
                        map.remove("session_token");

                        new JsonTaskBase() {

                            @Override
                            protected void onPreExecute() {
                            }

                            @Override
                            protected void onTaskComplete(JSONObject res) {
                                APIUtils.dismissDialog();
                                String status = res.optString("status");
                                // On status "true" (in any case), the city list is cleared and
                                // rebuilt from city_list. Each City gets its state id from this
                                // pick, because only city_id and city_name are read from the
                                // entries.
                                if ("true".equalsIgnoreCase(status)) {
                                    arrCityList.clear();
                                    JSONArray jsonArray = APIUtils.resultList(res, "city_list");
                                    // A malformed entry throws JSONException, which is printed and
                                    // skipped; the remaining entries still load.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        try {
                                            City city = new City();
                                            JSONObject cityObj = jsonArray.getJSONObject(i);
                                            String cityId = cityObj.optString("city_id");
                                            String cityName = cityObj.optString("city_name");
                                            city.setCityId(cityId);
                                            city.setCityName(cityName);
                                            city.setStateId(stateId6);

                                            arrCityList.add(city);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The city and area labels go back to their placeholders, so
                                    // the search button rejects a search until a new city and area
                                    // are picked under this state. The area picker stays disabled
                                    // until that city's areas arrive.
                                    cityView.setEnabled(true);
                                    cityView.setText(Application.getString("lbl_sel_city", R.string.lbl_sel_city));
                                    areaView.setText(Application.getString("lbl_sel_area", R.string.lbl_sel_area));
                                    areaView.setEnabled(false);
                                    stateView.setEnabled(true);
                                } else {
                                    // Any other status toasts the server message and leaves the
                                    // screen through onBackPressed, which empties all cached
                                    // lists.
                                    final String message = res.optString("message");
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(StoreLocatorActivity.this, message, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    onBackPressed();
                                }
                            }
                        }.execute("https://www.store-api.example/apiv7/otherservices/getcitylistwithoutlogin", 2, map);
                    }
                });
                // The close icon only dismisses; the current selection is kept.
                View imageView2 = layoutView.findViewById(R.id.id_close);
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                Window window = dialog.getWindow();
                // The window background is made transparent, so only the inflated layout is drawn.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        // City picker: lists arrCityList from the last successful state fetch. A search box
        // narrows the list as the user types.
        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(StoreLocatorActivity.this, R.style.CustomDialogTheme);
                View layoutView = LayoutInflater.from(StoreLocatorActivity.this).inflate(R.layout.dialog_select_city, null);
                TextView dialogTitleView = (TextView) layoutView.findViewById(R.id.dialog_title);
                dialogTitleView.setText(Application.getString("lbl_sel_city", R.string.lbl_sel_city));
                ListView lstCities = (ListView) layoutView.findViewById(R.id.city_list_id);
                cityArrayAdapter = new CityListAdapter(getApplicationContext(), arrCityList, selectedCityId);

                lstCities.setAdapter(cityArrayAdapter);
                lstCities.setTextFilterEnabled(true);
                // Filtering with the empty string when the dialog opens runs the filter over the
                // whole list before any text is typed.
                cityArrayAdapter.getFilter().filter("");
                dialog.setContentView(layoutView);

                lstCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        APIUtils.showDialog(StoreLocatorActivity.this, Application.getString("plz_wait", R.string.plz_wait),
                                Application.getString("geting_area_list", R.string.geting_area_list), false);

                        City city = cityArrayAdapter.getItem(position);
                        // The state id comes from the City object, where the state callback stored
                        // it when the list was built.
                        final String stateId6 = city.getStateId();
                        final String cityId6 = city.getCityId();
                        selectedCityId = cityId6;
                        cityView.setText(city.getCityName());
                        // The area label is emptied and disabled while the areas load. The search
                        // button treats an empty area label as no area chosen.
                        areaView.setText("");
                        areaView.setEnabled(false);
                        dialog.dismiss();

                        // Makes the button clickable again, undoing the false set when an earlier
                        // city returned no areas.
                        btnSearch.setClickable(true);


                        Map<String, String> map = APIUtils.getCommonParam(sp);
                        map.put("state_id", stateId6);
                        map.put("city_id", cityId6);

                        map.remove("msidn");
                        map.remove("customer_id");
                        map.remove("session_token");

                        new JsonTaskBase() {

                            @Override
                            protected void onPreExecute() {
                            }

                            @Override
                            protected void onTaskComplete(JSONObject resultJsonObj) {
                                APIUtils.dismissDialog();
                                Log.i("StoreLocator", "Area List: "+resultJsonObj.toString());
                                String status = resultJsonObj.optString("status");
                                final String message = resultJsonObj.optString("message");

                                // On success the area list is rebuilt. Each Area carries both ids
                                // of this pick, and they later become final_stateId and
                                // final_cityId.
                                if ("true".equalsIgnoreCase(status)) {
                                    arrAreaList.clear();
                                    JSONArray jsonArray = APIUtils.resultList(resultJsonObj, "area_list");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        try {
                                            Area ara = new Area();
                                            JSONObject areaObj = jsonArray.getJSONObject(i);
                                            String arId = areaObj.optString("area_id");
                                            String ariName = areaObj.optString("area_name");
                                            ara.setCityId(cityId6);
                                            ara.setStateId(stateId6);
                                            ara.setAreaId(arId);
                                            ara.setAreaName(ariName);

                                            arrAreaList.add(ara);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // All three pickers are enabled again. The area label returns
                                    // to its placeholder, so a search is still refused until an
                                    // area is picked.
                                    areaView.setEnabled(true);
                                    cityView.setEnabled(true);
                                    stateView.setEnabled(true);

                                    areaView.setText(Application.getString("lbl_sel_area", R.string.lbl_sel_area));

                                } else {

                                    // The server message is always toasted. Only when it matches
                                    // the no_areaList_found text (trimmed, case ignored) is that
                                    // text shown on the area label and the search button made
                                    // unclickable. Any other failure leaves the area label empty,
                                    // which the search button also rejects.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(StoreLocatorActivity.this, message, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    if (message.trim().equalsIgnoreCase(Application.getString("no_areaList_found", R.string.no_areaList_found).trim())) {
                                        areaView.setText(Application.getString("no_areaList_found", R.string.no_areaList_found));
                                        areaView.setEnabled(false);
                                        btnSearch.setClickable(false);
                                    }
                                }
                            }
                        }.execute("https://www.store-api.example/apiv7/otherservices/getarealistwithoutlogin", 2, map);
                    }
                });

                View imageView2 = layoutView.findViewById(R.id.id_close);
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                EditText editText = (EditText) layoutView.findViewById(R.id.search_for_city);
                editText.setHint(Application.getString("search", R.string.search));
                editText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each text change re-filters the current city adapter with the full text
                        // typed so far.
                        cityArrayAdapter.getFilter().filter(s);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                Window window = dialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        // Area picker: lists arrAreaList from the last successful city fetch.
        areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(StoreLocatorActivity.this, R.style.CustomDialogTheme);
                View layoutView = LayoutInflater.from(StoreLocatorActivity.this).inflate(R.layout.dialog_select_area, null);
                TextView dialogTitleView = (TextView) layoutView.findViewById(R.id.dialog_title);
                dialogTitleView.setText(Application.getString("lbl_sel_area", R.string.lbl_sel_area));
                ListView lstArea = (ListView) layoutView.findViewById(R.id.area_list_id);
                areaArrayAdapter = new AreaListAdapter(getApplicationContext(), arrAreaList, selectedAreaId);
                areaArrayAdapter.notifyDataSetChanged();


                lstArea.setAdapter(areaArrayAdapter);
                lstArea.setTextFilterEnabled(true);
                areaArrayAdapter.getFilter().filter("");

                // Opening the area dialog makes the search button clickable, whatever a previous
                // empty area result set.
                btnSearch.setClickable(true);

                dialog.setContentView(layoutView);

                lstArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // This is the only place the final ids are set. They come from the Area
                        // object, so they match the state and city in force when this area list
                        // was loaded.
                        Area selectedArea = areaArrayAdapter.getItem(position);
                        final_stateId = selectedArea.getStateId();
                        final_cityId = selectedArea.getCityId();
                        final_areaId = selectedArea.getAreaId();
                        selectedAreaId = final_areaId;
                        String selectedAreaName = selectedArea.getAreaName();
                        areaView.setText(selectedAreaName);
                        dialog.dismiss();
                    }
                });

                View imageView2 = layoutView.findViewById(R.id.id_close);
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                EditText editText = (EditText) layoutView.findViewById(R.id.search_for_area);
                editText.setHint(Application.getString("search", R.string.search));
                editText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each text change re-filters the current area adapter with the full text
                        // typed so far.
                        areaArrayAdapter.getFilter().filter(s);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });


                Window window = dialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Appending "" turns the CharSequence into a String for the comparison. The checks
                // run in order state, city, area, and each stops at the first label still showing
                // its placeholder, with a toast.
                String str_state = stateView.getText() + "";
                if (str_state.equalsIgnoreCase(
                        Application.getString("lbl_sel_state", R.string.lbl_sel_state))) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(StoreLocatorActivity.this, Application.getString("plz_sel_state", R.string.plz_sel_state), Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    String str_city = cityView.getText() + "";
                    // Example: after a new state is picked, the city label reads lbl_sel_city
                    // again. Search then toasts plz_sel_city, even if an area was picked under the
                    // previous state.
                    if (str_city.equalsIgnoreCase(
                            Application.getString("lbl_sel_city", R.string.lbl_sel_city))) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(StoreLocatorActivity.this, Application.getString("plz_sel_city", R.string.plz_sel_city), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {

                        //for area
                        String str_area = areaView.getText() + "";
                        if (str_area.equalsIgnoreCase(Application.getString("lbl_sel_area", R.string.lbl_sel_area))) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(StoreLocatorActivity.this,
                                            Application.getString("plz_sle_area", R.string.plz_sle_area),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else if (str_area.equalsIgnoreCase("")) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(StoreLocatorActivity.this,
                                            Application.getString("plz_sle_area", R.string.plz_sle_area),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else if (str_area.equalsIgnoreCase(
                                Application.getString("no_areaList_found", R.string.no_areaList_found))) {
                            // When the label shows the no-areas text, the toast asks for a city
                            // rather than an area.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(StoreLocatorActivity.this,
                                            Application.getString("plz_sel_city", R.string.plz_sel_city),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {

                            // Sends platform=mobile and the three final ids, with the same three
                            // common keys removed as in the other requests.
                            Map<String, String> map = APIUtils.getCommonParam(sp);
                            map.put("platform", "mobile");
                            map.put("state_id", final_stateId);
                            map.put("city_id", final_cityId);
                            map.put("area_id", final_areaId);

                            map.remove("msidn");
                            map.remove("customer_id");
                            map.remove("session_token");

                            new JsonTaskBase() {
                                private ProgressDialog mDialog;
                                @Override
                                protected void onPreExecute() {
                                    // This request shows its own ProgressDialog in onPreExecute,
                                    // rather than APIUtils.showDialog, and dismisses it after a
                                    // null check.
                                    mDialog = ProgressDialog.show(StoreLocatorActivity.this,
                                            Application.getString("openingMap", R.string.openingMap),
                                            Application.getString("loading", R.string.loading),
                                            true);
                                }

                                @Override
                                protected void onTaskComplete(final JSONObject res) {
                                    if (mDialog != null) {
                                        mDialog.dismiss();
                                    }
                                    // The whole response is logged and then passed as the
                                    // "storeList" string extra. No store is parsed in this class.
                                    String storeListStr=res.toString();
                                    Log.d("Store Locator", "Store List: "+storeListStr);
                                    if ("true".equalsIgnoreCase(res.optString("status"))) {
                                        Intent intent = new Intent(StoreLocatorActivity.applContext, MapsActivity.class);
                                        // CLEAR_TOP is set before the map is started through
                                        // startMaps.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("storeList", storeListStr);

                                        // Passing false makes startMaps use request code 20.
                                        startMaps(intent, false);
                                    } else {

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                // The fallback text is used when the response has no
                                                // "message" field.
                                                Toast.makeText(StoreLocatorActivity.this, res.optString("message", "Unable to process your request. Please try again later."), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                    // The pickers are enabled again, whether or not the store
                                    // request succeeded.
                                    stateView.setEnabled(true);
                                    cityView.setEnabled(true);
                                    areaView.setEnabled(true);
                                }
                            }.execute("https://www.store-api.example/apiv7/otherservices/getstorelistwithoutlogin", 2, map);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("StoreLocatorActivity", "********onActivityResult*****: "+requestCode);
        // Request code 1 comes from openLocationSetting. When the settings screen returns, the GPS
        // dialog is shown again, and the toast appears for any result code other than 0
        // (RESULT_CANCELED). Unlike onCreate, this path does not first look for an existing dialog
        // with the same tag.
        if (requestCode == 1) {
            GpsDialogFragment dialog = new GpsDialogFragment();
            dialog.show(getFragmentManager(), "Dialog Fragment");
            if (resultCode != 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(StoreLocatorActivity.this, Application.getString("loc_not_on", R.string.loc_not_on), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        // Request code 10 comes from startMaps(intent, true). Returning from that map switches to
        // manual selection and reloads the states. Code 20 gets no handling beyond super.
        if (requestCode == 10) {
            goToManualStoreSelection(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause is reported to AppsFlyer here, and resume is reported from both onStart and
        // onResume.
        AppsFlyerLib.onActivityPause(this);

    }

    @Override
    protected void onStart(){
        super.onStart();
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    public void openLocationSetting() {
        // Opens the system location settings with request code 1; onActivityResult handles the
        // return.
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(myIntent, 1);
    }

    @Override
    public void recreateActivity() {
        // Rebuilds the activity, so onCreate runs again, including the permission check and the
        // GPS dialog.
        recreate();
    }

    @Override
    public void goToManualStoreSelection(boolean isFromDialog) {
        // Shows the pickers and the search button, then fetches the state list. The user can open
        // the state picker before the fetch finishes, in which case it lists whatever arrStateList
        // holds at that moment.
        selectionL.setVisibility(View.VISIBLE);
        btnSearch.setVisibility(View.VISIBLE);
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);

        Map<String, String> params = APIUtils.getCommonParam(sp);
        params.remove("msidn");
        params.remove("customer_id");
        params.remove("session_token");
        new JsonTaskBase() {
            @Override
            protected void onPreExecute() {
                APIUtils.showDialog(StoreLocatorActivity.this,
                        Application.getString("plz_wait", R.string.plz_wait), Application.getString("loading_state_list", R.string.loading_state_list), false);
            }

            @Override
            protected void onTaskComplete(final JSONObject resultJsonObj) {
                APIUtils.dismissDialog();
                String status = resultJsonObj.optString("status");
                // On status "true" the state list is cleared and rebuilt from state_list. Entries
                // that throw JSONException are printed and skipped.
                if ("true".equalsIgnoreCase(status)) {
                    arrStateList.clear();
                    JSONArray jsonArray = APIUtils.resultList(resultJsonObj, "state_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        State state = new State();
                        try {
                            JSONObject stateObj = jsonArray.getJSONObject(i);
                            String stateId = stateObj.optString("state_id");
                            String stateName = stateObj.optString("state_name");
                            state.setStateId(stateId);
                            state.setStateName(stateName);
                            arrStateList.add(state);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    stateView.setEnabled(true);
                } else {
                    // On any other status the server message is toasted and the screen is left
                    // through onBackPressed.
                    final String errorMessage = resultJsonObj.optString("message");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(StoreLocatorActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    });
                    onBackPressed();
                }
            }
        }.execute("https://www.store-api.example/apiv7/otherservices/getstatelistwithoutlogin", 2, params);
    }

    @Override
    public void startMaps(Intent intent, boolean isFromDialog){
        // Request code 10 is used for maps started from the dialog, so returning to this screen
        // leads to manual selection. The search button's path uses 20.
        if(isFromDialog){
            startActivityForResult(intent, 10);
        }
        else{
            startActivityForResult(intent, 20);
        }
    }

    @Override
    public void onBackPressed(){
        // After the usual back handling, the three static lists are cleared, so the next instance
        // starts empty and refetches each level.
        super.onBackPressed();
        arrStateList.clear();
        arrAreaList.clear();
        arrCityList.clear();
    }
}
