/*
 * Drives CitrusLoginApi's dialog inside a Robolectric activity. It finds the dialog fragment by
 * its tag, fills in and clicks its views, and waits for PaymentServer or the listener to reach
 * each state. One test edits the contact details, logs in by OTP after one wrong code, and then
 * logs in again after signOut without using the dialog. The other test logs in by password after
 * one wrong password and then verifies the mobile number. successes counts listener successes
 * across logins, and dialog holds the last fragment found so that nextDialog can tell a
 * replacement from it.
 */
package com.belretia.sdk;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belretia.library.R;
import com.belretia.sdk.login.CitrusLoginApi;
import com.belretia.sdk.response.CitrusError;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stub.payment.PaymentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginFlowTest extends Sdk {

    private AppCompatActivity activity;
    private int successes;
    private Fragment dialog;

    /**
     * Each test needs a live activity, because the login dialog is added to that activity's
     * fragment manager.
     */
    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private void login(String mobile) {
        CitrusLoginApi api = new CitrusLoginApi.Builder(activity).mobile(mobile).environment(Environment.SANDBOX).build();
        api.setListener(new CitrusLoginApi.CitrusLoginApiListener() {
            @Override
            public void onError(CitrusError error) {
                // Any login error fails the test from inside the callback.
                throw new AssertionError(error.getMessage());
            }

            @Override
            public void onLoginCancelled() {
            }

            @Override
            public void onLoginSuccess() {
                successes++;
            }
        });
        api.doLogin();
    }

    /** Waits for the login dialog to show a view with this id. */
    private View dialogView(final int id) throws Exception {
        // The fragment is looked up once and then kept, so later calls search the same dialog
        // until nextDialog replaces it. The wait also covers the view not being inflated yet.
        waitFor(() -> {
            if (dialog == null) {
                dialog = activity.getSupportFragmentManager().findFragmentByTag("login_fragment");
            }
            return dialog != null && dialog.getView() != null && dialog.getView().findViewById(id) != null;
        });
        return dialog.getView().findViewById(id);
    }

    /** Waits for a new login dialog in place of the last one. */
    private void nextDialog() throws Exception {
        final Fragment last = dialog;
        // Waits for a fragment with the same tag that is not the one kept before, because the
        // edited-details step shows a fresh dialog.
        waitFor(() -> {
            dialog = activity.getSupportFragmentManager().findFragmentByTag("login_fragment");
            return dialog != null && dialog != last && dialog.getView() != null;
        });
    }

    private void type(int id, String text) throws Exception {
        ((EditText) dialogView(id)).setText(text);
    }

    @Test
    public void otpLoginAfterEditingContactDetails() throws Exception {
        login("9876543210");
        assertEquals("9876543210", ((TextView) dialogView(R.id.txt_input_mobile)).getText().toString());
        dialogView(R.id.btn_edit_details).performClick();
        type(R.id.edit_change_email, "ravi@mail.example");
        type(R.id.edit_change_mobile, "9833333333");
        dialogView(R.id.btn_get_me_started_with_edited_details).performClick();
        nextDialog();
        assertEquals("9833333333", ((TextView) dialogView(R.id.txt_input_mobile)).getText().toString());

        // PaymentServer has an OTP for the number only after the send request arrives. The wait
        // keeps the test from typing a code before one exists.
        dialogView(R.id.btn_send_otp).performClick();
        waitFor(() -> PaymentServer.otp("9833333333") != null);
        type(R.id.edit_otp, "000000");
        dialogView(R.id.btn_submit_otp).performClick();
        // The message view is fetched once and polled until the wrong code's text appears, and
        // only then is the correct code typed.
        final TextView message = (TextView) dialogView(R.id.txt_otp_message);
        waitFor(() -> message.getText().toString().equals("Incorrect OTP."));
        type(R.id.edit_otp, PaymentServer.otp("9833333333"));
        dialogView(R.id.btn_submit_otp).performClick();
        waitFor(() -> successes == 1);
        assertNotNull(client.getFullScopeToken());

        // the device token from that login logs the user in again without the dialog
        Outcome<com.belretia.sdk.response.CitrusResponse> signOut = new Outcome<>();
        client.signOut(signOut);
        signOut.value();
        // No dialog view is clicked during this login, so waiting for the second success is the
        // whole check.
        login("9833333333");
        waitFor(() -> successes == 2);
        assertNotNull(client.getFullScopeToken());
    }

    @Test
    public void passwordLoginThenMobileVerification() throws Exception {
        login("9800000001");
        // The password screen is expected here, with progress_indicator1 shown as checked.
        assertTrue(((android.widget.CheckBox) dialogView(R.id.progress_indicator1)).isChecked());
        type(R.id.edit_password, "wrong");
        dialogView(R.id.btn_login_password).performClick();
        final TextView error = (TextView) dialogView(R.id.txt_password_error);
        waitFor(() -> error.getText().toString().equals("Incorrect password."));
        type(R.id.edit_password, "secret123");
        dialogView(R.id.btn_login_password).performClick();
        waitFor(() -> successes == 1);

        // After the password success, the dialog moves on to a verification screen prefilled with
        // the same number.
        assertEquals("9800000001", ((EditText) dialogView(R.id.edit_mobile_no_for_verification)).getText().toString());
        dialogView(R.id.btn_verify_number_screen_next).performClick();
        waitFor(() -> PaymentServer.otp("9800000001") != null);
        type(R.id.edit_otp, PaymentServer.otp("9800000001"));
        dialogView(R.id.btn_submit_otp).performClick();
        // The flow ends when the dialog fragment is no longer added. After that, getUser must
        // report the number as verified.
        waitFor(() -> !dialog.isAdded());
        Outcome<CitrusUser> user = new Outcome<>();
        client.getUser(user);
        assertTrue(user.value().isMobileVerified());
    }
}
