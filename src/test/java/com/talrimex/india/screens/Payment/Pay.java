package com.talrimex.india.screens.Payment;

import static com.talrimex.india.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belretia.sdk.CitrusClient;
import com.talrimex.india.Application;
import com.talrimex.india.db.DBService;
import com.talrimex.india.model.ProductPlan;
import com.talrimex.india.screens.Payment.utils.TaskVerifyRechargeAmount;
import com.talrimex.india.utils.APIUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps of the payment tests: the amount check that opens the payment options, and running the screens it leads to. */
final class Pay {

    static final String NUMBER = "9000000001";

    private Pay() {
    }

    /** The amount check as the plan lists run it for the cached plan of that amount; returns the payment options screen it opens. */
    static PaymentOptionsActivity options(Activity home, String amount) {
        SharedPreferences prefs = home.getSharedPreferences("user", 0);
        HashMap<String, String> params = APIUtils.getCommonParam(prefs);
        waitUntil(() -> DBService.getInstance(home).getProductPlanResponse(null, "1", NUMBER) != null);
        for (ProductPlan plan : DBService.getInstance(home).getProductPlanResponse(null, "1", NUMBER).getProductPlans()) {
            if (plan.getPlanAmount().equals(amount)) {
                APIUtils.setCurrentProductPlan(plan);
                params.put("plan_id", plan.getPlanId());
            }
        }
        params.put("recharge_amount", amount);
        params.put("selected_mobile_no", NUMBER);
        params.put("page_key", "plans");
        new TaskVerifyRechargeAmount(home, prefs, params)
                .execute("https://www.carrier.example/apiv7/rechargenumber/quickrechargedetailswithgentr", 2, params);
        return run(PaymentOptionsActivity.class);
    }

    /** Waits until a screen of this class is started, and returns the intent it was started with. */
    static Intent started(Class<? extends Activity> screen) {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                next[0] = intent;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Runs the next started screen of this class with the intent it was given. */
    static <T extends Activity> T run(Class<T> screen) {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** The SDK's client is one per process: each test starts with none (the app sets it up again). */
    static void noSdkClient() throws Exception {
        Application.citrusClient = null;
        Field instance = CitrusClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Hands the finished screen's result to the screen that started it for this request code. */
    static void back(Activity from, Activity to, int requestCode) {
        shadowOf(to).callOnActivityResult(requestCode, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
