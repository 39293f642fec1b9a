/*
 * Shows a third-party payment page in a WebView and returns the outcome to the caller with result
 * code 1999. handleIntent reads the page URL and a return-URL prefix. loadData sets up the WebView
 * and starts a four-minute timeout. Navigations that begin with the return URL end the activity
 * and pass that URL back in "paytm_cg_rurl". Other navigations load in the same view and restart
 * the timer. The timeout, the legacy load-error callback and a back press with no page history all
 * go through finishPayment, which returns an empty string in the same extra.
 */
package com.vallevel.rbt.baseline.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui.base.BaseActivity;
import app.image.circle.AppState;

import com.vallevel.rbt.du.R;

public class PayTMGetPaymentWebActivity extends BaseActivity {

    public static final String logTag = PayTMGetPaymentWebActivity.class.getSimpleName();
    public WebView webView;
    public String thirdPartyUrl, returnUrl;
    public Handler timeoutHandler;
    /**
     * Created in loadData; finishPayment and onDestroy use timeoutHandler, so both depend on
     * loadData having run first.
     */
    public Runnable timeoutRunnable;

    @Override
    public int getLayoutResId() {
        return R.layout.cg_webview_activity;
    }

    @Override
    public void preCreate(Bundle savedInstanceState) {

        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

    }

    @Override
    public void initViews() {

    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void loadData(Bundle savedInstanceState) {
        // With no URL, the WebView is not set up at all, but the timeout below still starts, so
        // the screen closes after four minutes.
        if (thirdPartyUrl != null) {
            webView = findViewById(R.id.consent_web_view);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            // MIXED_CONTENT_NEVER_ALLOW, so http resources do not load inside https pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            webView.setWebViewClient(new PayTMWebViewClient());
            webView.loadUrl("javascript:window.location.reload( true )");
            webView.loadUrl(thirdPartyUrl);
        }

        // give up on the payment page after four minutes without navigation
        timeoutHandler = new Handler();
        timeoutRunnable = this::finishPayment;
        // 4 * 60 * 1000 = 240000 ms.
        timeoutHandler.postDelayed(timeoutRunnable, 4 * 60 * 1000);

    }

    @Override
    public void handleIntent(Intent intent) {
        // Reads from getIntent() rather than the intent parameter; either extra is null when
        // absent.
        thirdPartyUrl = getIntent().getStringExtra("third_party_url");
        returnUrl = getIntent().getStringExtra("return_url");
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void setupViews() {

    }

    @Override
    public String resolveScreenName() {
        return PayTMGetPaymentWebActivity.class.getSimpleName();
    }

    /**
     * Cancels any pending timeout, so finishing here cannot run a second time from the timer, then
     * returns 1999 with an empty URL.
     */
    public final void finishPayment() {
        timeoutHandler.removeCallbacks(timeoutRunnable);
        Intent result = new Intent();
        result.putExtra("paytm_cg_rurl", "" );
        setResult(1999, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Steps back in page history only when the view exists, has focus and has history;
        // otherwise it ends the payment with an empty result.
        if (webView != null && webView.isFocused() && webView.canGoBack()) {
            AppState.ensureInstance();
            webView.goBack();
        } else {
            finishPayment();
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        timeoutHandler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Below API level 25, clears the night-mode bits of uiMode before passing the
        // configuration on, so the override carries no night mode on those versions.
        if (Build.VERSION.SDK_INT < 25) {
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    public class PayTMWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            String logString = "onReceivedError 1 "+error;
            AppState.ensureInstance();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String logString = "shouldOverrideUrlLoading url= "+url;
            AppState.ensureInstance();
            // A match needs the URL to begin with the whole return URL; anything after it, such as
            // a query string, is kept in the returned extra.
            if (returnUrl != null && url.startsWith(returnUrl)) {
                timeoutHandler.removeCallbacksAndMessages(timeoutRunnable);
                final Intent result = new Intent();
                result.putExtra("paytm_cg_rurl", url);
                setResult(1999, result);
                finish();
                return true;
            } else {
                // Loads every other URL in this same view, and returns true so WebView does not
                // also handle it. The timer is restarted, so the four minutes count from the last
                // navigation.
                view.loadUrl(url);
                timeoutHandler.removeCallbacks(timeoutRunnable);
                timeoutHandler.postDelayed(timeoutRunnable, 4 * 60 * 1000);
                return true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            String logString = "onReceivedError 2 "+errorCode;
            AppState.ensureInstance();
            finishPayment();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String logString = "onPageFinished "+url;
            AppState.ensureInstance();
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            String logString = "onPageCommitVisible "+url;
            AppState.ensureInstance();
        }
    }
}
