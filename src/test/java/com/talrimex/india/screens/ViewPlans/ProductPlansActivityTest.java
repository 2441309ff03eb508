/*
 * Runs the plans screen for a number's circle and for a logged-in user, against the operator
 * server. plans builds the activity and waits until its pager has at least one tab. forNumber
 * gives the extras of a recharge for a typed number, and firstBuy finds the buy button of the
 * first plan in the current tab. The tests cover tab titles and the initial tab, the footer
 * banner, buying, a Hindi title, an expired session and a missing circle.
 */
package com.talrimex.india.screens.ViewPlans;

import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.TestSupport;
import com.talrimex.india.screens.Home.HomeActivity;
import com.talrimex.india.screens.Home.PromoCodeActivity;
import com.talrimex.india.screens.Payment.PaymentOptionsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.operator.OperatorServer;
import stub.operator.OperatorState;

/** View plans: the circle's plans fetched and stored, one tab per category, the footer banner, buy. */
@RunWith(RobolectricTestRunner.class)
public class ProductPlansActivityTest {

    @Before
    public void start() throws Exception {
        // Plans are fetched from this server, so it must run before the activity is built.
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
        // appLanguage is static and outlives the test, so the Hindi test's setting is put back to
        // English here.
        Application.appLanguage = "en";
    }

    private static ProductPlansActivity plans(Intent intent) {
        ProductPlansActivity activity = Robolectric.buildActivity(ProductPlansActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Tabs exist only once the plans have been fetched, so the wait needs an adapter with a
        // count above zero.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        return activity;
    }

    private static Intent forNumber(String mobile, String circleId) {
        // The source "rechargeany" together with a number and circle id selects the
        // recharge-for-a-number path.
        return new Intent().putExtra("source", "rechargeany").putExtra("mobno", mobile).putExtra("circleId", circleId);
    }

    /** the buy button of the first plan of the pager's current tab */
    private static View firstBuy(ProductPlansActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // getItem returns the tab's fragment, and its view holds that tab's plan list.
        View page = ((TabFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())).getView();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.product_plans_drawerList_id);
        // This expects the first row to be laid out; findViewHolderForAdapterPosition returns null
        // for a row that isn't.
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rchg_main_plan_buy_button_id);
    }

    @Test
    public void theCirclesPlansShowByCategoryWithTheBannerAndBuyChecksTheAmount() throws Exception {
        // The category "internet" picks the initial tab, which is index 1 here.
        ProductPlansActivity activity = plans(forNumber("9000000005", "1").putExtra("catname_prodplan", "internet"));
        PagerAdapter tabs = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        assertEquals("Talktime", tabs.getPageTitle(0));
        assertEquals("Combo Vouchers", tabs.getPageTitle(2));
        // The offers tab is last, and stays in English even in Hindi, as the next test checks.
        assertEquals("Exclusive Offers", tabs.getPageTitle(tabs.getCount() - 1));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_footer_banner).getVisibility());

        firstBuy(activity).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentOptionsActivity.class.getName(), payment.getComponent().getClassName());
        // Buy hands the plan id to payment with page_key "plans".
        assertEquals("1601", payment.getStringExtra("planid"));
        assertEquals("plans", payment.getStringExtra("page_key"));
        // Buying checks the plan amount through quickrechargedetailswithgentr, sent for circle
        // "1".
        assertEquals("1", OperatorServer.lastCall("quickrechargedetailswithgentr").getString("circle_id"));
    }

    @Test
    public void aCircleWithoutBannerHidesTheFooterAndHindiTitlesTheTabsByTheirCategory() {
        // With Hindi set, tab titles come from the category's Hindi name.
        Application.appLanguage = "hi";
        ProductPlansActivity activity = plans(forNumber("9000400004", "3"));
        // Circle 3 has no banner, so the footer is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_footer_banner).getVisibility());
        PagerAdapter tabs = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        assertEquals("\u091f\u0949\u0915\u091f\u093e\u0907\u092e", tabs.getPageTitle(0));
        assertEquals("Exclusive Offers", tabs.getPageTitle(tabs.getCount() - 1));
    }

    @Test
    public void aLoggedInUsersBannerOpensItsPageAndBuyingWithAnExpiredSessionGoesBackHome() {
        TestSupport.login("9000000001");
        // A logged-in user needs no extras: the plans follow from the session.
        ProductPlansActivity activity = plans(new Intent());
        activity.findViewById(R.id.product_plan_footer_banner_id).performClick();
        assertEquals(PromoCodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Expiring the session after the plans load makes the next server call, the buy check,
        // fail with the session-expired message.
        OperatorState.expireSessions();
        firstBuy(activity).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.otp_message_id) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.otp_message_id)).getText().toString()
                .equals(activity.getString(R.string.session_expired)));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_button).performClick();
        // OK on that message sends the user back to the home screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutACircleNothingIsFetchedAndTheWaitEnds() {
        // Without circleId nothing is fetched, yet the wait dialog must still be closed.
        Robolectric.buildActivity(ProductPlansActivity.class, new Intent().putExtra("source", "rechargeany").putExtra("mobno", "9000000005")).setup();
        assertTrue(TestSupport.waitDialogGone());
    }
}
