/*
 * Runs the payment step: it turns the post data of the "payuConfig" extra into ordered form
 * fields, posts them with JsonTaskBase behind a wait dialog, and hands the answer back to the
 * caller through setResult. The running task and the activity share one retained single-slot
 * array, so a configuration change that re-creates the activity points the pending callback at the
 * new instance instead of starting a second post. The result intent carries the original extras
 * minus the config, plus the raw answer under "result".
 */
package com.talrimex.india.screens.Payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.payu.india.Model.PayuConfig;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.JsonTaskBase;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * The PayU payment step: posts the post data of the "payuConfig" extra (name=value pairs joined
 * by '&amp;') to the gateway and returns its answer to the caller (started for result 100): RESULT_OK
 * when the gateway answers "success", RESULT_CANCELED otherwise, with the answer under "result"
 * and the transaction extras it was given.
 */
public class PaymentsActivity extends AppCompatActivity {

    /**
     * Single slot shared with the pending task's callback; it is returned from
     * onRetainCustomNonConfigurationInstance so it survives re-creation, and each new instance
     * writes itself into slot 0.
     */
    private PaymentsActivity[] target;

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return target;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APIUtils.registerActivityEvent(this, "PayU Payment");
        // A non-null value means this is a re-created instance while the first post is still
        // pending, so it only takes over the slot and returns without posting again.
        target = (PaymentsActivity[]) getLastCustomNonConfigurationInstance();
        if (target != null) {
            target[0] = this;
            return;
        }
        // First creation: the slot is made here, before the task starts, so the callback always
        // finds an instance in target[0].
        target = new PaymentsActivity[] { this };
        try {
            PayuConfig payuConfig = getIntent().getParcelableExtra("payuConfig");
            LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
            // Names are kept raw and values URL-decoded as UTF-8; a pair without '=' or with an
            // empty name (equals <= 0) is dropped, e.g. "txnid=a%20b&amount=10&=x&flag" gives
            // txnid="a b", amount="10". A repeated name keeps its first position but takes the
            // last value.
            for (String pair : payuConfig.getData().split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    postParams.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
            new JsonTaskBase() {
                @Override
                protected void onPreExecute() {
                    APIUtils.showDialog(PaymentsActivity.this, Application.getString("plz_wait", R.string.plz_wait),
                            Application.getString("payment_gateway_redirection", R.string.payment_gateway_redirection), false);
                }

                @Override
                protected void onTaskComplete(JSONObject answer) {
                    APIUtils.dismissDialog();
                    // Reads the slot rather than PaymentsActivity.this, because the instance that
                    // started the task may have been destroyed by a rotation while the post was
                    // running.
                    PaymentsActivity activity = target[0];
                    Intent data = new Intent();
                    data.putExtras(activity.getIntent());
                    // Every other extra of the incoming intent is echoed back, so the caller gets
                    // its own transaction fields along with the answer.
                    data.removeExtra("payuConfig");
                    data.putExtra("result", answer == null ? "" : answer.toString());
                    // A null answer or any status other than "success" (case ignored) counts as
                    // not paid.
                    boolean paid = answer != null && "success".equalsIgnoreCase(answer.optString("status"));
                    activity.setResult(paid ? RESULT_OK : RESULT_CANCELED, data);
                    activity.finish();
                }
            }.execute("https://secure.payu.example/_payment", 2, postParams);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure before the post, such as a missing "payuConfig" extra, ends the screen
            // without calling setResult, which the caller receives as RESULT_CANCELED.
            finish();
        }
    }
}
