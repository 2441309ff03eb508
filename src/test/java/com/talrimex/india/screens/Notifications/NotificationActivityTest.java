/*
 * Drives the notifications screen from the home screen under Robolectric, against an
 * OperatorServer started before each test and stopped after it. open follows the home screen's
 * notification title to the screen it starts for a result, then waits for its rows. click finds
 * rows by their title text, clicks one view inside them and returns the next screen that was
 * started. The tests check three things: opening the list reports the rows as read and clears the
 * home badge, each row's redirect picks its target screen and extras, and Buy hands the checked
 * amount to the payment options.
 */
package com.talrimex.india.screens.Notifications;

import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrimex.india.R;
import com.talrimex.india.TestSupport;
import com.talrimex.india.screens.Home.ExclusiveActivity;
import com.talrimex.india.screens.Home.HomeActivity;
import com.talrimex.india.screens.Payment.PaymentOptionsActivity;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.operator.OperatorServer;
import stub.operator.OtherEndpoints;

/** The notifications list: read status and the home badge, the redirects, Buy. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Before
    public void start() throws Exception {
        // Paired with stop below, so every test runs against a server started for it alone.
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    /**
     * The screen is built from the very intent the home screen started for a result, so it sees
     * the same extras. rows is the number of list children to wait for, because the rows appear
     * after setup returns.
     */
    private static NotificationActivity open(HomeActivity home, int rows) {
        home.findViewById(R.id.notif_title_id).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.notification_list_id);
        // getChildCount counts only the row views the list has laid out, so the wait ends once
        // rows are on screen, not merely loaded.
        waitUntil(() -> list.getChildCount() == rows);
        return screen;
    }

    /** clicks the view of the row with that title; returns the screen it starts */
    private static Intent click(NotificationActivity screen, String title, int view) {
        // Each row with a matching title gets the click; the loop does not stop at the first
        // match.
        ListView list = (ListView) screen.findViewById(R.id.notification_list_id);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.notif_text_title)).getText().toString())) {
                row.findViewById(view).performClick();
            }
        }
        // getNextStartedActivity takes the intent out of the queue, so each click reads the screen
        // it started; it is null when the click started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void openingTheListMarksItReadAndTheHomeCountFollows() {
        // This number's badge starts at 3, which is also the row count open waits for.
        HomeActivity home = TestSupport.login("9000000001");
        TextView count = (TextView) home.findViewById(R.id.noti_count);
        assertEquals("3", count.getText().toString());
        NotificationActivity screen = open(home, 3);
        // split gives one piece more than there are occurrences while text follows the last one.
        // Four pieces therefore mean updatenotificationreadstatus appears three times in the
        // recorded calls, as many as there are rows.
        waitUntil(() -> OperatorServer.calls.toString().split("updatenotificationreadstatus").length == 4);
        // Delivers the notifications screen's result code and intent to the home screen as if it
        // had returned; the badge is checked only after this hand-back.
        shadowOf(home).receiveResult(new Intent(home, NotificationActivity.class), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        assertEquals(View.INVISIBLE, count.getVisibility());

        // the stand-in kept the read status: the next start of the app shows no unread count
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A second home screen is built, and its count must reach 0, showing the read status
        // outlived the first home screen.
        TextView countAgain = (TextView) again.findViewById(R.id.noti_count);
        waitUntil(() -> "0".equals(countAgain.getText().toString()));
    }

    @Test
    public void theRowsOpenTheirScreensAndBuyChecksTheAmount() throws Exception {
        TestSupport.login("9000000001");
        // Adds a fourth notification for "1" with redirect viewplan, so the list holds the three
        // earlier rows plus Plans.
        OtherEndpoints.addNotification("1", new JSONObject().put("notification_id", "4").put("title", "Plans")
                .put("notification_text", "New plans").put("notification_type", "normal").put("redirect", "viewplan"));
        // A new home screen is built so its badge counts the added notification; 4 is then both
        // the badge and the row count.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> "4".equals(((TextView) home.findViewById(R.id.noti_count)).getText().toString()));
        NotificationActivity screen = open(home, 4);

        // Clicks on the row layout follow each row's redirect; the icon and the Buy button are
        // separate views, clicked further down.
        assertEquals(HomeActivity.class.getName(), click(screen, "Welcome", R.id.notif_lay_id).getComponent().getClassName());
        assertEquals(ExclusiveActivity.class.getName(), click(screen, "Talktime 160", R.id.notif_lay_id).getComponent().getClassName());
        assertEquals(ProductPlansActivity.class.getName(), click(screen, "Plans", R.id.notif_lay_id).getComponent().getClassName());
        Intent plans = click(screen, "New internet packs", R.id.notif_lay_id);
        assertEquals(ProductPlansActivity.class.getName(), plans.getComponent().getClassName());
        // The row click passes the category number on as the category_No extra.
        assertEquals("1", plans.getStringExtra("category_No"));
        // the open icon looks the category up in the stored plans ("Special Offers" has plans: the number stays)
        assertEquals("1", click(screen, "New internet packs", R.id.notif_id).getStringExtra("category_No"));

        // Buy starts nothing at once, so the test waits for the payment options. The amount check
        // runs first, as the quickrechargedetailswithgentr call tagged with page_key notification.
        click(screen, "Talktime 160", R.id.notif_btn_buy_id);
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent payment = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentOptionsActivity.class.getName(), payment.getComponent().getClassName());
        // The expected amount 150 differs from the 160 in the title, so the extra is not taken
        // from the title text.
        assertEquals("150", payment.getStringExtra("amount"));
        assertEquals("notification", OperatorServer.lastCall("quickrechargedetailswithgentr").getString("page_key"));
    }

    @Test
    public void aCategoryNamedInOtherLettersOpensItsPlans() throws Exception {
        TestSupport.login("9000000001");
        // The row names its category twice: by number, plan_category 1, and by an upper-case name.
        // The open icon must still yield category_No 1.
        OtherEndpoints.addNotification("1", new JSONObject().put("notification_id", "4").put("title", "Internet")
                .put("notification_text", "New packs").put("notification_type", "normal").put("redirect", "plancategory")
                .put("plan_category", "1").put("category_name", "INTERNET"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> "4".equals(((TextView) home.findViewById(R.id.noti_count)).getText().toString()));
        NotificationActivity screen = open(home, 4);
        assertEquals("1", click(screen, "Internet", R.id.notif_id).getStringExtra("category_No"));
    }
}
