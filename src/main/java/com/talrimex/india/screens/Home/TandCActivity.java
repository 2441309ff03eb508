/*
 * Shows the terms page in a WebView with JavaScript enabled and shows a wait dialog while each
 * page loads. It returns a result to the caller: accept gives RESULT_OK with MESSAGE "1", while
 * the back key and the toolbar's first child give RESULT_CANCELED with "-1". The lifecycle methods
 * forward pause and resume events to the AppsFlyer library.
 */
package com.talrimex.india.screens.Home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;

import java.util.Map;

public class TandCActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conditions);
        APIUtils.registerActivityEvent(this, "Terms and Conditions");
        Toolbar toolbar1 = APIUtils.setPageTitle(this, Application.getString("terms_and_conditions", R.string.terms_and_conditions));
        setSupportActionBar(toolbar1);
        // The toolbar's first child acts as the back control and goes through onBackPressed, so it
        // returns the same cancel result as the back key.
        toolbar1.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        // The client is set before loading, so the first page load already shows and dismisses the
        // wait dialog.
        webView.setWebViewClient(new myWebClient());
        webView.loadUrl("https://www.carrier.example/api/registration/termsandcondition");
        webView.loadUrl("https://www.carrier.example/apiv7/registration/termsandcondition");
        TextView acceptContinue = (TextView) findViewById(R.id.acceptterms);
        acceptContinue.setText(Application.getString("accept_continue", R.string.accept_continue));
        acceptContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.trackProductEvent(TandCActivity.this, "Terms and Conditions", "Click on accept and Continue", "Terms and Conditions");
                Intent returnIntent = new Intent();
                // The caller reads MESSAGE, where "1" means the terms were accepted.
                returnIntent.putExtra("MESSAGE", "1");
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
        SharedPreferences userDetails = getSharedPreferences("user", MODE_PRIVATE);
        Map<String, String> params = APIUtils.getCommonParam(userDetails);
        params.put("page_name", "tnc");
    }


    @Override
    public void onBackPressed() {
        // super is not called, so the cancel result is set and the activity is finished here
        // rather than by the default back handling.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("MESSAGE", "-1");
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(this);
    }

    /**
     * Pairs each page start with the shared wait dialog and dismisses it when the page finishes.
     */
    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            APIUtils.showDialog(TandCActivity.this, Application.getString("plz_wait", R.string.plz_wait), Application.getString("loading", R.string.loading), false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            APIUtils.dismissDialog();
        }
    }

}
