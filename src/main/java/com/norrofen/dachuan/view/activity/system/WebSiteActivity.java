/*
 * Opens the "url" extra in a WebView with JavaScript and DOM storage enabled, shows a progress bar
 * while it loads and lets the back key walk the page history before leaving. The title field is
 * shared with the chrome client: page titles replace the header only when no title extra was
 * given.
 */
package com.norrofen.dachuan.view.activity.system;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;

/**
 * H5页面：打开 "url"，标题用 "title"（没有时用网页自己的标题）
 */
public class WebSiteActivity extends MXBaseActivity {

    private Button backBtn;
    private TextView titleTv;
    private ProgressBar progressBar;
    private WebView webView;
    private String title;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_website_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        titleTv = (TextView) findViewById(R.id.title_tv);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.web_view);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initObject() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只在本页内打开http(s)链接
                return !(url.startsWith("http://") || url.startsWith("https://"));
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden at 100 and shown for any lower value, so a new navigation
                // shows it again.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A whitespace-only title extra counts as given here. The header then shows the
                // trimmed empty text and the page title is not used.
                if (TextUtils.isEmpty(title) && pageTitle != null) {
                    titleTv.setText(pageTitle);
                }
            }
        });
    }

    @Override
    protected void initInterFace() {
        title = getIntent().getStringExtra("title");
        titleTv.setText(title == null ? "" : title.trim());
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button closes the page at once, without going through the
                // WebView history.
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps through WebView history first. Only when there is no earlier page
        // does the activity's own key handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown so its resources are
        // released.
        webView.destroy();
        super.onDestroy();
    }
}
