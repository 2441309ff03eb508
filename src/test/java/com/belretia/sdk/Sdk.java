package com.belretia.sdk;

import android.content.Context;

import com.belretia.library.R;
import com.belretia.sdk.response.CitrusError;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import stub.payment.PaymentServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Base of the SDK's tests: the stand-in server started and a fresh CitrusClient, initialised as
 * Application.citrusClient does; helpers and a callback to wait on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public abstract class Sdk {

    protected CitrusClient client;

    @Before
    public void start() throws Exception {
        PaymentServer.start();
        Context c = RuntimeEnvironment.getApplication();
        client = CitrusClient.getInstance(c);
        client.init2(c.getString(R.string.citrus_signup_id), c.getString(R.string.citrus_signup_type),
                c.getString(R.string.citrus_vanity), c.getString(R.string.citrus_app_id),
                c.getString(R.string.citrus_sdk_version), Environment.valueOf(c.getString(R.string.citrus_environment)));
    }

    /** Stops the server and drops the SDK's singletons, so the next test starts clean. */
    @After
    public void stop() throws Exception {
        PaymentServer.stop();
        Field instance = CitrusClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        CitrusClient client = (CitrusClient) instance.get(null);
        instance.set(null, null);
        if (client != null) {
            client.destroy();
        }
    }

    /** Signs a number in with a full-scope token. */
    protected void signIn(String mobile) {
        Outcome<com.belretia.sdk.response.CitrusResponse> signedIn = new Outcome<>();
        client.signInWithOneTimePassword(mobile, "https://app.example/otp", signedIn);
        signedIn.value();
    }

    /** Loads the signed-in user's wallet: a prepaid bill paid by card, with the gateway set to paid. */
    protected void loadWallet(String value) {
        Outcome<com.belretia.sdk.classes.CitrusPrepaidBill> bill = new Outcome<>();
        client.createPrepaidBill(new com.belretia.sdk.classes.Amount(value), "https://app.example/r", bill);
        PaymentServer.paid = true;
        Outcome<TransactionResponse> paid = new Outcome<>();
        client.simpliPay(new com.belretia.sdk.payment.PaymentType.PGPayment(
                com.belretia.sdk.payment.PaymentBill.fromJSON(new com.google.gson.Gson().toJson(bill.value())),
                PaymentOptionsTest.card("4111111111111111"), new CitrusUser("", "9876543210")), paid);
        paid.value();
    }

    /** A field of an answer, as the SDK's server sent it. */
    protected static String field(Object answer, String name) {
        return new Gson().toJsonTree(answer).getAsJsonObject().get(name).getAsString();
    }

    /** Idles the main looper (where Volley delivers) until the condition holds, for up to 10 s. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** A callback that keeps the outcome. */
    public static class Outcome<T> implements ResponseCallback<T> {
        volatile boolean done;
        T value;
        CitrusError error;

        @Override
        public void success(T t) {
            value = t;
            done = true;
        }

        @Override
        public void error(CitrusError e) {
            error = e;
            done = true;
        }

        private void await() {
            try {
                waitFor(() -> done);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /** Waits for the outcome; true for a success. */
        public boolean done() {
            await();
            return error == null;
        }

        /** The success value; fails on an error. */
        public T value() {
            await();
            if (error != null) {
                fail("error: " + error.getMessage());
            }
            return value;
        }

        /** The error's message; fails on a success. */
        public String error() {
            await();
            assertNotNull("expected an error, got " + value, error);
            return error.getMessage();
        }
    }
}
