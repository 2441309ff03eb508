/*
 * Shows the stores from a store-list JSON passed in the intent as markers on a map. onCreate
 * parses the storeList extra and chooses field names by the method extra ("gps" or anything else).
 * It keeps only stores with usable coordinates in the static list, then requests the map, and
 * onMapReady reads that list to place markers and the camera. A parse failure shows a no-store
 * dialog whose OK returns to the previous screen, and an empty list ends with a toast and the same
 * return. Lifecycle hooks report pause and resume to AppsFlyer.
 */
package com.talrimex.india.screens.StoreLocator;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.model.Store;
import com.talrimex.india.utils.APIUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static final String TAG = "MapLogs";
    /**
     * Static, so it outlives any single activity instance. onCreate clears it before refilling,
     * and onMapReady only reads it.
     */
    private static ArrayList<Store> arrStoreList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        APIUtils.registerActivityEvent(this,"View Stores on Map");
        Toolbar toolbar = APIUtils.setPageTitle(this, Application.getString("title_activity_maps", R.string.title_activity_maps));
        setSupportActionBar(toolbar);
        // The toolbar's first child serves as the back control.
        toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        String result = getIntent().getStringExtra("storeList");
        // "gps" marks a response from the location lookup. Any other value, or no value, selects
        // the alternative field names below.
        String method = getIntent().getStringExtra("method");

        JSONObject object;
        try {
            object = new JSONObject(result);
            if (object == null) {

                final Dialog alertdialog = new Dialog(MapsActivity.this, R.style.CustomDialogTheme);
                View v = LayoutInflater.from(MapsActivity.this).inflate(R.layout.dialog_vas_deactivate, null);
                alertdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alertdialog.setContentView(v);
                TextView title = alertdialog.findViewById(R.id.title_dialog_id);
                TextView otpMessage = alertdialog.findViewById(R.id.otp_message_id);

                title.setText(Application.getString("telenor", R.string.telenor));
                otpMessage.setText(Application.getString("nostore_found_near_you_text", R.string.nostore_found_near_you_text));
                TextView alert_ok_button = v.findViewById(R.id.alert_ok_button);
                alert_ok_button.setText(Application.getString("ok", R.string.ok));
                alert_ok_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertdialog.dismiss();
                        onBackPressed();
                    }
                });
                alertdialog.show();
            
                return;
            }
        } catch (Exception e) {
            // Malformed storeList text ends up here. The user gets the no-store dialog, and the
            // map is never requested.
            Log.e(TAG, "onCreate " + e.toString());
            final Dialog alertdialog = new Dialog(MapsActivity.this, R.style.CustomDialogTheme);
            View v = LayoutInflater.from(MapsActivity.this).inflate(R.layout.dialog_vas_deactivate, null);
            alertdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertdialog.setContentView(v);
            TextView title = alertdialog.findViewById(R.id.title_dialog_id);
            TextView otpMessage = alertdialog.findViewById(R.id.otp_message_id);

            title.setText(Application.getString("telenor", R.string.telenor));
            otpMessage.setText(Application.getString("nostore_found_near_you_text", R.string.nostore_found_near_you_text));
            TextView alert_ok_button = v.findViewById(R.id.alert_ok_button);
            alert_ok_button.setText(Application.getString("ok", R.string.ok));
            alert_ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertdialog.dismiss();
                    onBackPressed();
                }
            });
            alertdialog.show();
        
            return;
        }
        // Cleared first so that stores from an earlier screen do not mix with this response.
        arrStoreList.clear();
        JSONArray storeListArrTemp = APIUtils.resultList(object, "store_list");
        // GPS responses use latitude, longitude, contact_person, mobile_no, contact_email and
        // storecode. Every other method reads store_lat, store_long and the store_-prefixed
        // contact fields. Apart from these keys, the two loops build Store objects the same way.
        if ("gps".equalsIgnoreCase(method))
            for (int i = 0; i < storeListArrTemp.length(); i++) {
                Store store = new Store();
                JSONObject arObj = storeListArrTemp.optJSONObject(i);
                String lat = arObj.optString("latitude");
                String lng = arObj.optString("longitude");
                // Blank coordinate strings skip the store before any number is parsed.
                if (lat == null || lat.trim().isEmpty() || lng == null || lng.trim().isEmpty()) {
                    continue;
                }
                double latitudeDouble, longitudeDouble;
                try {
                    // optDouble falls back to 0 for non-numeric text, so a store is skipped only
                    // when both values end up 0. For example, "abc" with "77.5" is kept at
                    // latitude 0 and longitude 77.5.
                    latitudeDouble = arObj.optDouble("latitude", 0);
                    longitudeDouble = arObj.optDouble("longitude", 0);
                    if (latitudeDouble == 0 && longitudeDouble == 0) {
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }
                String storeId = arObj.optString("store_id");
                String storeName = arObj.optString("store_name");
                String storeAdd = arObj.optString("store_address");
                String storeZip = arObj.optString("zipcode");
                String contactPersion = arObj.optString("contact_person");
                String contactNumber = arObj.optString("mobile_no");
                String storeEmail = arObj.optString("contact_email");
                String storeCode = arObj.optString("storecode");

                store.setStoreId(storeId);
                store.setStoreName(storeName);
                store.setStoreAddress(storeAdd);
                store.setLatitude(latitudeDouble);
                store.setLongitude(longitudeDouble);
                store.setStoreZip(storeZip);
                store.setContactPersion(contactPersion);
                store.setContactNumber(contactNumber);
                store.setStoreEmail(storeEmail);
                store.setStoreCode(storeCode);
                arrStoreList.add(store);
            }
        else {
            for (int i = 0; i < storeListArrTemp.length(); i++) {
                Store store = new Store();
                JSONObject arObj = storeListArrTemp.optJSONObject(i);
                String lat = arObj.optString("store_lat");
                String lng = arObj.optString("store_long");
                if (lat == null || lat.trim().isEmpty() || lng == null || lng.trim().isEmpty()) {
                    continue;
                }
                double latitudeDouble, longitudeDouble;
                try {
                    latitudeDouble = arObj.optDouble("store_lat", 0);
                    longitudeDouble = arObj.optDouble("store_long", 0);
                    if (latitudeDouble == 0 && longitudeDouble == 0) {
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }
                String storeId = arObj.optString("store_id");
                String storeName = arObj.optString("store_name");
                String storeAdd = arObj.optString("store_address");
                String storeZip = arObj.optString("zipcode");
                String contactPersion = arObj.optString("store_contact_person");
                String contactNumber = arObj.optString("store_contact_no");
                String storeEmail = arObj.optString("store_email");
                String storeCode = arObj.optString("store_code");

                store.setStoreId(storeId);
                store.setStoreName(storeName);
                store.setStoreAddress(storeAdd);
                store.setLatitude(latitudeDouble);
                store.setLongitude(longitudeDouble);
                store.setStoreZip(storeZip);
                store.setContactPersion(contactPersion);
                store.setContactNumber(contactNumber);
                store.setStoreEmail(storeEmail);
                store.setStoreCode(storeCode);
                arrStoreList.add(store);
            }
        }
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later on the main thread, after the list above has been filled.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause is reported only here, while resume is reported from both onStart and onResume.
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
    public void onMapReady(GoogleMap googleMap) {
        LatLng point = null;
        if (arrStoreList != null && !arrStoreList.isEmpty()) {
            // The camera centres on the user's point when the GPS lookup sent it, else on the first
            // kept store, and then zooms to level 12.
            point = getIntent().hasExtra("myLatitude")
                    ? new LatLng(getIntent().getDoubleExtra("myLatitude", 0), getIntent().getDoubleExtra("myLongitude", 0))
                    : new LatLng(arrStoreList.get(0).getLatitude(), arrStoreList.get(0).getLongitude());
            for (int i = 0; i < arrStoreList.size(); i++) {

                Store store = arrStoreList.get(i);
                String name = store.getStoreName();
                String detail = store.getContactPersion() + "\n" + store.getContactNumber() + "\n" + store.getStoreAddress() + "\n" + store.getStoreZip() + "\n" + store.getStoreEmail();
                LatLng position = new LatLng(store.getLatitude(), store.getLongitude());
                MarkerOptions markerOptions = new MarkerOptions().position(position).title(name);
                markerOptions.snippet(detail);
                googleMap.addMarker(markerOptions);

                // Returning null from getInfoWindow keeps the default frame and lets
                // getInfoContents fill it. Each pass of the loop replaces the adapter with one
                // that builds the same view, so all markers share this layout.
                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {

                        Context context = getApplicationContext();

                        // A vertical stack of a bold, centred black title above a gray snippet, so
                        // the newline-separated snippet shows as separate lines.
                        LinearLayout info = new LinearLayout(context);
                        info.setOrientation(LinearLayout.VERTICAL);

                        TextView title = new TextView(context);
                        title.setTextColor(Color.BLACK);
                        title.setGravity(Gravity.CENTER);
                        title.setTypeface(null, Typeface.BOLD);
                        title.setText(marker.getTitle());

                        TextView snippet = new TextView(context);
                        snippet.setTextColor(Color.GRAY);
                        snippet.setText(marker.getSnippet());

                        info.addView(title);
                        info.addView(snippet);

                        return info;
                    }
                });
            }
            if (point != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(point));

            }
            // Runs after the instant move, so the zoom to level 12 animates around the chosen
            // point.
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(12));
        }else {
            // An empty list, including one where every store was skipped for bad coordinates,
            // closes the screen with a toast.
            Toast.makeText(this, Application.getString("no_loc_found", R.string.no_loc_found), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
