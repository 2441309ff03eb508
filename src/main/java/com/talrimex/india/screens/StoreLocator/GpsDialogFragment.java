/*
 * Offers the user a store search based on the device location in a dialog and, if they accept,
 * turns a fix into a store-list request whose answer opens the map screen. The OK click runs
 * switchOnGps, then either asks for permission (answered in onRequestPermissionsResult) or calls
 * getUserLocation, which registers MyLocationListener and seeds currentBestLocation. A seeded fix
 * goes straight to launchMapActivity; otherwise a cancellable progress dialog waits for the first
 * update. lm, locationListener, currentBestLocation and the two provider flags are shared across
 * these steps, so switchOnGps must run before getUserLocation. Outcomes go back to the host
 * activity through OnStoreSelectionListener.
 */
package com.talrimex.india.screens.StoreLocator;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.JsonTaskBase;

import java.util.HashMap;

import org.json.JSONObject;

public class GpsDialogFragment extends DialogFragment {

    /**
     * Request code used by every permission request here; onRequestPermissionsResult acts only on
     * this value and shows a permission-denied toast for any other code.
     */
    private static final int MY_PERMISSIONS_REQUEST_GPS = 1;
    TextView title, message, useGPS;
    /**
     * The chooser built in onCreateDialog. MyLocationListener also dismisses it when a fix
     * arrives, so it must not be replaced by a second dialog.
     */
    Dialog dialog;
    /**
     * Set by switchOnGps together with isNetworkEnabled and read by getUserLocation to pick which
     * providers to register, so both are only meaningful after switchOnGps has run.
     */
    private boolean isGPSEnabled;
    private boolean isNetworkEnabled;
    LocationManager lm;
    LocationListener locationListener;
    /**
     * Best fix seen so far. It is replaced only when isBetterLocation prefers the newcomer, and
     * launchMapActivity does nothing while it is null.
     */
    Location currentBestLocation;
    /**
     * Shown while waiting for the first update. launchMapActivity dismisses it if it was set, and
     * both show calls pass stopUpdatesOnCancel so cancelling it unregisters the listener.
     */
    private ProgressDialog locationProgressDialog;
    /** Unregisters the location updates when the user cancels the wait. */
    private final DialogInterface.OnCancelListener stopUpdatesOnCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface d) {
            if (lm != null && locationListener != null)
                lm.removeUpdates(locationListener);
        }
    };
    /**
     * The host activity, cast in onStart. Every outcome of the flow (manual selection, maps,
     * settings, rebuild) goes through it.
     */
    private OnStoreSelectionListener listener;
    /** The activity the offer was shown on: the store answer comes after the fragment is removed. */
    private Activity activity;
    /**
     * 120000 ms. Beyond this age gap isBetterLocation decides on time alone and ignores accuracy.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private String TAG = "GpsDialogFragLogs";

    @Override
    public void onStart() {
        super.onStart();
        try {
            listener = (OnStoreSelectionListener) getActivity();
            activity = getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the chooser from a custom layout with localized texts and keeps it open on
        // outside touches. OK starts the location flow, while the No button and the close icon
        // both dismiss it and fall back to manual store selection.
        dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_gps_layout, null);
        title = v.findViewById(R.id.title_dialog_id);
        message = v.findViewById(R.id.message);
        useGPS = v.findViewById(R.id.otpView_id);

        title.setText(Application.getString("view_Store_near", R.string.view_Store_near));
        message.setText(Application.getString("based_on_loc_text", R.string.based_on_loc_text));
        useGPS.setText(Application.getString("gps_location", R.string.gps_location));

        dialog.setContentView(v);
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        TextView ok_button = v.findViewById(R.id.ok_button_id);
        ok_button.setText(Application.getString("yes", R.string.yes));
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser is hidden first, so the settings prompt or the progress dialog
                // that may follow is the only dialog showing. The fragment stays until the lookup
                // starts, so a permission answer still reaches it.
                dialog.hide();
                try {
                    // switchOnGps returns false when no provider is enabled, because its settings
                    // prompt has then taken over, or on a SecurityException. In both cases nothing
                    // more happens on this click.
                    if (switchOnGps()) {
                        // Permission is requested only when neither coarse nor fine location is
                        // granted. Holding either one is enough to go on to registration.
                        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                            //Ask the permission
                            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_GPS);
                        } else {
                            // A failed registration sends the user to manual selection instead of
                            // leaving them waiting for a fix that cannot arrive.
                            if (!getUserLocation()) {
                                listener.goToManualStoreSelection(true);
                                return;
                            }
                            // A last known fix lets the store lookup start at once. Otherwise the
                            // progress dialog waits, and MyLocationListener calls
                            // launchMapActivity on the first update.
                            if (currentBestLocation != null) {
                                launchMapActivity();
                            } else
                                locationProgressDialog = ProgressDialog.show(getActivity(), Application.getString("plz_wait", R.string.plz_wait), Application.getString("req_your_loc", R.string.req_your_loc), true,
                                        true, stopUpdatesOnCancel);
                        }

                    }
                } catch (Exception e) {

                }
            }
        });
        TextView cancel_button = v.findViewById(R.id.cancel_button_id);
        cancel_button.setText(Application.getString("no", R.string.no));
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.goToManualStoreSelection(true);
            }
        });
        v.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.goToManualStoreSelection(true);
            }
        });

        return dialog;
    }

    /**
     * Stores the LocationManager and both provider states in fields for getUserLocation. When GPS
     * and network are both off, it shows a prompt and returns false. The prompt's OK closes this
     * fragment and asks the host to open location settings. Otherwise it returns true.
     */
    boolean switchOnGps() {
        Log.i(TAG, "switchOnGps ");
        try {
            lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = lm
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isGPSEnabled && !isNetworkEnabled) {
                try {
                    final Dialog alertdialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
                    View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_vas_deactivate, null);
                    alertdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    alertdialog.setContentView(v);
                    alertdialog.setCanceledOnTouchOutside(false);
                    TextView title = alertdialog.findViewById(R.id.title_dialog_id);
                    TextView otpMessage = alertdialog.findViewById(R.id.otp_message_id);

                    title.setText(Application.getString("telenor", R.string.telenor));
                    otpMessage.setText(Application.getString("goto_settings", R.string.goto_settings));
                    TextView alert_ok_button = v.findViewById(R.id.alert_ok_button);
                    alert_ok_button.setText(Application.getString("ok", R.string.ok));

                    alert_ok_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertdialog.dismiss();
                            try {
                                // Any failure to dismiss is ignored, so the host still receives
                                // the request to open settings.
                                dismiss();
                            } catch (Exception e) {
                            }
                            listener.openLocationSetting();
                        }
                    });

                    alertdialog.show();
                    return false;
                } catch (Exception e) {
                }
            }
            return true;

        } catch (SecurityException e) {
            // Without location access the user only sees a toast, and the caller stops.
            e.printStackTrace();
            Toast.makeText(getActivity().getApplicationContext(), Application.getString("unable2get_loc", R.string.unable2get_loc), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Registers the listener on every enabled provider, asking for updates every 1000 ms with a 0
     * m minimum distance. It then seeds currentBestLocation from the last known fixes. The network
     * fix goes in first, and the GPS fix replaces it only if isBetterLocation prefers it. If
     * registering fails, the updates are removed again and false is returned.
     */
    public boolean getUserLocation() {
        try {
            // A new listener is made on each call. This same instance is the one that the cancel
            // listener, the failure path below and launchMapActivity later unregister.
            locationListener = new MyLocationListener();
            // If neither permission is held, the host activity is asked for each one separately.
            // The method does not wait for the answer and goes on to register right away.
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_GPS);
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_GPS);
            }
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing active network only produces a warning. The location request still goes
            // ahead.
            if (cm != null && cm.getActiveNetworkInfo() == null) {
                Toast.makeText(getActivity(), "Please switch ON your internet", Toast.LENGTH_SHORT).show();
            }
            Location locationGPS = null;
            // The network fix is stored first so that the GPS fix below is weighed against it
            // rather than simply overwriting it.
            if (isNetworkEnabled) {
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0, locationListener);
                currentBestLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (isGPSEnabled) {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0, locationListener);
                locationGPS = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (locationGPS != null) {
                if (isBetterLocation(locationGPS, currentBestLocation))
                    currentBestLocation = locationGPS;
            }
            return true;
        } catch (Exception e) {
            // Any failure, including a SecurityException from registering without permission,
            // removes whatever was registered so no listener keeps running. The method then
            // reports false.
            e.printStackTrace();
            if (lm != null && locationListener != null)
                lm.removeUpdates(locationListener);
            Toast.makeText(activity, Application.getString("unable2get_loc", R.string.unable2get_loc), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        // Worked example: a new fix taken 3 minutes after the current one gives timeDelta 180000,
        // which is over 120000, so the result is true whatever the accuracy. A fix 3 minutes older
        // gives false.
        boolean betterLocationStatus = false;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            betterLocationStatus = true;
        }
        else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location, use the new location
            // because the user has likely moved
            if (isSignificantlyNewer) {
                betterLocationStatus = true;
                // If the new location is more than two minutes older, it must be worse
            } else if (isSignificantlyOlder) {
                betterLocationStatus = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    betterLocationStatus = true;
                } else if (isNewer && !isLessAccurate) {
                    betterLocationStatus = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    betterLocationStatus = true;
                }
            }
        }
        return betterLocationStatus;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same. A null first provider with a non-null second does
        // not.
        if (provider1 == null) return provider2 == null;
        return provider1.equals(provider2);
    }

    /**
     * Runs once a fix exists. It stops updates, closes the progress dialog and this fragment, then
     * posts the coordinates to the store service. If the status is "true" in any case, the full
     * response goes as the storeList extra of a MapsActivity intent through startMaps. Otherwise
     * the server message is shown, and its OK falls back to manual selection.
     */
    void launchMapActivity() {
        if (currentBestLocation != null) {
            try {
                // Unregistering here stops further fixes from reaching onLocationChanged and
                // calling this method again.
                lm.removeUpdates(locationListener);
                if (locationProgressDialog != null)
                    try {
                        locationProgressDialog.dismiss();
                    } catch (Exception e) {
                    }
                try {
                    dismiss();
                } catch (Exception e) {
                }
                final double latitude = currentBestLocation.getLatitude();
                final double longitude = currentBestLocation.getLongitude();
                final Context context = activity;

                // Starts from the common parameters read from the "user" preferences and adds the
                // coordinates as strings. It then drops the msidn, customer_id and session_token
                // keys so they are not part of this request.
                final HashMap<String, String> params = APIUtils.getCommonParam(context.getSharedPreferences("user", Context.MODE_PRIVATE));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                params.remove("msidn");
                params.remove("customer_id");
                params.remove("session_token");

                new JsonTaskBase() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        APIUtils.showDialog(context, Application.getString("plz_wait", R.string.plz_wait), Application.getString("loading_storelist", R.string.loading_storelist), false);
                    }

                    @Override
                    protected void onTaskComplete(JSONObject jsonObject) {
                        APIUtils.dismissDialog();
                        Log.i("GPS", "Store List: " + jsonObject.toString());
                        // A missing or different status fails this check and leads to the message
                        // dialog instead of the map.
                        if ("true".equalsIgnoreCase(jsonObject.optString("status"))) {
                            Intent intent = new Intent(context, MapsActivity.class);
                            intent.putExtra("method", "gps");
                            intent.putExtra("myLatitude", latitude);
                            intent.putExtra("myLongitude", longitude);
                            // CLEAR_TOP makes an existing MapsActivity in the task come forward
                            // and closes the activities above it, instead of stacking a second map
                            // screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("storeList", jsonObject.toString());
                            listener.startMaps(intent, true);
                        } else {
                            try {
                                final Dialog alertdialog = new Dialog(context, R.style.CustomDialogTheme);
                                View v = LayoutInflater.from(context).inflate(R.layout.dialog_vas_deactivate, null);
                                alertdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                alertdialog.setContentView(v);
                                alertdialog.setCanceledOnTouchOutside(false);
                                TextView title = alertdialog.findViewById(R.id.title_dialog_id);
                                TextView otpMessage = alertdialog.findViewById(R.id.otp_message_id);

                                title.setText(Application.getString("telenor", R.string.telenor));
                                otpMessage.setText(jsonObject.optString("message"));
                                TextView alert_ok_button = v.findViewById(R.id.alert_ok_button);
                                alert_ok_button.setText(Application.getString("ok", R.string.ok));
                                alert_ok_button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        listener.goToManualStoreSelection(true);
                                        alertdialog.dismiss();
                                    }
                                });
                                alertdialog.show();
                            } catch (Exception er) {
                            }
                        }
                    }
                }.execute("https://www.store-api.example/apiv7/otherservices/getStorebyLatlong", 2, params);

            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Any failure other than a SecurityException asks the host to rebuild itself.
                listener.recreateActivity();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("GPS Permission Result", "GPS Permission Result");
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_GPS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    if (!getUserLocation()) {
                        listener.goToManualStoreSelection(true);
                        return;
                    }

                    if (currentBestLocation != null)
                        launchMapActivity();
                    else
                        locationProgressDialog = ProgressDialog.show(getActivity(), Application.getString("plz_wait", R.string.plz_wait), Application.getString("req_your_loc", R.string.req_your_loc), true,
                                true, stopUpdatesOnCancel);
                }
                return;
            }
            default:
                Toast.makeText(getActivity(), Application.getString("permission_denied", R.string.permission_denied), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Receives updates from every provider that getUserLocation registered. Each fix is offered to
     * isBetterLocation, then the chooser closes and launchMapActivity runs. The first update
     * therefore ends the wait even when it did not replace currentBestLocation. The remaining
     * callbacks only log.
     */
    private class MyLocationListener extends Service implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {
            Log.i(TAG, "onLocationChanged , latitude: " + loc.getLatitude() + "longitude is: " + loc.getLongitude());
            if (isBetterLocation(loc, currentBestLocation))
                currentBestLocation = loc;
            if (dialog != null)
                try {
                    dialog.dismiss();
                } catch (Exception er) {
                }
            launchMapActivity();
        }


        @Override
        public void onStatusChanged(String arg0, int status, Bundle arg2) {
            Log.i(TAG, "onStatusChanged ");
        }

        @Override
        public void onProviderEnabled(String arg0) {
            Log.i(TAG, "onProviderEnabled ");
        }

        @Override
        public void onProviderDisabled(String arg0) {
            Log.i(TAG, "onProviderDisabled ");
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * Callbacks the host must implement. Every call made from this fragment passes true for the
     * boolean.
     */
    public interface OnStoreSelectionListener {
        void goToManualStoreSelection(boolean restoreActionBar);

        void recreateActivity();

        void startMaps(Intent intent, boolean restoreActionBar);

        void openLocationSetting();
    }
}
