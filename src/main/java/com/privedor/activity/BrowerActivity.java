package com.privedor.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.event.Comm;

/**
 * 网页界面: shows the page of the "url" extra (the H5 payment page). The other web screens extend
 * it and only build their own url.
 */
public class BrowerActivity extends ParentActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Comm.initStatusBar(this);
        setContentView(R.layout.activity_brower);
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The pages are H5 pages of the server and need JavaScript. Their links open here, not in
        // a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getUrl());
    }

    /**
     * 要打开的网页地址
     */
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    /**
     * An extra of any type as text, "" when it is missing.
     */
    protected String getExtra(String key) {
        Bundle extras = getIntent().getExtras();
        Object value = extras == null ? null : extras.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Back steps back through the pages first, and closes the screen on the first page.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
