/*
 * Tests the profile screen opened from the home drawer: it validates the typed name and e-mail,
 * takes a date of birth from a picker and saves. Logged in, a valid save reaches OperatorServer's
 * updatecustomerprofile, the local database and the "user" preferences, and the home greeting then
 * shows the new name. Logged out, the profile is kept only in the preferences. Invalid input shows
 * a toast and sends no update. open checks the name already on file, then types the given name and
 * e-mail, so each test starts from known values.
 */
package com.talrimex.india.screens.OtherNavigation;

import static com.talrimex.india.TestSupport.fragment;
import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.talrimex.india.R;
import com.talrimex.india.TestSupport;
import com.talrimex.india.db.DBService;
import com.talrimex.india.screens.Home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.operator.OperatorServer;
import stub.operator.OperatorState;

/** Editing the name, e-mail and date of birth of the logged-in customer. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    /** The profile screen as the drawer's "edit profile" opens it, with the name and e-mail typed in. */
    private static EditProfileActivity open(String name, String email) {
        HomeActivity home = TestSupport.login("9000000001");
        home.findViewById(R.id.edit_profile_id).performClick();
        EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The screen is prefilled from the stored profile; Asha is the customer's name before any
        // edit.
        assertEquals("Asha", ((EditText) screen.findViewById(R.id.enter_name_id)).getText().toString());
        ((EditText) screen.findViewById(R.id.enter_name_id)).setText(name);
        EditText email1 = (EditText) screen.findViewById(R.id.enter_email_id);
        email1.setText(email);
        TestSupport.focus(screen, email1);
        return screen;
    }

    @Test
    public void theProfileIsSavedAndTheDashboardGreetsTheNewName() {
        EditProfileActivity screen = open("Asha Rao", "asha@mail.example");
        screen.findViewById(R.id.dob_id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 0 is January; the screen shows it as 1,
        // giving 2000-1-15 without zero padding.
        picker.updateDate(2000, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted to the main looper, so the chosen date is in the view
        // before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("2000-1-15", ((TextView) screen.findViewById(R.id.dob_id)).getText().toString());

        screen.findViewById(R.id.update_btn_id).performClick();
        // The screen finishes right on the click, while the confirming toast comes later and has
        // to be waited for.
        assertTrue(screen.isFinishing());
        waitUntil(() -> "Your profile was updated.".equals(ShadowToast.getTextOfLatestToast()));
        // Name and e-mail are checked in the server's customer record; the date is checked
        // locally, in the database and under dateOfBirth in the "user" preferences.
        assertEquals("Asha Rao", OperatorState.customerOf("9000000001").optString("customer_name"));
        assertEquals("asha@mail.example", OperatorState.customerOf("9000000001").optString("customer_email"));
        assertEquals("2000-1-15", DBService.getInstance(screen).getCustomerProfile(null).getDob());
        assertEquals("2000-1-15", screen.getSharedPreferences("user", 0).getString("dateOfBirth", null));

        // A new home screen shows the updated name; its home fragment and that fragment's view are
        // created later, so both are waited for.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> fragment(home, "homeFragment") != null && fragment(home, "homeFragment").getView() != null);
        assertEquals("Hello Asha Rao", ((TextView) fragment(home, "homeFragment").getView()
                .findViewById(R.id.home_welcome)).getText().toString());
    }

    @Test
    public void anInvalidEmailOrNoNameIsRefusedWithoutACall() {
        EditProfileActivity screen = open("Asha", "asha@mail");
        screen.findViewById(R.id.update_btn_id).performClick();
        assertEquals("Please enter a valid e-mail ID", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.enter_name_id)).setText(" ");
        ((EditText) screen.findViewById(R.id.enter_email_id)).setText("asha@mail.example");
        // With a valid e-mail, a name of one space is still refused, so a blank name counts as
        // missing.
        screen.findViewById(R.id.update_btn_id).performClick();
        assertEquals("Enter name", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // lastCall is null: neither refused click reached updatecustomerprofile.
        assertEquals(null, OperatorServer.lastCall("updatecustomerprofile"));
    }

    @Test
    public void loggedOutTheProfileIsOnlyKeptOnThePhone() {
        // Built directly, with no login before it.
        EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.enter_name_id)).setText("Ravi");
        EditText email = (EditText) screen.findViewById(R.id.enter_email_id);
        email.setText("ravi@mail");
        screen.findViewById(R.id.update_btn_id).performClick();
        assertEquals("Please enter a valid e-mail ID", ShadowToast.getTextOfLatestToast());
        // An empty e-mail passes where an invalid one was refused, so the e-mail may be left out.
        email.setText("");
        screen.findViewById(R.id.update_btn_id).performClick();
        assertEquals("Your profile was updated.", ShadowToast.getTextOfLatestToast());
        // The name lands under name in the "user" preferences, and no update call is sent.
        assertEquals("Ravi", screen.getSharedPreferences("user", 0).getString("name", null));
        assertEquals(null, OperatorServer.lastCall("updatecustomerprofile"));
    }
}
