/*
 * Tests the My account screens against the operator stub after logging in one number. open follows
 * the drawer click through MyAccountSelectNumberActivity, which with a single number goes straight
 * on. It then builds MyAccountActivity with a tabToShow extra that picks the pager page. page
 * finds a tab's fragment by class, and row asks a list's adapter for one row, so tests can read
 * and click rows without the list laying them out. Each tab test acts on its page and checks the
 * stub's recorded calls, its account data in AccountEndpoints, DBService, toasts, dialogs and the
 * intent started next.
 */
package com.talrimex.india.screens.MyAccount;

import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrimex.india.R;
import com.talrimex.india.TestSupport;
import com.talrimex.india.db.DBService;
import com.talrimex.india.model.MyAccount;
import com.talrimex.india.screens.Home.HomeActivity;
import com.talrimex.india.screens.Payment.PaymentOptionsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.operator.AccountEndpoints;
import stub.operator.OperatorServer;
import stub.operator.OperatorState;

/** My account: choosing the number, and the balance, DND, usage, transactions, itemised bills and VAS tabs. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    /**
     * The number every test logs in with; the stub's account data is read under it.
     */
    private static final String MOBILE = "9000000001";

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    /** Logs in, opens My account from the drawer (one number: straight on) on the given tab. */
    private static MyAccountActivity open(String tab) {
        HomeActivity home = TestSupport.login(MOBILE);
        home.findViewById(R.id.nav_menu_myaccount).performClick();
        Intent select = shadowOf(home).getNextStartedActivity();
        // The chooser is built from the intent the drawer click recorded; with one number it
        // starts MyAccountActivity for that number itself and finishes.
        Activity chooser = Robolectric.buildActivity(MyAccountSelectNumberActivity.class, select).setup().get();
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MyAccountActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MOBILE, intent.getStringExtra("mobno"));
        assertTrue(chooser.isFinishing());
        // tabToShow is given as a string; "2" makes page 2 the current item.
        final MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class,
                intent.putExtra("tabToShow", tab)).setup().get();
        // Polls until the activity has set its pager adapter.
        waitUntil(() -> account.mSectionsPagerAdapter != null);
        return account;
    }

    private static <T extends Fragment> View page(MyAccountActivity account, Class<T> type) {
        // Returns the first fragment of the type that has a view, and fails the test if none has.
        for (Fragment fragment : account.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** the row the list's adapter makes at the position (headers included), as the list shows it */
    private static View row(View page, int listId, int position) {
        ListView list = (ListView) page.findViewById(listId);
        // Passing null as the recycled view makes the adapter build a new row on each call, so a
        // row off screen can be read too; clicks on it run the listeners the adapter attached.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void chooseANumberAndOpenMyAccount() {
        MyAccountActivity account = open("2");
        // Six tabs, with tab "2" current; the account was asked for the number and cached in
        // DBService.
        assertEquals(6, account.mSectionsPagerAdapter.getCount());
        assertEquals(2, account.mViewPager.getCurrentItem());
        assertEquals(MOBILE, OperatorServer.lastCall("myaccountapi").optString("selected_mobile_no"));
        assertNotNull(DBService.getInstance(account).getMyAccountResponse(null, MOBILE));
        // With one number the toolbar chooser stays invisible.
        assertEquals(View.INVISIBLE, account.findViewById(R.id.chooose_no).getVisibility());

        // with two numbers the list is shown and the row clicked is the number opened
        MyAccount second = new MyAccount();
        // Adds a second number straight into DBService, so the chooser now lists two.
        second.setMobile("9000200002");
        second.setBal("77.34");
        second.setType("additional");
        DBService.getInstance(account).insertCustomerNumber(null, second);
        MyAccountSelectNumberActivity chooser = Robolectric.buildActivity(MyAccountSelectNumberActivity.class).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.select_number_listview);
        assertEquals(2, list.getCount());
        // Clicking position 1 picks the second row, and its number goes into the mobno extra.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        assertEquals("9000200002", intent.getStringExtra("mobno"));

        // the toolbar's chooser switches the number shown: its account is asked for
        MyAccountActivity other = Robolectric.buildActivity(MyAccountActivity.class, intent.putExtra("mobno", MOBILE)).setup().get();
        // The mobno extra is set back to the first number, so picking row 1 in the toolbar dialog
        // is a real switch, seen as a myaccountapi call for 9000200002.
        other.findViewById(R.id.chooose_no).performClick();
        waitUntil(() -> other.getFragmentManager().findFragmentByTag("Dialog Fragment") != null);
        ListView numbers = (ListView) ((android.app.DialogFragment) other.getFragmentManager().findFragmentByTag("Dialog Fragment"))
                .getDialog().findViewById(R.id.my_account_popup_list_id);
        numbers.performItemClick(null, 1, 1);
        waitUntil(() -> "9000200002".equals(OperatorServer.lastCall("myaccountapi").optString("selected_mobile_no")));
    }

    @Test
    public void anExpiredSessionEndsInTheLogin() {
        HomeActivity home = TestSupport.login(MOBILE);
        // After the stub expires sessions, opening My account finishes the screen, restarts
        // HomeActivity and clears both the stored token and the cached account.
        OperatorState.expireSessions();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class,
                new Intent(home, MyAccountActivity.class).putExtra("mobno", MOBILE)).setup().get();
        waitUntil(() -> account.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertNull(account.getSharedPreferences("user", 0).getString("session_token", null));
        assertNull(DBService.getInstance(account).getMyAccountResponse(null, MOBILE));
    }

    @Test
    public void balanceTabShowsThePacks() {
        View page = page(open("0"), MyAccountFragmentBalance.class);
        RecyclerView packs = (RecyclerView) page.findViewById(R.id.my_account_balance_drawerList_id);
        // A RecyclerView creates child views only on layout, so it is measured and laid out at
        // 1000 by 3000 pixels, room for all four packs, before getChildAt is used.
        packs.measure(0, 0);
        packs.layout(0, 0, 1000, 3000);
        assertEquals(4, packs.getAdapter().getItemCount());
        // The fourth pack's benefit ends with its data, 1.2 GB; the second pack's shows its call
        // rate.
        TextView data = (TextView) packs.getChildAt(3).findViewById(R.id.benefit_field);
        assertTrue(data.getText().toString(), data.getText().toString().endsWith("1.2 GB"));
        TextView rate = (TextView) packs.getChildAt(1).findViewById(R.id.benefit_field);
        assertTrue(rate.getText().toString().contains("All local calls @ 25p/Min"));
    }

    @Test
    public void usageTabListsTheRecords() {
        View page = page(open("2"), MyAccountFragmentUsage.class);
        // Three usage records; row 2 shows its duration as 02:15.
        assertEquals(3, ((ListView) page.findViewById(R.id.usage_listview_id)).getCount());
        View voice = row(page, R.id.usage_listview_id, 2);
        assertEquals("02:15", ((TextView) voice.findViewById(R.id.usage_duration_value_id)).getText().toString());
    }

    @Test
    public void transactionsTabBuysAPlanAgainThatIsStillSold() {
        MyAccountActivity account = open("3");
        View page = page(account, MyAccountFragmentTransactions.class);
        // Row 2's buy button is disabled while row 0's is enabled.
        assertFalse(row(page, R.id.tr_listview_id, 2).findViewById(R.id.tr_details_buy_btn_id).isEnabled());
        View first = row(page, R.id.tr_listview_id, 0);
        // Tapping the pack name opens a details dialog showing the plan.
        first.findViewById(R.id.tr_pack_id).performClick();
        assertEquals("1 GB data", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.call_id)).getText().toString());
        View buy = first.findViewById(R.id.tr_details_buy_btn_id);
        assertTrue(buy.isEnabled());
        buy.performClick();
        // Polls with peek, which leaves the intent in place, before taking it.
        waitUntil(() -> shadowOf(account).peekNextStartedActivity() != null);
        Intent payment = shadowOf(account).getNextStartedActivity();
        assertEquals(PaymentOptionsActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("past_trans", payment.getStringExtra("page_key"));
        // The payment intent carries the source page past_trans, plan id 1601 and the number.
        assertEquals("1601", payment.getStringExtra("planid"));
        assertEquals(MOBILE, payment.getStringExtra("selected_mobile_no"));
    }

    @Test
    public void vasTabDeactivatesAServiceOnce() throws Exception {
        MyAccountActivity account = open("5");
        // Row 0's link deactivates that service with one deactivatevasservice call for option
        // HUI0042076, leaving one VAS entry in the stub's account.
        View link = row(page(account, MyAccountFragmentVAS.class), R.id.vas_listview_id, 0).findViewById(R.id.vas_activate_value_id);
        link.performClick();
        waitUntil(() -> account.getFragmentManager().findFragmentByTag("Dialog Fragment") != null);
        assertEquals("HUI0042076", OperatorServer.lastCall("deactivatevasservice").optString("option_value"));
        assertEquals(1, AccountEndpoints.account(MOBILE).getJSONArray("vas").length());
        // A second click on the same row now yields a toast saying the service is not active.
        link.performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not active"));
    }

    @Test
    public void dndTabSwitchesAnOption() throws Exception {
        MyAccountActivity account = open("1");
        View page = page(account, MyAccountFragmentDND.class);
        // the header is row 0: row 1 is "All Block", off; row 3 "Real Estate", on
        TextView allBlock = (TextView) row(page, R.id.dnd_listview_id, 1).findViewById(R.id.dnd_status);
        // An option that is off offers to activate, so its label starts with that word.
        assertTrue(allBlock.getText().toString().toLowerCase().startsWith("activate"));
        // Each click answers in a dialog whose text names the option and its new state, which
        // message reads.
        allBlock.performClick();
        waitUntil(() -> message().contains("All Block has been activated"));
        row(page, R.id.dnd_listview_id, 3).findViewById(R.id.dnd_status).performClick();
        waitUntil(() -> message().contains("Real Estate has been deactivated"));
        // List rows are shifted by the header: row 1 is dnd entry 0 and row 3 is entry 2 in the
        // stub's account.
        org.json.JSONArray dnd = AccountEndpoints.account(MOBILE).getJSONArray("dnd");
        assertEquals("active", dnd.getJSONObject(0).getString("status"));
        assertEquals("deactive", dnd.getJSONObject(2).getString("status"));
    }

    /** the text of the result dialog shown last */
    private static String message() {
        // Returns an empty string when no dialog or no message view exists, so waitUntil can call
        // it before the dialog opens.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View text = dialog == null ? null : dialog.findViewById(R.id.otp_message_id);
        return text == null ? "" : ((TextView) text).getText().toString();
    }

    @Test
    public void itemisedBillsAreMailedToAValidAddress() {
        MyAccountActivity account = open("4");
        row(page(account, MyAccountFragmentItemisedBills.class), R.id.itemized_listview_id, 0)
                .findViewById(R.id.btn_itemized_email_id).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = (EditText) dialog.findViewById(R.id.new_email_address);
        // An empty address and "a@b" are both refused with the same toast.
        for (String bad : new String[] {"", "a@b"}) {
            email.setText(bad);
            dialog.findViewById(R.id.ok_button_id).performClick();
            assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        }
        email.setText("asha@mail.example");
        dialog.findViewById(R.id.ok_button_id).performClick();
        waitUntil(() -> "Thank you. Itemized bill has been sent to your e-mail ID.".equals(ShadowToast.getTextOfLatestToast()));
        // A valid address sends exactly one bill, with id number-1 for the first bill, and one
        // senditemisedbill call, so the refused tries sent nothing.
        assertEquals(1, AccountEndpoints.billsSent.size());
        assertEquals(MOBILE + "-1", AccountEndpoints.billsSent.get(0).optString("bill_id"));
        assertEquals(1, OperatorServer.calls.stream().filter(c -> c.contains("senditemisedbill")).count());
    }

    @Test
    public void anItemisedBillIsBoughtThroughThePaymentOptions() {
        MyAccountActivity account = open("4");
        page(account, MyAccountFragmentItemisedBills.class).findViewById(R.id.btn_it_buy).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // OK with the address still empty sends no getitemisedpaymentinfo request.
        dialog.findViewById(R.id.ok_button_id).performClick();
        assertNull(OperatorServer.lastCall("getitemisedpaymentinfo"));
        ((EditText) dialog.findViewById(R.id.new_email_address)).setText("asha@mail.example");
        dialog.findViewById(R.id.ok_button_id).performClick();
        // With an address the payment screen is started with the itemised screen type, amount 50,
        // the number, the address and the payu gateway.
        waitUntil(() -> shadowOf(account).peekNextStartedActivity() != null);
        Intent payment = shadowOf(account).getNextStartedActivity();
        assertEquals(PaymentOptionsActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("MyAccItemised", payment.getStringExtra("screen_type"));
        assertEquals("50", payment.getStringExtra("recharge_amount"));
        assertEquals(MOBILE, payment.getStringExtra("selected_mobile_no"));
        assertEquals("asha@mail.example", payment.getStringExtra("email_id"));
        assertEquals("payu", payment.getStringExtra("gateway_type"));
    }
}
