/*
 * Tests the screen listing the numbers of the logged-in account, against an OperatorServer started
 * per test. A number is added after an OTP check, and removed the same way. open reaches the
 * screen through the home drawer's add-new-number view, and add drives the add dialog through its
 * two steps, waiting for a toast after each. rows reads the list adapter's count. Results are
 * checked in the toast, in the local database via DBService and in the account's numbers in
 * OperatorState. After an add the screen finishes and starts itself again, and after a remove it
 * also starts itself again, so tests build the next screen from that intent.
 */
package com.talrimex.india.screens.OtherNavigation;

import static com.talrimex.india.TestSupport.fragment;
import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talrimex.india.R;
import com.talrimex.india.TestSupport;
import com.talrimex.india.db.DBService;
import com.talrimex.india.model.MyAccount;
import com.talrimex.india.screens.Home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.operator.OperatorServer;
import stub.operator.OperatorState;

/** Adding a number to the account with its OTP, and removing one. */
@RunWith(RobolectricTestRunner.class)
public class AddNewNumberActivityTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    /** The numbers screen as the drawer's "add new number" opens it. */
    private static AddNewNumberActivity open() {
        HomeActivity home = TestSupport.login("9000000001");
        home.findViewById(R.id.add_new_id).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(AddNewNumberActivity.class, intent).setup().get();
    }

    private static int rows(AddNewNumberActivity screen) {
        // Uses the adapter's item count rather than laid-out children, so it can be read right
        // after setup with no wait.
        return ((ListView) screen.findViewById(R.id.add_new_listview_id)).getAdapter().getCount();
    }

    /** Types the number into the add dialog (an OTP is sent), then the OTP, and confirms. */
    private static void add(AddNewNumberActivity screen, String mobile, boolean rightOtp) {
        // The dialog fragment is found by its tag, and the wait covers it being added after the
        // click.
        screen.findViewById(R.id.btn_add_new_no).performClick();
        waitUntil(() -> fragment(screen, "Dialog Fragment") != null);
        Dialog dialog = ((DialogFragment) fragment(screen, "Dialog Fragment")).getDialog();
        // The toast is cleared before each step so each wait stops on the toast that step
        // produced.
        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.mobileEditText)).setText(mobile);
        // Typing the number alone sends the OTP. Its toast marks that the OTP now exists in
        // OperatorState for otpFor to read.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // For a wrong OTP the typed value can never equal the real one: it is "000000" unless the
        // real OTP is itself "000000", in which case it is "111111". With a real OTP of 482913,
        // 000000 is typed.
        String otp = OperatorState.otpFor(mobile);
        ((EditText) dialog.findViewById(R.id.otpEditText)).setText(rightOtp ? otp : "000000".equals(otp) ? "111111" : "000000");
        // Cleared again because the OTP toast is still the latest, and the wait below would
        // otherwise end on it at once.
        ShadowToast.reset();
        dialog.findViewById(R.id.add_cnfm_button_id).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void aNumberIsAddedWithItsOtp() throws Exception {
        AddNewNumberActivity screen = open();
        // Before any add, the login number is the only row.
        assertEquals(1, rows(screen));
        add(screen, "9000300003", true);
        assertEquals("The number 9000300003 was added to your account.", ShadowToast.getTextOfLatestToast());
        // A successful add finishes the screen; the screen built from the intent it started shows
        // the new list.
        assertTrue(screen.isFinishing());
        AddNewNumberActivity again = Robolectric.buildActivity(AddNewNumberActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(2, rows(again));
        // The added number is stored at index 1, after the login number, together with its circle,
        // UP East.
        assertEquals("UP East", DBService.getInstance(again).getCustomerNumbers(null).get(1).getCircle());
        // The server keeps the account's numbers in order, login number first.
        assertEquals("[\"9000000001\",\"9000300003\"]", OperatorState.customerOf("9000000001").getJSONArray("numbers").toString());
        // capturesimdetail is waited for rather than asserted, since it comes after the add; its
        // call_at marks it as made for a secondary number.
        waitUntil(() -> OperatorServer.lastCall("capturesimdetail").optString("call_at").equals("SecondaryNumber"));
    }

    @Test
    public void aWrongOtpOrAShortNumberIsRefusedAndFiveNumbersAreTheMost() throws Exception {
        AddNewNumberActivity screen = open();
        // A wrong OTP leaves both the local list and the server's numbers at one.
        add(screen, "9000300003", false);
        assertEquals("The OTP you entered is wrong.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DBService.getInstance(screen).getCustomerNumbers(null).size());
        assertEquals(1, OperatorState.customerOf("9000000001").getJSONArray("numbers").length());

        screen.findViewById(R.id.btn_add_new_no).performClick();
        waitUntil(() -> fragment(screen, "Dialog Fragment") != null);
        Dialog dialog = ((DialogFragment) fragment(screen, "Dialog Fragment")).getDialog();
        ((EditText) dialog.findViewById(R.id.mobileEditText)).setText("90003");
        ((EditText) dialog.findViewById(R.id.otpEditText)).setText("123456");
        // The call count is noted before confirming, so the check after it can show the five-digit
        // number was refused with no request sent.
        int calls = OperatorServer.calls.size();
        dialog.findViewById(R.id.add_cnfm_button_id).performClick();
        // The toast is read at once, with no wait, so this refusal happens on the click itself.
        assertEquals("Please enter a valid 10 digit mobile number", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, OperatorServer.calls.size());

        // Inserts 9000300002 to 9000300005 straight into the database: four numbers that make five
        // with the login number.
        for (int i = 2; i <= 5; i++) {
            MyAccount account = new MyAccount();
            account.setMobile("900030000" + i);
            account.setBal("10.00");
            DBService.getInstance(screen).insertCustomerNumber(null, account);
        }
        // Built without an intent, this screen shows five rows from the inserted numbers, and at
        // five the add button is GONE.
        AddNewNumberActivity full = Robolectric.buildActivity(AddNewNumberActivity.class).setup().get();
        assertEquals(5, rows(full));
        assertEquals(View.GONE, full.findViewById(R.id.btn_add_new_no).getVisibility());
    }

    @Test
    public void anAdditionalNumberIsRemovedWithItsOtp() throws Exception {
        AddNewNumberActivity first = open();
        add(first, "9000300003", true);
        AddNewNumberActivity screen = Robolectric.buildActivity(AddNewNumberActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.add_new_listview_id);
        // The first row, the login number, shows no remove button; only the added number's row is
        // clicked below.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.btn_remove_1).getVisibility());
        ShadowToast.reset();
        // Clicking remove both sends an OTP, shown by the toast, and opens RemoveFragment under
        // the same tag as the add dialog, so the wait checks its type.
        list.getChildAt(1).findViewById(R.id.btn_remove_1).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null && fragment(screen, "Dialog Fragment") instanceof RemoveFragment);
        Dialog dialog = ((RemoveFragment) fragment(screen, "Dialog Fragment")).getDialog();
        ((EditText) dialog.findViewById(R.id.otpView_id)).setText(OperatorState.otpFor("9000300003"));
        ShadowToast.reset();
        dialog.findViewById(R.id.cnfm_button_id).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The number 9000300003 was removed from your account.", ShadowToast.getTextOfLatestToast());
        // After removal the database and the server both hold only the login number again.
        assertEquals(1, DBService.getInstance(screen).getCustomerNumbers(null).size());
        assertEquals("[\"9000000001\"]", OperatorState.customerOf("9000000001").getJSONArray("numbers").toString());
        // As after an add, the screen starts a new AddNewNumberActivity.
        assertEquals(AddNewNumberActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
