/*
 * Runs a third-party web flow inside a WebView and passes the outcome back to the calling activity
 * as a result. handleIntent reads the start URL and the return URL from the intent, and loadData
 * opens the start URL with JavaScript and DOM storage enabled. The client watches every
 * navigation: reaching a URL that begins with the return URL ends the activity with that URL in
 * the result. A load error only records an error result and leaves the page open.
 */
package com.vallevel.rbt.baseline.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui.base.BaseActivity;

import com.vallevel.rbt.du.R;

public class CGWebViewActivity extends BaseActivity {

    public WebView webView;
    public String returnUrl, thirdPartyUrl;

    @Override
    public void preCreate(Bundle savedInstanceState) {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cg_webview_activity;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void setupViews() {

    }

    @Override
    public void setupListeners() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void loadData(Bundle savedInstanceState) {
        // Without a "third_party_url" extra no WebView is configured and the screen stays blank.
        if (thirdPartyUrl != null) {
            webView = findViewById(R.id.consent_web_view);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            // Mixed content is refused, so a secure page cannot pull in plain http resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            webView.setWebViewClient(new CGWebViewActivity.CgWebViewClient());
            webView.loadUrl("javascript:window.location.reload( true )");
            webView.loadUrl(thirdPartyUrl);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        thirdPartyUrl = getIntent().getStringExtra("third_party_url");
        returnUrl = getIntent().getStringExtra("return_url");
    }

    public class CgWebViewClient extends WebViewClient {
        public CgWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            runOnUiThread(() -> {
            });
            if (returnUrl != null && url.startsWith(returnUrl.trim())) {
                Intent intent = new Intent();
                intent.putExtra("cg_rurl", url);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;
            } else view.loadUrl(url);
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            Intent intent = new Intent();
            intent.putExtra("cg_error", "cg_error");
            setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public String resolveScreenName() {
        return CGWebViewActivity.class.getSimpleName();
    }
}
