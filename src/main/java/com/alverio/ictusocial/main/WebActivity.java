/*
 * Shows one web page, whose address comes from the intent extra under LINK, inside a WebView under
 * a toolbar whose back arrow acts like the back button. showWeb builds that intent. onCreate reads
 * the extra, and connectView wires the toolbar, tints the progress bar white, enables JavaScript,
 * geolocation and multiple windows, then loads the link. The chrome client copies each non-empty
 * page title into the action bar and hides the progress bar once loading reaches 100.
 */
package com.alverio.ictusocial.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alverio.ictusocial.R;

import com1.util.Var;

public class WebActivity extends BaseActivity {
    public static final String LINK = "link";
    private String link;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote);
        link = getIntent().getStringExtra(LINK);
        connectView();
    }

    private void connectView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Both the indeterminate and the determinate drawables are tinted, so the bar is white in
        // either mode.
        progressBar.getIndeterminateDrawable().setColorFilter(Var.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        progressBar.getProgressDrawable().setColorFilter(Var.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);

        WebView webView = (WebView) findViewById(R.id.web);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setSupportMultipleWindows(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Empty titles are skipped, so the action bar keeps the last real title instead of
                // going blank.
                if (getSupportActionBar() != null && !TextUtils.isEmpty(title)) {
                    getSupportActionBar().setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // WebView reports progress from 0 to 100, and 100 means the page finished loading.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Clicked links are loaded in this same WebView, so navigation stays inside the
                // activity instead of opening another app.
                view.loadUrl(url);
                return false;
            }
        });
        webView.loadUrl(link);
    }

    /**
     * Static entry point: the link is stored under LINK, which is the key onCreate reads back.
     */
    public static void showWeb(Context context, String link) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.LINK, link);
        context.startActivity(intent);
    }
}
