/*
 * Shows one web page under the toolbar. newIntent packs a title and a URL into extras, and
 * onCreate reads them back to set the title and load the page in the WebView.
 */
package com.jalrimex.jalrimex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrimex.jalrimex.R;

public class WebViewActivity extends RLActivity {

    /**
     * Extra keys shared by newIntent and onCreate; both sides must use the same names.
     */
    private static final String TITLE_INTENT_PARAM = "title";
    private static final String URL_INTENT_PARAM = "url";

    private WebView webView;

    public static Intent newIntent(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(TITLE_INTENT_PARAM, title);
        intent.putExtra(URL_INTENT_PARAM, url);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        setupToolbar();

        String title = getIntent().getStringExtra(TITLE_INTENT_PARAM);
        String url = getIntent().getStringExtra(URL_INTENT_PARAM);

        setTitle(title);

        webView = findViewById(R.id.webView);
        // With a plain WebViewClient set, links followed from the page load inside this WebView
        // instead of being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
