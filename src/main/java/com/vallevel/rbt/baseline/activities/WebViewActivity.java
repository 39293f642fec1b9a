/*
 * Reads the title and page kind from the launch intent, then requests the matching page in the
 * app's API locale and shows the returned HTML or an error. setupViews reads heading, and loadData
 * reads load and the views, so both rely on handleIntent and initViews having run before them.
 * Each outcome hides the progress view and reveals either the web view or the error text. A
 * missing or unknown kind goes straight to the generic error.
 */
package com.vallevel.rbt.baseline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import api.request.base.FaqRequest;
import api.request.base.TnCRequest;
import app.callback.Callback2;
import app.image.circle.AppUtils;
import app.ui.base.BaseActivity;

import com.vallevel.baseline.http.api_action.dtos.FAQDTO;
import com.vallevel.baseline.http.api_action.dtos.TnCDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.du.R;

/**
 * Shows the help FAQ or the terms and conditions, fetched from the server in the app language.
 * The "heading" extra is the title and "load" (AppConstant.WebViewType) the page.
 */
public class WebViewActivity extends BaseActivity {

    public String heading;
    public AppConstant.WebViewType load;
    public WebView webView;
    public View progressView;
    public TextView errorView;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void preCreate(Bundle savedInstanceState) {

    }

    @Override
    public void handleIntent(Intent intent) {
        // A null intent leaves heading and load null, which gives an untitled toolbar and the
        // generic error.
        if (intent != null) {
            heading = intent.getStringExtra("heading");
            // A missing extra yields null, which loadData treats like an unknown kind.
            load = (AppConstant.WebViewType) intent.getSerializableExtra("load");
        }
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.web_view);
        progressView = findViewById(R.id.pb_web_view);
        errorView = findViewById(R.id.tv_error_web_view);
    }

    @Override
    public void setupViews() {
        setNavigationIcon(R.drawable.ic_arrow_left_white_24dp, R.color.white);
        setToolbarColor(R.color.colorAccent, true);
        setToolbarElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        setTitleColor(R.color.white);
        setToolbarTitle(heading);
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        // The language code goes with either request so the page matches the app's chosen locale.
        String language = AppUtils.getDesiredApiLocale(this);
        if (load == AppConstant.WebViewType.FAQ) {
            new FaqRequest(language, new Callback2<FAQDTO>() {
                @Override
                public void onSuccess(FAQDTO data) {
                    // A null DTO becomes null HTML, which showPage reports as no data rather than
                    // as an error.
                    showPage(data != null ? data.getFaq() : null);
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    showError(errorResponse);
                }
            }).finish();
        } else if (load == AppConstant.WebViewType.TNC) {
            new TnCRequest(language, new Callback2<TnCDTO>() {
                @Override
                public void onSuccess(TnCDTO data) {
                    showPage(data != null ? data.getTnc() : null);
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    showError(errorResponse);
                }
            }).finish();
        } else {
            // Reached when load is null or any kind other than FAQ or TNC; passing null selects
            // the generic message.
            showError(null);
        }
    }

    public final void showPage(String html) {
        // Responses can arrive after the screen starts closing; its views are then left as they
        // are.
        if (isFinishing()) {
            return;
        }
        progressView.setVisibility(View.GONE);
        // Blank content, such as a string of spaces, counts as empty and shows the no-data title.
        if (html == null || html.trim().isEmpty()) {
            errorView.setText(R.string.app_error_no_data_title);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        // With null base and history URLs, the HTML is rendered from the string itself, read as
        // UTF-8.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        webView.setVisibility(View.VISIBLE);
    }

    public final void showError(ErrorResponse errorResponse) {
        if (isFinishing()) {
            return;
        }
        progressView.setVisibility(View.GONE);
        errorView.setText(errorResponse != null ? AppUtils.getErrorText(this, errorResponse) : getString(R.string.something_went_wrong));
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String resolveScreenName() {
        return WebViewActivity.class.getSimpleName();
    }
}
