/*
 * Application subclass that sets up process-wide state once at start: crash reporting, default
 * fonts, the table from screen codes to activities handed to APIUtils, the cached UI language and
 * a first-run flag. Static fields hold this state so activities and adapters can reach it without
 * a Context. Localized text flows as JSON: loadLanguage fetches and caches it per language code,
 * switchLanguage loads the cached JSON for appLanguage into appLang, and getString reads keys from
 * appLang with a resource string as fallback. It also lazily builds shared analytics trackers and
 * the payment SDK client, and wraps the SDK login in citrusSignIn.
 */
package com.talrimex.india;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.login.CitrusLoginApi;
import com.belretia.sdk.response.CitrusError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.talrimex.india.screens.FeedBack.FeedBackActivity;
import com.talrimex.india.screens.Home.ExclusiveActivity;
import com.talrimex.india.screens.Home.PromoCodeActivity;
import com.talrimex.india.screens.Insurance.InsuranceActivity;
import com.talrimex.india.screens.MyAccount.MyAccountActivity;
import com.talrimex.india.screens.MyAccount.MyAccountSelectNumberActivity;
import com.talrimex.india.screens.Notifications.NotificationActivity;
import com.talrimex.india.screens.OtherNavigation.AddNewNumberActivity;
import com.talrimex.india.screens.OtherNavigation.EditProfileActivity;
import com.talrimex.india.screens.Payment.PaymentOptionsActivity;
import com.talrimex.india.screens.Recharge.RechargeMainActivity;
import com.talrimex.india.screens.StoreLocator.StoreLocatorActivity;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;
import com.talrimex.india.screens.four4g.UpgradeTo4GActivity;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.CachedPrefs;
import com.talrimex.india.utils.JsonTaskBase;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONException;
import org.json.JSONObject;

@ReportsCrashes(mailTo = "crash.reports@mail.example", mode = ReportingInteractionMode.TOAST, resToastText = R.string.app_crashed, formKey = "")
public final class Application extends android.app.Application {

    private static final String TAG = "ApplicationLogs";
    /**
     * Application context stored in onCreate; static helpers such as getString and switchLanguage
     * use it, so they need onCreate to have run first.
     */
    public static Context mContext;

    public static int currentLoginCarouselSlideNo = 0;
    public static int currentHomeCarouselSlideNo = 0;
    public static String mainKey;
    public static CitrusClient citrusClient;
    /**
     * String table for the current language, parsed from cached JSON; it stays null when nothing
     * is cached, and getString then falls back to resources.
     */
    public static JSONObject appLang;
    /**
     * Language code used as the cache key for the JSON behind appLang; onCreate replaces it with
     * the saved APP_LANGUAGE value.
     */
    public static String appLanguage = "en";
    public static boolean firstRun = true;
    public static Tracker ecommerceTracker;

    /**
     * Builds the tracker from the global_tracker XML config on the first call and reuses it
     * afterwards; synchronized so two concurrent first calls cannot create two trackers.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    /**
     * Same lazy pattern as getDefaultTracker, but builds the tracker from a property ID string and
     * keeps it in the static ecommerceTracker, so one instance is shared across the process.
     */
    public synchronized Tracker getTracker() {
        if (ecommerceTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            ecommerceTracker = analytics.newTracker("UA-XXXXXXXX-X");
        }
        return ecommerceTracker;
    }

    @Override
    public void onCreate() {
        // Crash reporting starts first so that a failure in the rest of onCreate is reported
        // through the ACRA settings declared on this class.
        ACRA.init(this);
        /** forcing load of AsyncTask class */
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }
        super.onCreate();
        Log.i(TAG, "onCreate");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/TelenorFont/Telenor_1.otf");
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/TelenorFont/TelenorLight_1.otf");
        // Screen codes are mapped to activity classes and the table is passed to
        // APIUtils.setScreensMapping; a new screen code needs a put here.
        HashMap<String, Class> screenMapping = new HashMap<String, Class>();
        screenMapping.put("ADDNEWNUM", AddNewNumberActivity.class);
        screenMapping.put("EDITPROF", EditProfileActivity.class);
        screenMapping.put("XCLSVOFFERS", ExclusiveActivity.class);
        screenMapping.put("FDBCK", FeedBackActivity.class);
        screenMapping.put("INSURANCE", InsuranceActivity.class);
        screenMapping.put("MYACC", MyAccountSelectNumberActivity.class);
        screenMapping.put("MYACCSELNO", MyAccountActivity.class);
        screenMapping.put("NOTIF", NotificationActivity.class);
        screenMapping.put("PYMT", PaymentOptionsActivity.class);
        screenMapping.put("PROMOCODE", ProductPlansActivity.class);
        screenMapping.put("PROMO", PromoCodeActivity.class);
        screenMapping.put("RECHGANY", RechargeMainActivity.class);
        screenMapping.put("STORELOC", StoreLocatorActivity.class);
        screenMapping.put("4G", UpgradeTo4GActivity.class);
        APIUtils.setScreensMapping(screenMapping);
        /** a global context to get non activity context */
        mContext = getApplicationContext();

