/*
 * Shows either a payment-pending or a payment-failed screen, chosen by the status extra, and sets
 * the toolbar title to match. The pending branch uses the delay layout and posts a notification
 * asking the user to check later. Any other status uses the failure layout; its message changes
 * when coming_from is "recharge", and its retry button returns to HomeActivity. Both branches post
 * a notification built with an intent for ProductPlansActivity.
 */
package com.talrimex.india.screens.Payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.screens.Home.HomeActivity;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;

public class PaymentFailureActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Each branch assigns this before the toolbar is built below.
        String actionbartitle = null;
        try {
            String status = getIntent().getStringExtra("status");
            actionbartitle = Application.getString("payment_failed_title", R.string.payment_failed_title);
            // Only "pending", trimmed and in any letter case, selects this branch; for example "
            // Pending " does, while null or "false" falls through to the failure branch.
            if (status != null && status.trim().equalsIgnoreCase("pending")) {
                APIUtils.registerActivityEvent(PaymentFailureActivity.this, "Payment pending");
                actionbartitle = Application.getString("payment_pending", R.string.payment_pending);
                setContentView(R.layout.activity_payment_delay);
                TextView holdOn = (TextView) findViewById(R.id.holdOn);
                holdOn.setText(Application.getString("hold_moment_text", R.string.hold_moment_text));
                TextView tv = (TextView) findViewById(R.id.tv);
                tv.setText(Application.getString("hold_moment_refund_text", R.string.hold_moment_refund_text));

                Intent intent = new Intent(this, ProductPlansActivity.class);
                // The notification is built with an intent for the plans screen.
                Util.showNotification(this, PaymentFailureActivity.this, intent, "Please check the status later");
            } else {
                APIUtils.registerActivityEvent(PaymentFailureActivity.this, "Payment failed");
                setContentView(R.layout.activity_payment_failed);
                TextView errorTextView = (TextView) findViewById(R.id.erotv1);
                errorTextView.setText(Application.getString("payment_failed_text", R.string.payment_failed_text));
                TextView tv_failure_message = (TextView) findViewById(R.id.tv_failure_message);
                tv_failure_message.setText(Application.getString("failed_payment_msg", R.string.failed_payment_msg));
                String comingFrom = getIntent().getStringExtra("coming_from");
                // Only a coming_from value of "recharge" replaces the generic failure message.
                if (comingFrom != null && comingFrom.trim().equalsIgnoreCase("recharge")) {
                    tv_failure_message.setText(Application.getString("recharge_failure_message", R.string.recharge_failure_message));
                }
                TextView btnFailure = (TextView) findViewById(R.id.btnBankPaymentFailed);
                btnFailure.setText(Application.getString("try_again", R.string.try_again));
                btnFailure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent homeIntent = new Intent(PaymentFailureActivity.this, HomeActivity.class);
                        // CLEAR_TOP returns to an existing HomeActivity in the back stack,
                        // clearing the screens above it, and finish removes this screen as well.
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(homeIntent);
                        finish();
                    }
                });
                Intent intent = new Intent(this, ProductPlansActivity.class);
                Util.showNotification(this, PaymentFailureActivity.this, intent, "Apology, Click to Retry");
            }

            // Built after either branch, so the title is the pending or failed text chosen above.
            Toolbar toolbar = APIUtils.setPageTitle(this, actionbartitle);
            setSupportActionBar(toolbar);
            View v = toolbar.getChildAt(0);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(PaymentFailureActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reports a resume to AppsFlyer on both onStart and onResume, and a pause in onPause.
        AppsFlyerLib.onActivityResume(PaymentFailureActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(PaymentFailureActivity.this);
    }
}
