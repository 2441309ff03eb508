/*
 * Checks the promo code screen after a login: its pager shows one page per code served by the
 * stub, and the copy button stores the shown code in the "user" preferences, starts
 * ProductPlansActivity and finishes the promo screen.
 */
package com.talrimex.india.screens.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talrimex.india.R;
import com.talrimex.india.TestSupport;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.operator.OperatorServer;

/** Promo codes: the valid codes of the home answer, one page each; copy keeps the code and opens the plans. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeActivityTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    @Test
    public void theValidCodesShowAndCopyOpensThePlans() {
        TestSupport.login("9000000001");
        PromoCodeActivity activity = Robolectric.buildActivity(PromoCodeActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_promo_id);
        // Two codes give two pages; page 1 is titled with the second code, DATA10.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("DATA10", pager.getAdapter().getPageTitle(1));
        // FragmentPagerAdapter tags each page fragment "android:switcher:" plus the pager id and
        // position, so this finds the fragment of page 0.
        View page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_promo_id + ":0").getView();
        assertEquals("APP25", ((TextView) page.findViewById(R.id.promo_code_id)).getText().toString());
        page.findViewById(R.id.promo_copy_btn_id).performClick();
        // Copying stores the code shown on page 0, APP25, under copypromocode.
        assertEquals("APP25", activity.getSharedPreferences("user", 0).getString("copypromocode", null));
        Intent plans = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductPlansActivity.class.getName(), plans.getComponent().getClassName());
        // The promo screen finishes itself once the plans screen is started.
        assertTrue(activity.isFinishing());
    }
}
