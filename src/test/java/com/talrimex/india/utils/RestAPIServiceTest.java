/*
 * Exercises the HTTP layer through an anonymous JsonTaskBase whose onTaskComplete stores the
 * parsed answer, and the test polls until that answer is set. A known endpoint must return the
 * server's JSON and record the msidn that was posted. An unknown path must give status "false"
 * with a fixed message. Once the server is stopped, a call must give status "noInternet".
 */
package com.talrimex.india.utils;

import com.talrimex.india.TestSupport;
import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.operator.OperatorServer;

/** The server calls every job rests on: JsonTaskBase through RestAPIService to the operator's API. */
@RunWith(RobolectricTestRunner.class)
public class RestAPIServiceTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    private JSONObject call(String url) {
        // The callback may run after execute returns and on another thread, so an AtomicReference
        // carries the answer to the test thread, which polls it below.
        final AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msidn", "9000000001");
        params.put("send_otp_flag", "0");
        new JsonTaskBase() {
            @Override
            protected void onTaskComplete(JSONObject result) {
                answer.set(result);
            }
        }.execute(url, 2, params);
        waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void postsTheParametersAndReadsTheAnswer() throws Exception {
        JSONObject answer = call("https://www.operator.example/apiv7/registration/verifymobilenumber");
        assertEquals("true", answer.getString("status"));
        assertEquals("1", answer.getJSONObject("result").getString("circle_id"));
        assertEquals("9000000001", OperatorServer.lastCall("verifymobilenumber").getString("msidn"));
    }

    @Test
    public void aFailedCallGivesTheErrorAnswer() throws Exception {
        JSONObject missing = call("https://www.operator.example/apiv7/no/such/path");
        assertEquals("false", missing.getString("status"));
        // an HTTP error is the server's answer, not a lost connection
        assertEquals("We are unable to process your request. Please try again.", missing.getString("message"));
        // Stopping the server mid-test turns the next call into a connection failure, which must
        // read as "noInternet" rather than the HTTP error answer above.
        OperatorServer.stop();
        assertEquals("noInternet", call("https://www.operator.example/apiv7/registration/validatesession").getString("status"));
    }
}
