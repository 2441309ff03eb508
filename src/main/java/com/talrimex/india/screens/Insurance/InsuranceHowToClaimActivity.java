/*
 * Shows the how-to-claim page in a WebView, with the toolbar title taken from
 * Application.getString under the "how_to_claim" key. While a page loads, myWebClient keeps an
 * APIUtils progress dialog on screen, opening it in onPageStarted and closing it in
 * onPageFinished. Back, from the toolbar control or the device key, finishes with RESULT_CANCELED
 * and "MESSAGE" set to "-1".
 */
package com.talrimex.india.screens.Insurance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appsflyer.AppsFlyerLib;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.utils.APIUtils;

public class InsuranceHowToClaimActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_how_to_claim);
        APIUtils.registerActivityEvent(this, "How to Claim");
        Toolbar toolbar = (Toolbar) APIUtils.setPageTitle(this, Application.getString("how_to_claim", R.string.how_to_claim));
        setSupportActionBar(toolbar);
        // The toolbar's first child acts as the back button and goes through the same
        // onBackPressed as the device key.
        toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        WebView myWebView = (WebView)findViewById(R.id.webView);
        // Scripts must be enabled before the page is requested for the loaded content to run them.
        myWebView.getSettings().setJavaScriptEnabled(true);
        // Without this client, links would leave the app for a browser and the loading dialog
        // would never appear.
        myWebView.setWebViewClient(new myWebClient());
        myWebView.loadUrl("https://www.insurance-portal.example/apiv7/registration/insurancehowtoclaim");
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; setResult must precede finish for the cancel result
        // to reach the caller.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("MESSAGE","-1");
        setResult(Activity.RESULT_CANCELED,returnIntent);
        finish();
    }
    public class myWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            APIUtils.showDialog(InsuranceHowToClaimActivity.this,
                    Application.getString("plz_wait", R.string.plz_wait),
                    Application.getString("loading", R.string.loading),false);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            APIUtils.dismissDialog();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume pair with the lifecycle; resume is sent from both onStart and
        // onResume.
        AppsFlyerLib.onActivityPause(InsuranceHowToClaimActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppsFlyerLib.onActivityResume(InsuranceHowToClaimActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(InsuranceHowToClaimActivity.this);
    }
}