        // Restores the saved language (default en), then looks up the JSON cached under that
        // language code; with nothing cached, appLang stays null.
        appLanguage = CachedPrefs.getCachedValue(getApplicationContext(), "APP_LANGUAGE", "en");
        SharedPreferences cache = getApplicationContext().getSharedPreferences("cached", Context.MODE_PRIVATE);
        String json = CachedPrefs.getCachedValue(getApplicationContext(), appLanguage, null);
        if (json != null) {
            try {
                appLang = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reads the previous flag (true when never stored) and writes false straight after, so
        // firstRun is true only on a start that finds no stored value; commit writes synchronously
        // before onCreate returns.
        firstRun = cache.getBoolean("FirstRun", true);
        SharedPreferences.Editor editor = cache.edit();
        editor.putBoolean("FirstRun", false);
        editor.commit();
    }

    /*
     * Identifies the kind of analytics tracker.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    private Tracker mTracker;

    /**
     * Installs a trust-all certificate manager and a hostname verifier that
     * accepts every host as the defaults for HttpsURLConnection.
     */
    private static void disableSSLCertificateChecking() {
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] arg0, String arg1) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] arg0, String arg1) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        }};

        try {
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the string table for lang and caches the raw JSON under the language code itself; it
     * never touches appLang, so switchLanguage must run after the fetch has completed for the new
     * text to apply.
     */
    public static void loadLanguage(final Context context, final String lang) {
        Map<String, String> params = new HashMap<String, String>();
        // The API takes a numeric language id: hi in any letter case sends lnid=2 and every other
        // code sends lnid=1, so en gives 1.
        params.put("lnid", (lang.equalsIgnoreCase("hi") ? 2 : 1) + "");
        JsonTaskBase jsonTaskBase = new JsonTaskBase() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onTaskComplete(JSONObject jObject) {
                String jsonString = jObject.toString();
                System.out.println("multi:" + jsonString);
                // Any status other than false counts as success, including a missing one
                // (optString gives an empty string), so {"status":"FALSE"} is not cached but a
                // reply with no status is.
                boolean response = (!"false".equalsIgnoreCase(jObject.optString("status"))) ? true : false;
                if (response) {
                    CachedPrefs.putCachedValue(context, lang, jsonString);
                }
            }
        };
        jsonTaskBase.execute("https://www.carrier.example/api/multilanguage/index", 2, params);
    }

    /**
     * Applies appLanguage, which callers set first: it saves the code as APP_LANGUAGE and loads
     * that language's cached JSON into appLang. If nothing is cached for the code, appLang keeps
     * the previous table even though the new code is saved.
     */
    public static void switchLanguage() {
        try {
            String json = CachedPrefs.getCachedValue(mContext, appLanguage, null);
            CachedPrefs.putCachedValue(mContext, "APP_LANGUAGE", appLanguage);
            if (json != null) {
                appLang = new JSONObject(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install must follow super.attachBaseContext and run before onCreate, so that
        // classes in secondary dex files can be loaded.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Returns the text for key from appLang, or the resource string defaultResId when appLang is
     * null or lacks the key; JSONObject.get throws JSONException for a missing key, which is
     * caught and logged before the fallback.
     */
    public static String getString(String key, int defaultResId) {
        if (appLang == null) {
            return mContext.getString(defaultResId);
        }
        try {
            String value = (String) appLang.get(key);
            if (value != null) {
                return value;
            }
        } catch (JSONException e) {
            System.out.println(e.getMessage());
        }
        return mContext.getString(defaultResId);
    }

    /**
     * On the first call this creates and initializes the shared SDK client from resource values,
     * and any later call returns that same instance whatever activity it passes; the environment
     * resource must match an Environment constant name, or valueOf throws
     * IllegalArgumentException.
     */
    public static CitrusClient citrusClient(Activity activity) {
        if (citrusClient == null) {
            citrusClient = CitrusClient.getInstance(activity);
            citrusClient.init2(activity.getString(R.string.citrus_signup_id), activity.getString(R.string.citrus_signup_type),
                    activity.getString(R.string.citrus_vanity), activity.getString(R.string.citrus_app_id),
                    activity.getString(R.string.citrus_sdk_version), com.belretia.sdk.Environment.valueOf(activity.getString(R.string.citrus_environment)));
        }
        return citrusClient;
    }

    /**
     * Goes on with the user signed in to the SDK: at once when it holds a full-scope token, else
     * after the SDK's own login flow for the user's number, or the number paid for when no user is
     * logged in (its dialog asks for the password or OTP).
     */
    public static void citrusSignIn(final AppCompatActivity activity, String paidNumber, final Runnable then) {
        // A full-scope token means the user is already signed in, so then runs at once with no
        // login flow.
        if (citrusClient(activity).getFullScopeToken() != null) {
            then.run();
            return;
        }
        // Uses the msidn stored in the user preferences and falls back to paidNumber when none is
        // stored.
        String mobile = activity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("msidn", paidNumber);
        CitrusLoginApi login = new CitrusLoginApi.Builder(activity).mobile(mobile)
                .environment(com.belretia.sdk.Environment.valueOf(activity.getString(R.string.citrus_environment))).build();
        // Only a successful login runs then; an error is shown as a toast, and a cancel does
        // nothing.
        login.setListener(new CitrusLoginApi.CitrusLoginApiListener() {
            @Override
            public void onError(CitrusError error) {
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onLoginCancelled() {
            }

            @Override
            public void onLoginSuccess() {
                then.run();
            }
        });
        login.doLogin();
    }
}
