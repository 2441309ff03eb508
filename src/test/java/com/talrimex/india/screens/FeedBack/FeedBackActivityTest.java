/*
 * Fills in and submits the feedback form against the operator server, then checks what arrives
 * there, the thank-you dialog and the refusals. Each test gets a fresh server and a fresh
 * FeedBackActivity. send() types all four fields and presses submit. Accepted feedback shows up in
 * OtherEndpoints.feedback and opens the dialog tagged "Dialogg Fragment"; refused input shows a
 * toast instead.
 */
package com.talrimex.india.screens.FeedBack;

import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.widget.EditText;

import com.talrimex.india.R;
import com.talrimex.india.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.operator.OperatorServer;
import stub.operator.OtherEndpoints;

/** Feedback from a logged-out user: sent and thanked, or refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    private FeedBackActivity screen;

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
        screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    /**
     * The number field takes the focus before typing, as it would for a user, because Robolectric
     * would otherwise keep the activity's own focus.
     */
    private void send(String mobile, String email, String subject, String message) {
        EditText number = (EditText) screen.findViewById(R.id.enter_mob_no);
        TestSupport.focus(screen, number);
        number.setText(mobile);
        ((EditText) screen.findViewById(R.id.email_id)).setText(email);
        ((EditText) screen.findViewById(R.id.subject_id)).setText(subject);
        ((EditText) screen.findViewById(R.id.feedback_id)).setText(message);
        screen.findViewById(R.id.btn_submit_id).performClick();
    }

    @Test
    public void feedbackIsSentAndThanked() throws Exception {
        send("9000000001", "asha@mail.example", "Data", "Works well");
        // The server call runs off the main thread, so the test waits for the dialog instead of
        // checking at once.
        waitUntil(() -> screen.getFragmentManager().findFragmentByTag("Dialogg Fragment") != null);
        assertEquals("9000000001", OtherEndpoints.feedback.get(0).getString("mobile"));
        assertEquals("Works well", OtherEndpoints.feedback.get(0).getString("message"));
        DialogFragment thanks = (DialogFragment) screen.getFragmentManager().findFragmentByTag("Dialogg Fragment");
        thanks.getDialog().findViewById(R.id.success_ok_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLoggedInUserSendsWithoutANumber() throws Exception {
        TestSupport.login("9000000001");
        // The screen is built again after the login so that it starts with the session already
        // present.
        screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.enter_mob_no).getVisibility());
        send("", "asha@mail.example", "Bill", "Clear");
        waitUntil(() -> screen.getFragmentManager().findFragmentByTag("Dialogg Fragment") != null);
        // The number field is hidden and sent empty, yet a customer id and the logged-in mobile
        // still reach the server.
        assertEquals("1", OtherEndpoints.feedback.get(0).getString("customer_id"));
        assertEquals("9000000001", OtherEndpoints.feedback.get(0).getString("mobile"));
    }

    @Test
    public void emptyOrBadFieldsAreRefused() throws Exception {
        // Each send fails one local check in turn: a 5-digit number, an address with no dot in its
        // domain, a blank subject, and an empty message.
        send("90000", "asha@mail.example", "Data", "Works well");
        assertEquals(screen.getString(R.string.plzenter_valid_tele), ShadowToast.getTextOfLatestToast());
        send("9000000001", "asha@mail", "Data", "Works well");
        assertEquals(screen.getString(R.string.plzenter_valid_email), ShadowToast.getTextOfLatestToast());
        send("9000000001", "asha@mail.example", " ", "Works well");
        assertEquals(screen.getString(R.string.plzenter_sub), ShadowToast.getTextOfLatestToast());
        send("9000000001", "asha@mail.example", "Data", "");
        assertEquals(screen.getString(R.string.plzenter_feedbck), ShadowToast.getTextOfLatestToast());
        // None of the four refused sends reached the server.
        assertEquals(null, OperatorServer.lastCall("sendcustomerfeedback"));

        // a number not of the operator: the server's refusal is shown
        send("9999999999", "asha@mail.example", "Data", "Works well");
        // Five toasts means the four local refusals above plus the server's one, so waiting for a
        // count of 5 waits for the server's answer.
        waitUntil(() -> OperatorServer.lastCall("sendcustomerfeedback") != null && ShadowToast.shownToastCount() == 5);
        assertEquals("Please enter a valid mobile number.", ShadowToast.getTextOfLatestToast());
        // The refused feedback is not kept, so feedback.get(0) below is the corrected one.
        assertTrue(OtherEndpoints.feedback.isEmpty());

        // the corrected number is the one sent next
        send("9000000001", "asha@mail.example", "Data", "Works well");
        waitUntil(() -> screen.getFragmentManager().findFragmentByTag("Dialogg Fragment") != null);
        assertEquals("9000000001", OtherEndpoints.feedback.get(0).getString("mobile"));
    }
}
