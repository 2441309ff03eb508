/*
 * Runs the store locator screen, opened from the home drawer, against the operator server. It
 * covers picking by hand (state, city, area, then search) and the GPS offer (a fix, location
 * turned off, no store nearby, and permissions granted only after Yes). open reproduces the drawer
 * launch; manual declines the GPS offer and waits for the state list. pick and position tap a
 * named row in a picker dialog and are reused by the 4G upgrade tests. Server traffic is checked
 * through OperatorServer.lastCall, and screens started through the activity shadow's
 * started-activity queue.
 */
package com.talrimex.india.screens.StoreLocator;

import com.talrimex.india.TestSupport;
import static com.talrimex.india.TestSupport.fragment;
import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrimex.india.R;
import com.talrimex.india.screens.Home.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.operator.OperatorServer;

/** The store locator: stores by state, city and area, and the stores near the user. */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorActivityTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
        // Both location permissions are granted by default so the GPS path can run;
        // locationAllowedAfterYesStartsTheSearch denies them again for its own case.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    /** The screen as the app opens it, from the home screen drawer's entry. */
    private static StoreLocatorActivity open() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The drawer entry starts the locator through an intent, so the intent is taken and the
        // activity is built from it, as the app would open it.
        home.findViewById(R.id.nav_menu_storeloc).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Clearing the queue keeps the drawer's intent from being picked up by later
        // started-activity checks, such as the assertNull in
        // theSearchIsRefusedUntilStateCityAndAnAreaArePicked.
        shadowOf(home).clearNextStartedActivities();
        assertEquals(StoreLocatorActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(StoreLocatorActivity.class, started).setup().get();
    }

    /** The GPS offer is declined: the state list is fetched. */
    private static StoreLocatorActivity manual() {
        StoreLocatorActivity activity = open();
        // The GPS offer appears as a dialog fragment after setup, so the test polls for it before
        // tapping cancel.
        waitUntil(() -> gpsDialog(activity) != null);
        gpsDialog(activity).findViewById(R.id.cancel_button_id).performClick();
        // Declining triggers the state list request; the wait also requires the state picker to be
        // enabled and the wait dialog gone before any pick is tried.
        waitUntil(() -> OperatorServer.lastCall("getstatelistwithoutlogin") != null && activity.findViewById(R.id.spn_state).isEnabled()
                && TestSupport.waitDialogGone());
        return activity;
    }

    private static Dialog gpsDialog(Activity activity) {
        // The offer is found by its fragment tag and is null until shown, which lets waitUntil
        // poll on it.
        GpsDialogFragment gps = (GpsDialogFragment) fragment(activity, "Dialog Fragment");
        return gps == null ? null : gps.getDialog();
    }

    /** Opens a picker, optionally types in its search box, and taps the row showing the name. */
    public static void pick(Activity activity, int picker, int list, int search, String typed, String name) {
        // The picker is a dialog, so the latest dialog after the click is taken as its list;
        // callers pass search 0 when nothing is typed, since the search box is then never looked
        // up.
        activity.findViewById(picker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (typed != null) {
            ((EditText) dialog.findViewById(search)).setText(typed);
        }
        ListView rows = (ListView) dialog.findViewById(list);
        // Rows may load or filter after the dialog opens, so the wait lasts until the named row
        // exists.
        waitUntil(() -> position(rows, name) >= 0);
        int at = position(rows, name);
        // The found position is passed as both position and id; the view may be null because the
        // listener reads the position.
        rows.performItemClick(null, at, at);
    }

    /**
     * Returns the first row whose name label equals name, or -1 when none does, which keeps pick's
     * wait polling.
     */
    static int position(ListView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is built fresh through getView so its label can be read without the
            // ListView having laid it out.
            TextView row = rows.getAdapter().getView(i, null, rows).findViewById(R.id.row_name_value_id);
            // An empty name matches only when the list has exactly one row, so a blank label among
            // many rows is never taken.
            if (name.equals(row.getText().toString()) && (name.length() > 0 || rows.getAdapter().getCount() == 1)) {
                return i;
            }
        }
        return -1;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void storesOfThePickedAreaOpenOnTheMap() throws Exception {
        StoreLocatorActivity activity = manual();
        pick(activity, R.id.spn_state, R.id.state_list_id, 0, null, "Maharashtra");
        // Picking Maharashtra asks the server for its cities with state_id "1"; the wait also
        // needs the city picker enabled.
        waitUntil(() -> "1".equals(lastId("getcitylistwithoutlogin", "state_id")) && activity.findViewById(R.id.spn_city).isEnabled()
                && TestSupport.waitDialogGone());
        // the pickers' search boxes narrow the lists by the start of any word
        pick(activity, R.id.spn_city, R.id.city_list_id, R.id.search_for_city, "mu", "Mumbai");
        // Once the city's areas have loaded, the area label reads "Select area" again.
        waitUntil(() -> text(activity, R.id.spn_area).equals("Select area") && TestSupport.waitDialogGone());
        activity.findViewById(R.id.spn_area).performClick();
        ListView areas = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.area_list_id);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search_for_area)).setText("west");
        // Typing "west" narrows the areas to two rows; the picker is opened by hand here so that
        // count can be checked before the tap.
        waitUntil(() -> areas.getAdapter().getCount() == 2);
        areas.performItemClick(null, position(areas, "Andheri West"), 0);
        assertEquals("Andheri West", text(activity, R.id.spn_area));

        activity.findViewById(R.id.str_btn_search).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Andheri West goes to the store search as area_id "111".
        assertEquals("111", lastId("getstorelistwithoutlogin", "area_id"));
        // The map screen is started for a result, so it is read from the for-result queue.
        Intent maps = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MapsActivity.class.getName(), maps.getComponent().getClassName());
        // The storeList extra carries the server's answer, with its stores in the order 1001 then
        // 1002.
        JSONArray stores = new JSONObject(maps.getStringExtra("storeList")).getJSONObject("result").getJSONArray("store_list");
        assertEquals(2, stores.length());
        assertEquals("1001", stores.getJSONObject(0).getString("store_id"));
        assertEquals("1002", stores.getJSONObject(1).getString("store_id"));
    }

    private static String lastId(String path, String key) {
        JSONObject call = OperatorServer.lastCall(path);
        // optString gives an empty string for a missing key, so only a path with no request at all
        // yields null.
        return call == null ? null : call.optString(key);
    }

    @Test
    public void theSearchIsRefusedUntilStateCityAndAnAreaArePicked() {
        StoreLocatorActivity activity = manual();
        activity.findViewById(R.id.str_btn_search).performClick();
        // Searching before any pick is refused for the state first.
        assertEquals("Please select a state", ShadowToast.getTextOfLatestToast());
        pick(activity, R.id.spn_state, R.id.state_list_id, 0, null, "Uttar Pradesh");
        waitUntil(() -> "2".equals(lastId("getcitylistwithoutlogin", "state_id")) && activity.findViewById(R.id.spn_city).isEnabled()
                && TestSupport.waitDialogGone());
        activity.findViewById(R.id.str_btn_search).performClick();
        assertEquals("Please select a city", ShadowToast.getTextOfLatestToast());
        // Varanasi has no areas: the area picker says so and the search stays refused
        pick(activity, R.id.spn_city, R.id.city_list_id, 0, null, "Varanasi");
        // For a city without areas the area label shows "No areas found" rather than "Select
        // area".
        waitUntil(() -> text(activity, R.id.spn_area).equals("No areas found"));
        assertFalse(activity.findViewById(R.id.spn_area).isEnabled());
        // The search button is made unclickable rather than answered with a toast, so no request
        // can go out.
        assertFalse(activity.findViewById(R.id.str_btn_search).isClickable());
        assertNull(OperatorServer.lastCall("getstorelistwithoutlogin"));
        // This check relies on open having cleared the drawer's intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // A new Location has time 0, so the fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void storesNearTheUsersFixOpenOnTheMapNearestFirst() throws Exception {
        StoreLocatorActivity activity = open();
        waitUntil(() -> gpsDialog(activity) != null);
        gpsDialog(activity).findViewById(R.id.ok_button_id).performClick();
        // Tapping OK starts the location request; idling lets that registration finish before a
        // fix is sent.
        ShadowLooper.idleMainLooper();
        // no fix yet: the offer is gone when the fix the location listener gets starts the search
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation delivers the fix to the listeners registered with the manager.
        shadowOf(lm).simulateLocation(at(19.06, 72.83));
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // The fix's latitude is sent to the near-me search as the text "19.06".
        assertEquals("19.06", OperatorServer.lastCall("getStorebyLatlong").getString("lat"));
        Intent maps = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The "gps" method is what makes the map centre on the user (see MapsActivityTest).
        assertEquals("gps", maps.getStringExtra("method"));
        JSONArray stores = new JSONObject(maps.getStringExtra("storeList")).getJSONObject("result").getJSONArray("store_list");
        assertEquals("1003", stores.getJSONObject(0).getString("store_id"));
        // Three stores lie near this fix, with 1003 first.
        assertEquals(3, stores.length());
    }

    @Test
    public void withLocationOffOrNoStoreNearTheUserPicksByHand() {
        StoreLocatorActivity activity = open();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Location is turned off before the offer is accepted, so OK leads to the settings prompt
        // instead of a location request.
        shadowOf(lm).setLocationEnabled(false);
        waitUntil(() -> gpsDialog(activity) != null);
        gpsDialog(activity).findViewById(R.id.ok_button_id).performClick();
        // location off: a prompt leads to the location settings; coming back offers the GPS again
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_button).performClick();
        // The settings screen is started for a result, and its action is the platform's
        // location-source settings.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(10.0, 10.0));
        // Returning from settings with RESULT_CANCELED still shows the offer again, now that
        // location is on.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitUntil(() -> gpsDialog(activity) != null && gpsDialog(activity).isShowing());
        // No fix is simulated this time, so this search runs from the last known location at
        // 10,10.
        gpsDialog(activity).findViewById(R.id.ok_button_id).performClick();
        // no store near that point: the server's message, then the pickers
        waitUntil(() -> OperatorServer.lastCall("getStorebyLatlong") != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_button) != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("No store found near you", ((TextView) alert.findViewById(R.id.otp_message_id)).getText().toString());
        alert.findViewById(R.id.alert_ok_button).performClick();
        // After OK, the screen falls back to the pickers: it fetches the state list and shows the
        // manual selection.
        waitUntil(() -> OperatorServer.lastCall("getstatelistwithoutlogin") != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.manual_selection).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void locationAllowedAfterYesStartsTheSearch() throws Exception {
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Denying both permissions makes Yes open the platform permission prompt instead of asking
        // for location.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        StoreLocatorActivity activity = open();
        waitUntil(() -> gpsDialog(activity) != null);
        gpsDialog(activity).findViewById(R.id.ok_button_id).performClick();
        ShadowLooper.idleMainLooper();
        // the user allows location on the prompt that Yes opened
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // The prompt is the activity started for a result by the permission request.
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result uses the extras of the platform permission result, both granted, as the
        // activity's permission handling reads them.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", location)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Once the permissions are in, a fix reaches the listener and starts the near-me search.
        shadowOf(lm).simulateLocation(at(19.06, 72.83));
        waitUntil(() -> OperatorServer.lastCall("getStorebyLatlong") != null);
    }
}
