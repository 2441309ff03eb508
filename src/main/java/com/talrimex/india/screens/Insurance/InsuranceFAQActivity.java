/*
 * Shows the insurance FAQ page inside a WebView under a toolbar titled "FAQ's". The nested
 * myWebClient opens an APIUtils progress dialog when a page starts loading and dismisses it when
 * loading finishes, so the two callbacks must stay paired. Leaving through either the toolbar back
 * control or the system back key ends the activity with RESULT_CANCELED and a "MESSAGE" extra of
 * "-1".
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

public class InsuranceFAQActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_how_to_claim);
        APIUtils.registerActivityEvent(this, "Insurance FAQs");
        Toolbar toolbar = (Toolbar) APIUtils.setPageTitle(this, "FAQ's");
        setSupportActionBar(toolbar);
        toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
                WebView myWebView = (WebView)findViewById(R.id.webView);
                // JavaScript is enabled before loadUrl so that it applies to the first page
                // loaded.
                myWebView.getSettings().setJavaScriptEnabled(true);
                // A custom WebViewClient keeps link navigation inside this WebView rather than
                // handing it to a browser, and it routes load events to the dialog callbacks.
                myWebView.setWebViewClient(new myWebClient());
                myWebView.loadUrl("https://www.insurance-portal.example/apiv7/registration/insurancefaq");
    }

    @Override
    public void onBackPressed() {
        // Default back handling is replaced rather than extended, and the result is set before
        // finish so the caller receives it.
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
            APIUtils.showDialog(InsuranceFAQActivity.this,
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
        // Lifecycle events are reported to AppsFlyer; the resume call is made from both onStart
        // and onResume.
        AppsFlyerLib.onActivityPause(InsuranceFAQActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppsFlyerLib.onActivityResume(InsuranceFAQActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(InsuranceFAQActivity.this);
    }
}
