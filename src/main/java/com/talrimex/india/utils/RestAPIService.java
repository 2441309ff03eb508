/*
 * Sends blocking JSON requests over HTTP and turns the result, including network and server
 * failures, into a JSONObject with status and message fields. Callers get the single instance
 * through getInstance and call makeRestServiceCall from a worker thread, as RestAPIAsyncTask does.
 * Toasts are posted to the main looper of Application.mContext, and Application.appLanguage set to
 * "hi" picks Hindi text for toasts and error messages. The static toast field is shared by all
 * calls. doTrustToCertificates changes process-wide HTTPS defaults for every later connection.
 */
package com.talrimex.india.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.talrimex.india.Application;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RestAPIService {
    private static final String TAG = "RestAPIServiceLogs";
    private static RestAPIService restService = null;
    private static Toast toast = null;

    private RestAPIService() {
    }

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static RestAPIService getInstance() {
        if (restService == null) {
            restService = new RestAPIService();
        }
        return restService;
    }

    /**
     * A method value of 2 sends POST and any other value sends GET. A non-empty params map is sent
     * as a JSON body. The return value is the parsed response body or a built error object.
     */
    public JSONObject makeRestServiceCall(String serviceUrl, int method, Map<String, String> params) {
        JSONObject obj = null;
        HttpURLConnection httpURLConnection = null;
        String str = null;
        try {
            Log.i("RestAPIService", "*Service URL* makeRestAPIService Json Request :: " + serviceUrl);
            Log.i("RestAPIService", "*Service Params* Json Request params :: " + new JSONObject(params).toString());
            try {
                // The connectivity check runs on the main thread because a Toast must be shown
                // there. It is only posted, so the request below goes ahead whatever it finds. A
                // null Application.mContext throws here, and that exception is caught and printed.
                new Handler(Application.mContext.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (!RestAPIService.this.checkInternetConnection()) {
                            if ("hi".equalsIgnoreCase(Application.appLanguage)) {
                                RestAPIService.this.showToast("आप अभी इन्टरनेट से कनेक्टेड नहीं हैं. कृपया इन्टरनेट कनेक्शन उपलब्ध होने के बाद पुनः प्रयास करें.");
                            } else {
                                RestAPIService.this.showToast("It seems you are not connected to the internet. Please try again when you have a working internet connection.");
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            URL url = new URL(serviceUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Accept", "application/json");
            // For example, 2 gives POST, while 1, 0 or 3 give GET.
            if (method == 2) {
                httpURLConnection.setRequestMethod("POST");
            } else {
                httpURLConnection.setRequestMethod("GET");
            }
            DebugLog.log("API URL: " + serviceUrl);
            DebugLog.log("API Method: " + (method == 1 ? "GET" : "POST"));
            // A null or empty map sends no body. Otherwise the body is written before connect(),
            // because getOutputStream opens the connection itself. For example, {a=1} is sent as
            // {"a":"1"}.
            if (params == null || params.isEmpty()) {
                str = null;
            } else {
                httpURLConnection.setDoOutput(true);
                str = new JSONObject(params).toString();
                DebugLog.log("API Request: " + str);
                OutputStream os = new BufferedOutputStream(httpURLConnection.getOutputStream());
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                os.write(str.getBytes());
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            try {
                // This does nothing if getOutputStream already connected. If it fails, the error
                // is only printed, and getResponseCode below connects again or throws.
                httpURLConnection.connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            int responseCode = httpURLConnection.getResponseCode();
            // A status such as 404 or 500 throws here and lands in the general Exception branch,
            // giving the "unable to process" message rather than the offline one.
            if (responseCode >= 400) {
                throw new IllegalStateException("HTTP error " + responseCode);
            }
            InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder stringBuilder = new StringBuilder();
            // Lines are joined without separators. JSON strings cannot hold raw newlines, so
            // dropping them does not change the parsed result.
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                stringBuilder.append(line);
            }
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            str = stringBuilder.toString();
            DebugLog.log("API Response: " + str);
            // An empty body, for example a 200 with no content, is replaced by a status "false"
            // message in the selected language.
            if (str == null || str.isEmpty()) {
                str = "hi".equalsIgnoreCase(Application.appLanguage) ? "{\"status\":\"false\",\"message\":\"हम आपकी रिक्वेस्ट प्रोसेस करने में असमर्थ हैं. कृपया पुनः प्रयास करें.\"}" : "{\"status\":\"false\",\"message\":\"We are unable to process your request. Please try again later.\"}";
                obj = null;
                try {
                    obj = new JSONObject(str);
                } catch (JSONException jsonException) {
                }
                DebugLog.log("Custom Error Response: " + obj.toString());
            } else {
                Log.i(TAG, "makeRestAPIService Json Response : \n" + str);
                // Malformed JSON throws JSONException, which the general Exception branch below
                // handles.
                obj = new JSONObject(str);
            }
            return obj;
        } catch (IOException e) {
            str = "{\"status\":\"false\",\"message\":\"It seems you are not connected to the internet. Please try again when you have a working internet connection.\"}";
            // Only this session-validation URL gets the status "noInternet" instead of "false", so
            // offline can be told apart from other failures for this one call.
            if (serviceUrl.contains("https://www.operator.example/apiv7/registration/validatesession")) {
                str = "{\"status\":\"noInternet\",\"message\":\"It seems you are not connected to the internet. Please try again when you have a working internet connection.\"}";
            }
            if ("hi".equalsIgnoreCase(Application.appLanguage)) {
                // Only the message text is swapped, so the status chosen above stays the same.
                str = str.replace("It seems you are not connected to the internet. Please try again when you have a working internet connection.", "आप अभी इन्टरनेट से कनेक्टेड नहीं हैं. कृपया इन्टरनेट कनेक्शन उपलब्ध होने के बाद पुनः प्रयास करें.");
            }
            try {
                // A toast is posted here only when the language is Hindi.
                new Handler(Application.mContext.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if ("hi".equalsIgnoreCase(Application.appLanguage)) {
                            RestAPIService.this.showToast("आप अभी इन्टरनेट से कनेक्टेड नहीं हैं. कृपया इन्टरनेट कनेक्शन उपलब्ध होने के बाद पुनः प्रयास करें.");
                        }
                    }
                });
            } catch (Exception postException) {
                postException.printStackTrace();
            }
            e.printStackTrace();
            obj = null;
            try {
                obj = new JSONObject(str);
            } catch (JSONException jsonException) {
            }
            DebugLog.log("Custom Error Response: " + obj.toString());
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            str = "{\"status\":\"false\",\"message\":\"We are unable to process your request. Please try again.\"}";
            if (serviceUrl.contains("https://www.operator.example/apiv7/registration/validatesession")) {
                str = "{\"status\":\"unknownError\",\"message\":\"We are unable to process your request. Please try again.\"}";
            }
            // The Hindi branch replaces the whole string, so it sets the validatesession status
            // again itself.
            if ("hi".equalsIgnoreCase(Application.appLanguage)) {
                str = "{\"status\":\"false\",\"message\":\"हम आपकी रिक्वेस्ट प्रोसेस करने में असमर्थ हैं. कृपया पुनः प्रयास करें.\"}";
                if (serviceUrl.contains("https://www.operator.example/apiv7/registration/validatesession")) {
                    str = "{\"status\":\"unknownError\",\"message\":\"हम आपकी रिक्वेस्ट प्रोसेस करने में असमर्थ हैं. कृपया पुनः प्रयास करें.\"}";
                }
            }
            obj = null;
            try {
                obj = new JSONObject(str);
            } catch (JSONException jsonException) {
            }
            DebugLog.log("Custom Error Response: " + obj.toString());
            return obj;
        } finally {
            // This runs on every path after the return value has been computed. Draining relies on
            // available(), so it reads only bytes that are already buffered.
            if (httpURLConnection != null) {
                // Drain the error stream before disconnecting
                InputStream errorStream = httpURLConnection.getErrorStream();
                if (errorStream != null) {
                    try {
                        byte[] buffer = new byte[8192];
                        while (errorStream.available() > 0) {
                            errorStream.read(buffer);
                        }
                    } catch (IOException e) {
                    }
                }
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Returns true when the active network is connected or connecting. It returns false for a null
     * context, no active network, or any exception. "connectivity" is the value of
     * Context.CONNECTIVITY_SERVICE.
     */
    public boolean checkInternetConnection() {
        boolean isInternetAvailable = false;
        try {
            if (Application.mContext == null) {
                return false;
            }
            NetworkInfo networkInfo = ((ConnectivityManager) Application.mContext.getSystemService("connectivity")).getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.isConnectedOrConnecting()) {
                    isInternetAvailable = true;
                }
            }
            return isInternetAvailable;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Installs a process-wide default SSL socket factory and hostname verifier for all later
     * HttpsURLConnection instances. Each trust check delegates to the platform's default trust
     * manager, and the verifier logs a host mismatch before deferring to the previous default
     * verifier. Any exception is swallowed; a failure before the setters leaves the defaults
     * unchanged.
     */
    public void doTrustToCertificates() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's installed CA certificates.
            tmf.init((KeyStore) null);
            // Only the first trust manager from the default factory is used.
            final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return defaultTrustManager.getAcceptedIssuers();
                }

                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    defaultTrustManager.checkServerTrusted(certs, authType);
                }

                public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    defaultTrustManager.checkClientTrusted(certs, authType);
                }
            }};
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String urlHostName, SSLSession session) {
                    if (!urlHostName.equalsIgnoreCase(session.getPeerHost())) {
                        System.out.println("Warning: URL host '" + urlHostName + "' is different to SSLSession host '" + session.getPeerHost() + "'.");
                    }
                    return defaultVerifier.verify(urlHostName, session);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Cancels the previous toast so repeated messages replace each other instead of queuing. The
     * "message" placeholder is overwritten by setText before the toast is shown.
     */
    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(Application.mContext, "message", Toast.LENGTH_SHORT);
        toast.setText(message);
        toast.show();
    }
}
