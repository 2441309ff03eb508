/*
 * Sends install-referrer broadcasts to the app and checks what it stores from them. The gclid and
 * a conversion server address go into one preferences file, and the rmasrc code becomes the user's
 * referral code. The first test then logs in and follows that code to the server's
 * checkreferbenefit call. Each test gets a fresh server and database from startServer and stops
 * the server afterwards.
 */
package com.talrimex.india.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talrimex.india.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stub.operator.OperatorServer;

/** The install referrer: the gclid kept for the offline conversion, the rmasrc code used by the login. */
@RunWith(RobolectricTestRunner.class)
public class CustomInstallReceiverTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    @Test
    public void theReferrerIsStoredAndTheLoginSendsItsCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The referrer arrives URL-encoded. Decoded, it reads gclid=abc&rmasrc=REF7, which gives
        // the gclid abc and the code REF7.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "gclid%3Dabc%26rmasrc%3DREF7"));
        // Idling the main looper lets the broadcast reach its receiver before the stores are read.
        ShadowLooper.idleMainLooper();
        SharedPreferences store = app.getSharedPreferences("OfflineAdwordsConversionsStore", 0);
        assertEquals("abc", store.getString("OfflineAdwordsGclid", null));
        assertEquals("https://www.carrier.example/apiv7/otherservices/offlineconversion", store.getString("OfflineGclidServerLocation", null));
        assertEquals("REF7", app.getSharedPreferences("user", 0).getString("REFERRAL_CODE", null));

        TestSupport.login("9000000001");
        // The code stored from the referrer is sent along with the login's referral check.
        TestSupport.waitUntil(() -> OperatorServer.lastCall("checkreferbenefit") != null);
        assertEquals("REF7", OperatorServer.lastCall("checkreferbenefit").getString("refer_code"));
        // the home screen's sender needs the advertising id, which Play services on this host don't
        // serve, so the gclid and the server are kept for a later try and nothing is sent
        TestSupport.waitUntil(() -> !ShadowLog.getLogsForTag("CustomReferrerUtility").isEmpty());
        assertEquals("abc", store.getString("OfflineAdwordsGclid", null));
        assertNull(OperatorServer.lastCall("offlineconversion"));
    }

    @Test
    public void aReferrerThatIsNotEncodedIsSplitAsItCame() {
        Application app = RuntimeEnvironment.getApplication();
        // Here '=' and '&' arrive unencoded and a bare '%' sits in utm_content, yet gclid and
        // rmasrc are still read out.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "gclid=xyz&rmasrc=REF8&utm_content=50%off"));
        ShadowLooper.idleMainLooper();
        assertEquals("xyz", app.getSharedPreferences("OfflineAdwordsConversionsStore", 0).getString("OfflineAdwordsGclid", null));
        assertEquals("REF8", app.getSharedPreferences("user", 0).getString("REFERRAL_CODE", null));
    }
}
