/*
 * Shows a web page in a WebView built in code. A promotion intent loads the HTML text from its
 * extra; any other intent loads BASE_URL if it has been set, else the view stays blank.
 */
package com.raltalin.lamusica.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page: BASE_URL for "action_view_website", or the promotion's HTML text (the
 * PROMO_MESSAGE extra) for "action_view_promotion".
 */
public class WebViewActivity extends AppCompatActivity {

    public static String BASE_URL;

    private static final String ACTION_VIEW_PROMOTION = "action_view_promotion";
    private static final String EXTRA_PROMO_MESSAGE = "PROMO_MESSAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // With a WebViewClient set, followed links load inside this view instead of opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        if (ACTION_VIEW_PROMOTION.equals(getIntent().getAction())) {
            webView.loadDataWithBaseURL(null, getIntent().getStringExtra(EXTRA_PROMO_MESSAGE), "text/html", "UTF-8", null);
        } else if (BASE_URL != null) {
            webView.loadUrl(BASE_URL);
        }
    }
}
